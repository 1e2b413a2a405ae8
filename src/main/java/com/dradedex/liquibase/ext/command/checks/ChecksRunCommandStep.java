/*
 * Runs the quality-checks command: it parses a changelog, loads the check settings, runs the
 * configured rules against each changeset, and reports the findings as text or JSON. `run` decides
 * whether `doRun` executes inside a child scope that carries an in-memory file accessor. `doRun`
 * checks the arguments, reads the settings, narrows the rules to any names passed in `checkName`,
 * prints license notices and calls `runChecks`, which calls `runCheck` once per changeset. The
 * per-changeset results then go to `createJsonOutput` or `outputChecksResults`. Each of those
 * returns the highest severity among failed rules, and a non-zero exit value for it fails the
 * command.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.InMemoryChecksFileAccessor;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
import com.dradedex.liquibase.ext.checks.output.FormattedChangesetValidated;
import com.dradedex.liquibase.ext.checks.output.FormattedCheckExecuted;
import com.dradedex.liquibase.ext.checks.output.FormattedCheckParameter;
import com.dradedex.liquibase.ext.checks.output.FormattedCheckSkipped;
import com.dradedex.liquibase.ext.checks.output.FormattedCheckUnrecognized;
import com.dradedex.liquibase.ext.checks.output.FormattedChecksIssue;
import com.dradedex.liquibase.ext.checks.output.FormattedChecksOutputSerializer;
import com.dradedex.liquibase.ext.checks.output.FormattedChecksResultModel;
import com.dradedex.liquibase.ext.checks.output.FormattedUnlicensedChangeset;
import com.dradedex.liquibase.ext.checks.output.FormattedUnparseableChangeset;
import com.dradedex.liquibase.ext.rules.api.FactEnum;
import com.dradedex.liquibase.ext.rules.api.Facts;
import com.dradedex.liquibase.ext.rules.api.Rules;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;
import com.dradedex.liquibase.ext.rules.core.LiquibaseChangeSetCheckResult;
import com.dradedex.liquibase.ext.rules.core.LiquibaseRuleResult;
import com.dradedex.liquibase.ext.rules.core.QualityChecksRulesEngine;
import com.dradedex.liquibase.ext.rules.core.QualityChecksRulesEngine.RuleCombination;
import com.dradedex.liquibase.ext.rules.core.RuleIteration;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.command.CommonArgumentNames;
import liquibase.exception.ChangeLogParseException;
import liquibase.exception.CommandExecutionException;
import liquibase.license.LicenseService;
import liquibase.license.LicenseServiceFactory;
import liquibase.license.LicenseServiceUtils;
import liquibase.parser.ChangeLogParser;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.ResourceAccessor;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import lombok.SneakyThrows;

/**
 * Command step for "checks run". The argument definitions are built once in the static block, and
 * all per-run state lives in locals passed between the private methods.
 */
public class ChecksRunCommandStep extends AbstractChecksCommandStep {

  /**
   * Used only to look up the "no.pro.license.found" message template when JSON output is requested
   * without a valid Pro license.
   */
  private static final ResourceBundle coreBundle =
      ResourceBundle.getBundle("liquibase/i18n/liquibase-core");
  /**
   * Registers the command and also builds the command text quoted in the license error, for
   * example "checks run --format=json".
   */
  public static final String[] COMMAND_NAME = { "checks", "run" };

  /**
   * These fields are assigned in the static block below. Only the changelog file argument is
   * required.
   */
  public static final CommandArgumentDefinition<String> CHANGELOG_FILE_ARG;
  public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
  public static final CommandArgumentDefinition<String> CHECKS_SCOPE_ARG;
  public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;
  public static final CommandArgumentDefinition<String> CHECKS_OUTPUT_FORMAT_ARG;
  public static final CommandArgumentDefinition<String> CHECKS_INTEGRATION_ARG;
  public static final CommandArgumentDefinition<String> CHECK_NAME_ARG;

  static {
    // All arguments are registered on this builder under COMMAND_NAME, so they belong to this
    // command.
    CommandBuilder builder = new CommandBuilder(COMMAND_NAME);

    CHANGELOG_FILE_ARG = builder.argument(CommonArgumentNames.CHANGELOG_FILE, String.class)
      .required()
        .description("Relative or fully qualified path to a Liquibase changelog file").build();
    CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
      .description("Relative or fully qualified path to a configuration file for checks execution")
      .build();
    // Defaults to "changelog". The value handler lets null through and rejects any other value
    // with an IllegalArgumentException.
    CHECKS_SCOPE_ARG = builder.argument("checksScope", String.class)
      .defaultValue("changelog").setValueHandler( (value) -> {

        if (value == null) {
          // no value given
          return null;
        }

        final String checksScope = (String) value;

        // The comparison ignores case, so "Changelog" is accepted and returned unchanged, while
        // "database" throws.
        if (!validChecksScope(checksScope)) {
          StringBuilder checksScopeWarning = new StringBuilder("\nWARNING:  Check scope value '");
          checksScopeWarning.append(checksScope);
          checksScopeWarning.append("' is not valid.  Valid check scope values include: changelog");

          throw new IllegalArgumentException(checksScopeWarning.toString());
        }
        return checksScope;
      }
        ).description("The Liquibase component to run checks against").build();
    // Only "on" or "off", in any case, is accepted, and the value is returned with the casing the
    // user gave. It is handed unchanged to CheckSettingsConfigHelper in doRun.
    CHECKS_AUTO_UPDATE_ARG = builder.argument("autoUpdate", String.class).description("Allows automatic backup and updating of liquibase.checks.conf file when new quality checks are available. Options: [on|off]").setValueHandler(
        value -> {
          if (value == null) {
            // no value given
            return null;
          }

          final String autoUpdateValue = (String) value;
          if (!autoUpdateValue.equalsIgnoreCase("on") && !autoUpdateValue.equalsIgnoreCase("off")) {
            final String autoUpdateWarning =
                "\nWARNING:  The autoUpdate value '" + autoUpdateValue + "' is not valid.  Valid values include: 'on' or 'off'";
            throw new IllegalArgumentException(autoUpdateWarning);
          }

          return autoUpdateValue;
        }
    ).build();
    // The handler turns the user's value into an enum constant name. "txt" in any case becomes
    // "TXT", and "json" becomes "JSON" only when a Pro license is valid at the moment the argument
    // is parsed.
    CHECKS_OUTPUT_FORMAT_ARG = builder.argument("format", String.class).defaultValue(
        CHECKS_RUN_OUTPUT_FORMAT.TXT.name()).description("Option to create JSON output").setValueHandler(
            value -> {
              if (value == null) {
                // no value given
                return null;
              }
              
              final String outputFormatValue = value.toString();
              // Starts as TXT, so any accepted value other than json is stored as the TXT constant
              // name.
              String userFormatValue = CHECKS_RUN_OUTPUT_FORMAT.TXT.name();
              if (!validateOutputFormat(outputFormatValue)) {
                final String outputFormatWarning =
                    "\nWARNING:  The format value '" + outputFormatValue + "' is not valid.  Valid values include: 'json' or 'txt'";
                throw new IllegalArgumentException(outputFormatWarning);
              }
              else if (outputFormatValue.equalsIgnoreCase("json")) {
                // The license check happens here at argument parsing, so an unlicensed JSON
                // request fails before any changelog is read.
                if (LicenseServiceUtils.isProLicenseValid()) {
                  userFormatValue = CHECKS_RUN_OUTPUT_FORMAT.JSON.name();
                }
                else {
                  final String command = COMMAND_NAME[0] + " " + COMMAND_NAME[1] + " --format=" + outputFormatValue;
                  final String msg = String.format(coreBundle.getString("no.pro.license.found"), command);
                  throw new IllegalArgumentException(msg);
                }
              }
              
              return userFormatValue;
            }).build();
    // Hidden, with default "cli". The value "maven" switches on the in-memory file accessor in
    // run, and the value is also written into the JSON model.
    CHECKS_INTEGRATION_ARG = builder.argument("checksIntegration", String.class).hidden().defaultValue(
        "cli").description("Name of the integration that is executing checks run").build();
    // Holds rule short names separated by commas. doRun trims each name and resolves it against
    // the settings config.
    CHECK_NAME_ARG = builder.argument("checkName", String.class).description("Comma-separated list of one or more enabled checks to run. If not specified, all enabled checks will run. Example: --check-name=shortname1,shortname2,shortname3").build();
  }

  /**
   * Only when the integration is "maven" (ignoring case) and no settings file was given does doRun
   * run inside a child Scope. That scope maps "fileAccessor" to an InMemoryChecksFileAccessor, so
   * anything that reads that scope key during doRun sees the in-memory accessor. SneakyThrows lets
   * checked exceptions from Scope.child propagate without being declared.
   */
  @Override
  @SneakyThrows
  public final void run(CommandResultsBuilder commandResultsBuilder) {

    String checksIntegrationValue = commandResultsBuilder.getCommandScope()
        .getConfiguredValue(ChecksRunCommandStep.CHECKS_INTEGRATION_ARG)
        .getValue();

    String checksSettingsFileValue = commandResultsBuilder.getCommandScope()
        .getConfiguredValue(ChecksRunCommandStep.CHECKS_SETTINGS_FILE_ARG)
        .getValue();

    if (checksIntegrationValue.equalsIgnoreCase("maven") && StringUtil.isEmpty(checksSettingsFileValue)) {
      // maven without a settings file runs with an in-memory file accessor

      InMemoryChecksFileAccessor inMemoryChecksFileAccessor = new InMemoryChecksFileAccessor();

      Map<String, Object> inMemoryFileAccessorScopeValues = Collections.singletonMap("fileAccessor",
          inMemoryChecksFileAccessor);

      Scope.child(inMemoryFileAccessorScopeValues, () -> doRun(commandResultsBuilder));
    }
    else {
      doRun(commandResultsBuilder);
    }
  }


  /**
   * Performs the whole check run: it validates the file arguments, reads the settings, filters the
   * rules, runs them per changeset, writes the report and sets statusCode. On a changelog parse
   * error, a settings read error or when no rule ran, it returns early and adds no statusCode. An
   * unknown check name or a non-zero severity makes it throw.
   */
  @SneakyThrows
  private void doRun(CommandResultsBuilder commandResultsBuilder) {

    final CommandScope commandScope = commandResultsBuilder.getCommandScope();
    String checksSettingsFileValue = commandScope.getConfiguredValue(
        ChecksRunCommandStep.CHECKS_SETTINGS_FILE_ARG).getValue();

    // The settings file is checked before the helper that will read it is built. The changelog
    // file is checked in the same way further down, before it is parsed.
    checkFileArgExistence(checksSettingsFileValue, "checks settings", false);

    String autoUpdateValue = commandScope.getConfiguredValue(
        ChecksRunCommandStep.CHECKS_AUTO_UPDATE_ARG).getValue();

    // The helper is only constructed here. It is read after the changelog has parsed, because read
    // needs the full rule list.
    CheckSettingsConfigHelper helper = new CheckSettingsConfigHelper(checksSettingsFileValue,
        autoUpdateValue);


    String changelogFilePathValue =
        commandScope.getConfiguredValue(ChecksRunCommandStep.CHANGELOG_FILE_ARG).getValue();

    checkFileArgExistence(changelogFilePathValue, "changelog", true);

    sendMessageToUi("Executing Quality Checks against " + changelogFilePathValue
        + System.lineSeparator());

    // In the maven case this is the resource accessor of the child scope created in run.
    ResourceAccessor resourceAccessor =
        Scope.getCurrentScope().getResourceAccessor();

    ChangeLogParser parser = ChangeLogParserFactory.getInstance()
      .getParser(changelogFilePathValue, resourceAccessor);

    DatabaseChangeLog changeLog;
    // On a parse failure the error is logged as severe and shown in the UI, then the method
    // returns without throwing.
    try {
      changeLog = parser.parse(changelogFilePathValue, new ChangeLogParameters(), resourceAccessor);
    }
    catch (ChangeLogParseException ex) {
      final String errorMessage = String.format(
          "%nThe changelog file %s cannot be found or is not a valid changelog: %s%nCorrect this issue and try to run checks again.",
          changelogFilePathValue, ex.getMessage());
      Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).severe(errorMessage);
      Scope.getCurrentScope().getUI().sendMessage(errorMessage);
      return;
    }

    final String checkNameValues = commandScope.getConfiguredValue(ChecksRunCommandStep.CHECK_NAME_ARG).getValue();

    // The full rule list serves two purposes: helper.read uses it to build the config, and
    // runChecks uses it as the set of rules the engine fires.
    List<AbstractLiquibaseRule> liquibaseRules = listAllRules();

    CheckSettingsConfig config  = null;
    // Any failure while reading the settings is handled the same way as a parse failure: it is
    // logged and shown, and the method returns.
    try {
      config = helper.read(liquibaseRules);
    }
    catch (Exception ex) {
      final String errorMessage = String.format(
          "%nUnable to read checks settings file '%s': %s%nCorrect this issue and try to run checks again.",
          checksSettingsFileValue, ex.getMessage());
      Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).severe(errorMessage);
      Scope.getCurrentScope().getUI().sendMessage(errorMessage);
      return;
    }
    
    // By default every rule in the settings config is eligible to run.
    List<AbstractConfigurableRule> configurableRules = config.getRules();

    // When names are given, only those rules run, in the order given. For example, " a , b"
    // becomes ["a", "b"]. If the same name appears twice, the rule is added twice.
    if (StringUtil.isNotEmpty(checkNameValues)) {

      List<String> checkNames = Arrays.stream(checkNameValues.split(","))
              .map(String::trim)
              .collect(Collectors.toList());

      configurableRules = new ArrayList<AbstractConfigurableRule>(checkNames.size());

      List<String> missingRuleNames = new ArrayList<String>();

      for (String checkName : checkNames) {
        AbstractConfigurableRule rule = config.getRuleByShortName(checkName);
        if (rule == null) {
          missingRuleNames.add(checkName);
        } else {
          configurableRules.add(rule);
        }
      }

      // Every name is resolved before throwing, so the message lists all unknown names. For
      // example, unknown x and y give "...not found: 'x', 'y'...".
      if (!missingRuleNames.isEmpty()) {
        throw new CommandExecutionException("One or more specified checks not found: '"
                + StringUtil.join(missingRuleNames, "', '")
                + "'. Please check your arguments and try again.");
      }
    }
    
    // A value of zero or less selects the expired-license message below. A positive value leads to
    // the messages based on whether a Pro license is valid.
    int remainingDays = Scope.getCurrentScope().getSingleton(LicenseServiceFactory.class).getLicenseService().daysTilExpiration();
    final boolean hasValidProLicense = LicenseServiceUtils.isProLicenseValid();

    if ( remainingDays <= 0 ) {
      // remainingDays is zero or negative here, so adding it moves back in time. For example, -3
      // gives the date three days before today.
      LocalDate eolDate = LocalDate.now().plusDays(remainingDays);
      sendMessageToUi("Pro license expired on " + eolDate.format(DateTimeFormatter.ofPattern("yyyy-MMM-dd")) + "."
          + System.lineSeparator()
          + "Unlock unlimited checks with a free Pro license Key from https://liquibase.com/protrial"
          + System.lineSeparator() + "Execution limited to 5 checks."
          + System.lineSeparator());
    }
    else {
      if (hasValidProLicense) {
        if (StringUtil.isEmpty(checkNameValues)) {
          sendMessageToUi("Executing all checks because a valid Liquibase Pro license was found!"
              + System.lineSeparator());
        } else {
          // The message echoes at most the first five names because of limit(5), although every
          // named rule is still run. For example, seven names produce a message showing five.
          StringBuilder checkNameMessage = new StringBuilder();
          checkNameMessage.append("Executing specified checks: '")
          
              .append(StringUtil.join(Arrays.stream(checkNameValues.split(","))
                  .map(String::trim)
                  .limit(5L)
                  .collect(Collectors.toList()), "', '"))
              .append("'");

          sendMessageToUi(checkNameMessage.toString());
        }
      }
      else {
        sendMessageToUi("No valid Liquibase Pro license key detected!" + System.lineSeparator()
            + "Unlock unlimited checks with a free Pro license Key from https://liquibase.com/protrial"
            + System.lineSeparator() + "Execution limited to 5 checks."
            + System.lineSeparator());
      }
    }

    // LinkedHashSets merge the names from all changesets without duplicates, keeping the order in
    // which each name was first seen.
    Set<String> rulesExecutedNames = new LinkedHashSet<>();
    LinkedHashSet<String> skippedBecauseOfLicenceRules = new LinkedHashSet<>();

    LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result = runChecks(liquibaseRules, changeLog.getChangeSets(), configurableRules);

    // Each name skipped for licensing is formatted by getRuleName, so it carries the same leading
    // indent as the executed names.
    result.forEach((changeSet, results) -> {
      rulesExecutedNames.addAll(results.getExecutedRuleNames());
      skippedBecauseOfLicenceRules.addAll(results.getSkippedBecauseOfLicenceRules().stream().map(ChecksRunCommandStep::getRuleName).collect(Collectors.toList()));
    });

    // This also covers an empty changelog or an empty rule list. The warning is logged and shown,
    // and the method returns without a statusCode or a failure.
    if (rulesExecutedNames.isEmpty()) {
      final String errorMessage =
          "\nWarning:  No checks were executed\nChangesets Validated:  None\nChecks run against each changeset:  None\n\n";
      
      Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).severe(errorMessage);

      Scope.getCurrentScope().getUI().sendMessage(errorMessage);
      return;
    }
    
    SeverityEnum severity;
    // The value handler already stored "JSON" or "TXT", and isJsonOutput compares it ignoring
    // case.
    String outputFormatValue = commandScope.getArgumentValue(ChecksRunCommandStep.CHECKS_OUTPUT_FORMAT_ARG);
    if (isJsonOutput(outputFormatValue)) {
      // The JSON is built completely in memory and then written to the output stream as UTF-8 in a
      // single write.
      StringBuilder output = new StringBuilder();
      severity = createJsonOutput(result, changelogFilePathValue,
          commandScope.getConfiguredValue(ChecksRunCommandStep.CHECKS_INTEGRATION_ARG).getValue(),
          config, output);
      commandResultsBuilder.getOutputStream().write(output.toString().getBytes(StandardCharsets.UTF_8));
    }
    else {
      // The text report is written to the output stream piece by piece as it is produced.
      severity = outputChecksResults(commandResultsBuilder, rulesExecutedNames,
          skippedBecauseOfLicenceRules, result);    
    }

    // This warning appears only in text output, so JSON output stays a single document.
    if (config != null && !isJsonOutput(outputFormatValue)) {
      // don't warn about unrecognized short names for json output
      final String rulesWarningMessage = config.getUnrecognizedRulesWarningMessage();
      sendMessage(commandResultsBuilder, rulesWarningMessage);
    }

    // Flushing before the severity check means the whole report reaches the output stream even
    // when the command then fails.
    commandResultsBuilder.getOutputStream().flush();

    // A non-zero exit value is recorded as statusCode and thrown as a command failure with the
    // same code. In that case config.outputWarningMessage below is never reached.
    int returnCode = severity.getExitValue();
    if (returnCode != 0) {
      commandResultsBuilder.addResult("statusCode", returnCode);

      throw commandResultsBuilder.commandFailed("Checks run command exited with an error code of " + returnCode,
          returnCode);
    }

    if (config != null) {
      config.outputWarningMessage();
    }
    
    // Reached only when the highest severity found maps to exit value 0.
    commandResultsBuilder.addResult("statusCode", 0);
  }

  /**
   * Expects the normalised constant name from the format argument's value handler.
   */
  private boolean isJsonOutput(String outputFormatValue) {
    return outputFormatValue.equalsIgnoreCase(CHECKS_RUN_OUTPUT_FORMAT.JSON.name());
  }
  
  /**
   * Scans the enum constants and compares each one's toString with the input, ignoring case. For
   * example, "Json" and "tXt" both return true.
   */
  private static boolean validateOutputFormat(String outputFormatValue) {
    boolean foundValue = false;
    for (final CHECKS_RUN_OUTPUT_FORMAT outputFormat : CHECKS_RUN_OUTPUT_FORMAT.values()) {
      if (outputFormat.toString().equalsIgnoreCase(outputFormatValue)) {
        foundValue = true;
        break;
      }
    }
    
    return foundValue;
  }
  
  /**
   * Fills a FormattedChecksResultModel from the per-changeset results, serializes it into output,
   * and returns the highest severity among failed rule executions. The severity starts at INFO. An
   * empty result returns INFO immediately and leaves output untouched.
   */
  private SeverityEnum createJsonOutput(LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result, String changelogFilePath, String integration,
                                        CheckSettingsConfig config, StringBuilder output) {
    SeverityEnum severity = SeverityEnum.INFO;
    if (result.isEmpty()) {
      return severity;
    }
    
    FormattedChecksResultModel model = new FormattedChecksResultModel();
    // Records the local user name, the build version, the license state at serialization time and
    // the current time as an ISO-8601 UTC instant.
    model.username = System.getProperty("user.name");
    model.productVersion = LiquibaseUtil.getBuildVersionInfo();
    model.hasProLicense = LicenseServiceUtils.isProLicenseValid();
    model.integration = integration;
    model.changelogFilePath = changelogFilePath;
    model.executionDate = Instant.now().toString();
    // result holds one entry per changeset, so this count covers every changeset checked, not just
    // the failing ones.
    model.changesetsValidatedCount = result.size();
    result.forEach((changeSet, checkResult) -> {
          FormattedChangesetValidated changesetValidated = new FormattedChangesetValidated();
          changesetValidated.author = changeSet.getAuthor();
          changesetValidated.id = changeSet.getId();
          changesetValidated.filepath = changeSet.getFilePath();
          model.changesetsValidated.add(changesetValidated);
        });

    // A changeset counts as unparseable when at least one rule was skipped on it because of an
    // exception. For each skipped short name, the display name is looked up in the config, and an
    // empty string is used when nothing is found.
    Map<ChangeSet, LiquibaseChangeSetCheckResult> unparseables =
        getUnparseableChangeSetResultsWithoutMessage(result);
    model.unparseableChangesetsCount = unparseables.size();
    for (Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> unparseable : unparseables.entrySet()) {
      ChangeSet changeSet = unparseable.getKey();
      LiquibaseChangeSetCheckResult checkResult = unparseable.getValue();
      FormattedUnparseableChangeset formattedUnparseableChangeset = new FormattedUnparseableChangeset();
      formattedUnparseableChangeset.changesetId = changeSet.getId();
      for (String skippedRule: checkResult.getSkippedBecauseOfExceptionRuleNames()) {
        FormattedCheckSkipped skipped = new FormattedCheckSkipped();
        skipped.checkShortName = (skippedRule != null) ? skippedRule : "";
        DynamicRule rule = config.getDynamicRuleByShortName(skippedRule);
        if (rule != null) {
          skipped.checkName = rule.getName();
        }
        else {
          skipped.checkName = "";
        }
        formattedUnparseableChangeset.skipped.add(skipped);
      }
      model.unparseableChangesets.add(formattedUnparseableChangeset);
    }

    // These are changesets with at least one rule skipped for licensing. The short name is filled
    // only when the configurable rule is a DynamicRule; otherwise it stays null.
    Map<ChangeSet, LiquibaseChangeSetCheckResult> unlicensedChangeSets = getUnlicensedChangeSetResults(result);
    model.unlicensedChangesetsCount = unlicensedChangeSets.size();
    for (Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> unlicensedChangeSet : unlicensedChangeSets.entrySet()) {
      ChangeSet changeSet = unlicensedChangeSet.getKey();
      LiquibaseChangeSetCheckResult checkResult = unlicensedChangeSet.getValue();
      FormattedUnlicensedChangeset unlicensedChangeset = new FormattedUnlicensedChangeset();
      unlicensedChangeset.changesetId = changeSet.getId();
      for (RuleCombination skippedRule: checkResult.getSkippedBecauseOfLicenceRules()) {
        FormattedCheckSkipped skipped = new FormattedCheckSkipped();
        String checkName = skippedRule.rule.getName();
        String checkShortName = null;
        if (skippedRule.configurableRule instanceof DynamicRule) {
          checkShortName = (((DynamicRule)skippedRule.configurableRule).getShortName());
        }
        skipped.checkName = checkName;
        skipped.checkShortName = checkShortName;
        unlicensedChangeset.skipped.add(skipped);
      }
      model.unlicensedChangesets.add(unlicensedChangeset);
    }

    // One entry is added per distinct rule name across all changesets, and the first changeset in
    // which a name appears supplies its data.
    Set<String> executed = new LinkedHashSet<>();
    result.forEach((changeSet, checkResult) -> {
      checkResult.getRuleResults().forEach(checkRuleResult -> {
        if (!executed.contains(checkRuleResult.getRule().getName())) {
          executed.add(checkRuleResult.getRule().getName());
          FormattedCheckExecuted formattedCheckExecuted = new FormattedCheckExecuted();
          formattedCheckExecuted.checkName = checkRuleResult.getRule().getName();
          formattedCheckExecuted.checkShortName = checkRuleResult.getRule().getShortName();
          formattedCheckExecuted.description = checkRuleResult.getRule().getDescription();
          // Severity and short name here come from the base rule, even when a DynamicRule with its
          // own severity is attached.
          formattedCheckExecuted.severity = Integer.toString(checkRuleResult.getRule().getSeverity().getExitValue());
          formattedCheckExecuted.enabled = true;
          // For a dynamic rule, enabled comes from its configuration, and exactly one parameter
          // object is added, filled from all of its parameters. That object is added even when the
          // rule has no parameters.
          if (checkRuleResult.getDynamicRule() != null) {
            formattedCheckExecuted.enabled = checkRuleResult.getDynamicRule().isEnabled();
            FormattedCheckParameter parameter = new FormattedCheckParameter();
            checkRuleResult.getDynamicRule().getParameters().forEach(actualParameter -> {
              setParamValueInModel(parameter, actualParameter);
            });
            formattedCheckExecuted.customizations.add(parameter);
          }
          model.executedChecks.add(formattedCheckExecuted);
        }
      });
    });
    // Counts distinct names among the rule results, which is not necessarily the same set as the
    // executed names gathered in doRun.
    int executedChecksCount = executed.size();

    // Each execution of a failed rule becomes one issue. For example, a rule failing with 3
    // executions on each of 2 changesets gives issueCount 6.
    int issueCount = 0;
    for (Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> entry : result.entrySet()) {
      ChangeSet changeSet = entry.getKey();
      LiquibaseChangeSetCheckResult checkResult = entry.getValue();
      for (LiquibaseRuleResult ruleResult : checkResult.getRuleResults()) {
        if (!ruleResult.hasRuleSucceeded()) {
          // rule failed
          for (RuleIteration execution : ruleResult.getExecutions()) {
            issueCount++;
            String checkMessage = StringUtil.join(execution.getMessages(), ",");
            FormattedChecksIssue formattedChecksIssue = new FormattedChecksIssue();
            formattedChecksIssue.changesetAuthor = changeSet.getAuthor();
            formattedChecksIssue.changesetId = changeSet.getId();
            formattedChecksIssue.changesetFilePath = changeSet.getFilePath();
            formattedChecksIssue.checkName = ruleResult.getRule().getName();
            // The issue's severity and return code come from the base rule, while the returned
            // severity prefers the DynamicRule's severity, so the two can differ.
            formattedChecksIssue.checkSeverity = ruleResult.getRule().getSeverity().toString();
            formattedChecksIssue.checkReturnCode = ruleResult.getRule().getSeverity().getExitValue();
            String ruleShortName;
            SeverityEnum ruleSeverity;
            DynamicRule actualRule = ruleResult.getDynamicRule();
            if (actualRule != null) {
              ruleShortName = actualRule.getShortName();
              ruleSeverity = actualRule.getSeverity();
            } else {
              ruleShortName = ruleResult.getRule().getShortName();
              ruleSeverity = ruleResult.getRule().getSeverity();
            }
            // The highest getValue wins. For example, INFO followed by a failed rule with a
            // higher-valued severity raises the result to that severity.
            if (ruleSeverity.getValue() > severity.getValue()) {
              severity = ruleSeverity;
            }
            formattedChecksIssue.checkShortName = ruleShortName;
            formattedChecksIssue.checkMessage = checkMessage;
            model.issues.add(formattedChecksIssue);
          }
        }
      }
    }

    // Each rule in the settings that was not recognized is listed by id. Its short name is added
    // only when the rule is configurable, which is when it is cast to DynamicRule.
    for (AbstractConfigurableRule rule : config.accessUnrecognizedRules()) {
      FormattedCheckUnrecognized unrecognized = new FormattedCheckUnrecognized();
      if (rule.isConfigurable()) {
        unrecognized.checkShortName = ((DynamicRule) rule).getShortName();
      }
      unrecognized.checkId = rule.getId().toString();
      model.unrecognizedChecks.add(unrecognized);
    }
    model.issueCount = issueCount;
    model.executedChecksCount = executedChecksCount;
    // The reported return code always matches the severity this method returns.
    model.returnCode = severity.getExitValue();
    
    // Strips serializer type tags from the JSON text. Any "!!com.dradedex.liquibase." token up to
    // the next whitespace, plus the following space, is removed and the rest of the line kept. For
    // example, "!!com.dradedex.liquibase.ext.X {a: 1}" becomes "{a: 1}".
    final String json = new FormattedChecksOutputSerializer().serialize(model, true).replaceAll("!!com.dradedex.liquibase.[^\\s]+ (.*)", "$1");
    // Appended to the caller's builder. doRun writes it out in a single write.
    output.append(json);

    return severity;
  }

  /**
   * Copies one rule parameter into the matching public field of FormattedCheckParameter, found by
   * reflection. Names match when they agree ignoring case after underscores are removed from the
   * parameter name. For example, "MAX_LENGTH" becomes "MAXLENGTH", which matches a field named
   * maxLength. A parameter with no matching field is ignored.
   */
  private void setParamValueInModel(FormattedCheckParameter parameter, DynamicRuleParameter param) {
    String paramName = param.getParameter();
    Field[] fields = FormattedCheckParameter.class.getFields();
  
    Field field = Arrays.stream(fields).filter(
        fieldVal -> fieldVal.getName().equalsIgnoreCase(paramName.replaceAll("_", ""))).findFirst().orElse(null);
    if (field != null) {
      try {
        field.set(parameter, param.getValue());
      } catch (Exception e) {
        Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).warning("Unable to set parameter value for " + field.getName());
      }
    }
  }

  /**
   * Writes the text report in this order: the issues header and issue blocks, the validated
   * changesets, the checks run, the unparsed changesets, the checks skipped for licensing, and
   * finally the license info when the license has expired. It returns the highest severity among
   * failed executions, starting from INFO. An empty result writes nothing.
   */
  private SeverityEnum outputChecksResults(CommandResultsBuilder commandResultsBuilder,
      Set<String> rulesExecutedNames, Set<String> skippedBecauseOfLicenceRules,
      LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result) {

    SeverityEnum severity = SeverityEnum.INFO;
    if (result.isEmpty()) {
      return severity;
    }

    
    final LicenseService licenseService = Scope.getCurrentScope().getSingleton(LicenseServiceFactory.class).getLicenseService();
    int remainingDays = licenseService.daysTilExpiration();

    // Makes the issues header print once, just before the first failed rule, and not at all when
    // every rule succeeded.
    boolean hasHeader = false;
    for (Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> entry : result.entrySet()) {
      ChangeSet changeSet = entry.getKey();
      LiquibaseChangeSetCheckResult results = entry.getValue();
      for (LiquibaseRuleResult ruleResult : results.getRuleResults()) {
        if (!ruleResult.hasRuleSucceeded()) {
          if (!hasHeader) {
            sendMessage(commandResultsBuilder,
                "Checks completed validation of the changelog and found the following issues:"
                    + System.lineSeparator() + System.lineSeparator());
            hasHeader = true;
          }
          for (RuleIteration execution : ruleResult.getExecutions()) {
            String ruleShortName;
            SeverityEnum ruleSeverity;
            // Uses the same severity choice as the JSON path: a DynamicRule's short name and
            // severity take precedence over the base rule's.
            DynamicRule actualRule = ruleResult.getDynamicRule();
            if (actualRule != null) {
              ruleShortName = actualRule.getShortName();
              ruleSeverity = actualRule.getSeverity();
            } else {
              ruleShortName = ruleResult.getRule().getShortName();
              ruleSeverity = ruleResult.getRule().getSeverity();
            }
            if (ruleSeverity.getValue() > severity.getValue()) {
              severity = ruleSeverity;
            }

            // A non-empty short name follows the check name in parentheses. Messages are joined
            // with ";" and wrapped at 60 characters, with continuation lines indented 20 so they
            // line up under the value column.
            sendMessage(commandResultsBuilder,
                "Changeset ID:       " + changeSet.getId() + System.lineSeparator()
                    + "Changeset Filepath: " + changeSet.getFilePath() + System.lineSeparator()
                    + "Check Name:         " + ruleResult.getRule().getName() + (StringUtil.isNotEmpty(ruleShortName) ? " (" + ruleShortName + ")" : ruleShortName) + System.lineSeparator()
                    + "Check Severity:     " + ruleSeverity + " (Return code: " + ruleSeverity.getExitValue() + ")" + System.lineSeparator()
                    + "Message:            " + StringUtil.wrap(StringUtil.join(execution.getMessages(), ";"), 60, 20)
                    + System.lineSeparator() + System.lineSeparator());
          }
        }
      }
    }

    // Lists every changeset that was checked, whether or not any of its rules failed.
    StringBuilder changesetsValidated =
        new StringBuilder(System.lineSeparator() + "Changesets Validated:")
            .append(System.lineSeparator());
    for (Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> entry : result.entrySet()) {
      ChangeSet changeSet = entry.getKey();
      changesetsValidated.append("  ID: ").append(changeSet.getId()).append("; ")
          .append("Author: ").append(changeSet.getAuthor()).append("; ")
          .append("File path: ").append(changeSet.getFilePath()).append(System.lineSeparator());
    }

    sendMessage(commandResultsBuilder, changesetsValidated.toString() + System.lineSeparator());

    StringBuilder ruleExecuted =
        new StringBuilder("Checks run against each changeset:").append(System.lineSeparator());
    // Each name already starts with a two-space indent from getRuleName.
    rulesExecutedNames.forEach(
        name -> ruleExecuted.append(name).append(System.lineSeparator()));
    sendMessage(commandResultsBuilder, ruleExecuted.toString() + System.lineSeparator());

    printChangeSetsWithSkippedChecks(commandResultsBuilder, result);

    // This section appears only when some rule was skipped for licensing on at least one
    // changeset.
    if (!skippedBecauseOfLicenceRules.isEmpty()) {
      StringBuilder skippedRules = new StringBuilder("Checks Skipped Due to Community Limit of 5 Checks:")
          .append(System.lineSeparator());
      skippedBecauseOfLicenceRules.forEach(
          name -> skippedRules.append(name).append(System.lineSeparator()));
      sendMessage(commandResultsBuilder, skippedRules.toString() + System.lineSeparator());
    }

    // print license info when the license has expired
    if (remainingDays < 0) {
      // Goes to the UI, not the output stream. It is sent only for negative days, so a license
      // with exactly 0 days left gets no info here.
      sendMessageToUi(licenseService.getLicenseInfo());
    }

    return severity;
  }

  /**
   * The header is prepared first, and getUnparseableChangeSetResults appends one block per
   * affected changeset as a side effect. The section is sent only when there is at least one such
   * changeset; otherwise the builder is discarded.
   */
  private void printChangeSetsWithSkippedChecks(CommandResultsBuilder commandResultsBuilder,
      LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result) {

    StringBuilder skipped = new StringBuilder(
        "Changeset SQL not parsed by the following checks (please review them directly):"
            + System.lineSeparator());
    Map<ChangeSet, LiquibaseChangeSetCheckResult> unparseables =
        getUnparseableChangeSetResults(result, skipped);
    if (unparseables.size() > 0) {
      skipped.append(System.lineSeparator());
      sendMessage(commandResultsBuilder, skipped.toString());
    }
  }

  /**
   * peek appends text for each entry that passes the filter, and collect drains the whole stream,
   * so every matching changeset is written in map order. The merge function never runs, because
   * the keys come from a map and are therefore unique.
   */
  private Map<ChangeSet, LiquibaseChangeSetCheckResult> getUnparseableChangeSetResults(
      LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result, StringBuilder builder) {
    return result.entrySet().stream().filter(entry -> {
      if (!entry.getValue().getSkippedBecauseOfExceptionRuleNames().isEmpty()) {
        return true;
      }
      return false;
    }).peek(entry -> {
      appendChangeSetWithSkippedChecks(builder, entry);
    }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v2,
        LinkedHashMap::new));
  }

  /**
   * Uses the same filter as getUnparseableChangeSetResults but writes no text. It is used by the
   * JSON path, and LinkedHashMap keeps the changeset order.
   */
  private Map<ChangeSet, LiquibaseChangeSetCheckResult> getUnparseableChangeSetResultsWithoutMessage(
      LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result) {
    return result.entrySet().stream().filter(entry -> {
      if (!entry.getValue().getSkippedBecauseOfExceptionRuleNames().isEmpty()) {
        return true;
      }
      return false;
    }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v2,
        LinkedHashMap::new));
  }

  /**
   * Keeps changesets on which at least one rule was skipped for licensing, in their original
   * order.
   */
  private Map<ChangeSet, LiquibaseChangeSetCheckResult> getUnlicensedChangeSetResults(
      LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result) {
    return result.entrySet().stream().filter(entry -> {
      if (!entry.getValue().getSkippedBecauseOfLicenceRules().isEmpty()) {
        return true;
      }
      return false;
    }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v2,
        LinkedHashMap::new));
  }

  /**
   * Writes two lines per changeset: an identity line indented by two spaces, then a "Skipped by:"
   * line indented by four spaces that lists the skipped rule names separated by ", ".
   */
  private void appendChangeSetWithSkippedChecks(StringBuilder builder,
      Map.Entry<ChangeSet, LiquibaseChangeSetCheckResult> entry) {
    ChangeSet changeSet = entry.getKey();
    builder
        .append("  ")
        .append("ID: ")
        .append(changeSet.getId())
        .append("; ")
        .append("Author: ")
        .append(changeSet.getAuthor())
        .append("; ")
        .append("File path: ")
        .append(changeSet.getFilePath())
        .append(System.lineSeparator());

    builder.append("    Skipped by: ")
        .append(String.join(", ", entry.getValue().getSkippedBecauseOfExceptionRuleNames()))
        .append(System.lineSeparator());
  }

  /**
   * Messages sent here go to the UI and do not become part of the command's output stream.
   */
  private void sendMessageToUi(String message) {
    Scope.getCurrentScope().getUI().sendMessage(message);
  }

  @SneakyThrows
  private void sendMessage(CommandResultsBuilder commandResultsBuilder, String message) {
    commandResultsBuilder.getOutputStream().write(message.getBytes());
  }

  /**
   * "changelog", compared ignoring case, is the only accepted scope.
   */
  private static boolean validChecksScope(String checksScope) {
      return "changelog".equalsIgnoreCase(checksScope);
  }

  @Override
  public String[][] defineCommandNames() {
    // The command is registered under the single name "checks run".
    return new String[][]{
        COMMAND_NAME
    };
  }

  @Override
  public void adjustCommandDefinition(CommandDefinition commandDefinition) {
    // The parent's adjustments are applied first, then this command's description and its "checks"
    // group description are set.
    super.adjustCommandDefinition(commandDefinition);
    commandDefinition.setShortDescription("Check the changelog for issues");
    commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
  }

  /**
   * Produces one result per changeset, in changelog order, by calling runCheck for each. When
   * configurableRules is null, an empty map is returned, which doRun then reports as "No checks
   * were executed".
   */
  private LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> runChecks(List<AbstractLiquibaseRule> liquibaseRules, List<ChangeSet> changeSets,
      List<AbstractConfigurableRule> configurableRules) {

    LinkedHashMap<ChangeSet, LiquibaseChangeSetCheckResult> result = new LinkedHashMap<>();
    if (configurableRules != null) {
      result = new LinkedHashMap<>(changeSets.size());
      for (ChangeSet changeSet : changeSets) {
        result.put(changeSet, runCheck(liquibaseRules, changeSet, configurableRules));
      }
    }
    return result;
  }

  private LiquibaseChangeSetCheckResult runCheck(List<AbstractLiquibaseRule> liquibaseRules,
      ChangeSet changeSet, List<AbstractConfigurableRule> configurableRules) {
    // A fresh Facts, Rules and engine are created for each changeset, so executed and skipped
    // rules are recorded separately per changeset. The changeset is stored under the CHANGESET
    // fact key.
    final Facts facts = new Facts();
    facts.put(FactEnum.CHANGESET.toString(), changeSet);

    final Rules rules = new Rules(liquibaseRules.toArray());

    QualityChecksRulesEngine qualityChecksRulesEngine = new QualityChecksRulesEngine(configurableRules);
    qualityChecksRulesEngine.fire(rules, facts);

    // The display names of the executed rules. The rules skipped for licensing travel separately
    // as RuleCombination objects in the fourth argument.
    List<String> executedRuleNames =
        qualityChecksRulesEngine.getExecutedRules().stream().map(ChecksRunCommandStep::getRuleName)
            .collect(Collectors.toList());
    // The skipped rules are copied into a new list, so the result does not share the engine's
    // list.
    List<RuleCombination> skippedBecauseOfLicenceRules =
        new ArrayList<>(qualityChecksRulesEngine.getSkippedRules());
    // Constructor arguments in order: the rule results, the rule names skipped because of an
    // exception, the executed rule display names, and the rules skipped for licensing.
    return new LiquibaseChangeSetCheckResult(qualityChecksRulesEngine.getResults(),
        qualityChecksRulesEngine.getSkippedBecauseOfExceptionRuleNames(),
        executedRuleNames, skippedBecauseOfLicenceRules);
  }

  /**
   * Builds the display name used in the text lists: two spaces plus the rule name. The short name
   * is appended only for a DynamicRule that is a copy. For example, a copy with short name ruleA2
   * of rule "Rule A" gives "  Rule A (Short Name: ruleA2)".
   */
  private static String getRuleName(RuleCombination ruleCombination) {
    StringBuilder ruleName = new StringBuilder();
    ruleName.append("  ").append(ruleCombination.rule.getName());
    if (ruleCombination.configurableRule instanceof DynamicRule && ((DynamicRule) ruleCombination.configurableRule).isCopy()) {
      ruleName.append(" (Short Name: ").append(((DynamicRule) ruleCombination.configurableRule).getShortName()).append(")");
    }
    return ruleName.toString();
  }
}
