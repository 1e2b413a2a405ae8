/*
 * Implements the checks copy command, which clones a dynamic check that has customization
 * parameters into a new check under a user-chosen short name. run reads the settings file through
 * CheckSettingsConfigHelper and hands the loaded config to doCopy. doCopy validates the source
 * check, prompts for a name, builds the clone with createCopyFromOriginal, prompts for severity
 * and parameter values, appends the clone to the config's rules and writes the file back. doCopy
 * is public and static so the customize command can run the same flow on its own loaded config and
 * helper.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.exception.CommandExecutionException;
import liquibase.util.StringUtil;
import lombok.SneakyThrows;

public class ChecksCopyCommandStep extends AbstractChecksCommandStep {

    public static final String[] COMMAND_NAME = {"checks", "copy"};
    public static final CommandArgumentDefinition<String> CHECK_NAME_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);
        CHECK_NAME_ARG = builder.argument("checkName", String.class).required()
                .description("Name of check to configure").build();
        CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
                .description("Relative or fully qualified path to a configuration file for checks execution").build();
        CHECKS_AUTO_UPDATE_ARG = builder.argument("autoUpdate", String.class)
                .description("Allows automatic backup and updating of liquibase.checks.conf file when new quality checks are available. Options: [on|off]")
                .setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    }
                    String v = (String) value;
                    if (!(v.equalsIgnoreCase("on") || v.equalsIgnoreCase("off"))) {
                        throw new IllegalArgumentException("\nWARNING:  The autoUpdate value '" + v + "' is not valid.  Valid values include: 'on' or 'off'");
                    }
                    return v;
                })
                .build();
    }

    @Override
    public final void run(CommandResultsBuilder resultsBuilder) {
        CommandScope commandScope = resultsBuilder.getCommandScope();

        String checksSettingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
        String checkName = commandScope.getConfiguredValue(CHECK_NAME_ARG).getValue();
        List<AbstractLiquibaseRule> allRulesAvailable = this.listAllRules();
        String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();
        // The helper is built from the file path and the autoUpdate value, and the same instance
        // is passed to doCopy, so the write goes through the helper that did the read.
        CheckSettingsConfigHelper configHelper = new CheckSettingsConfigHelper(checksSettingsFile, autoUpdate);
        CheckSettingsConfig checkSettingsConfig = configHelper.read(allRulesAvailable);

        // A null config ends the command with status 0; no copy is made and no prompt is shown.
        if (checkSettingsConfig == null) {
            resultsBuilder.addResult("statusCode", 0);
            return;
        }

        doCopy(checkSettingsConfig, checkName, allRulesAvailable, checksSettingsFile, resultsBuilder, configHelper);

        // The warning is printed only after doCopy returns, so an exception during the copy skips
        // it.
        checkSettingsConfig.outputWarningMessage();
        resultsBuilder.addResult("statusCode", 0);
    }

    @SneakyThrows
    public static void doCopy(CheckSettingsConfig checkSettingsConfig, String checkName, List<AbstractLiquibaseRule> allRulesAvailable,
            String checksSettingsFile, CommandResultsBuilder resultsBuilder, CheckSettingsConfigHelper configHelper) {
        DynamicRule originalDynamicRule = checkSettingsConfig.getDynamicConfigurableRuleByShortName(checkName,
                "does not have customization options and can't be copied because it would be redundant with the original check");

        AbstractLiquibaseRule parentRule = findConfigurableParentRule(originalDynamicRule, allRulesAvailable, checkName,
                "does not have customization options and can't be copied because it would be redundant with the original check");
        // A parent rule with no parameters has nothing to customize, so it is rejected before any
        // prompt is shown.
        if (parentRule.getParameters().isEmpty()) {
            throw new CommandExecutionException("\n\nCheck '" + checkName + "' does not have customization options." + System.lineSeparator()
                    + "Run 'liquibase checks show' to see a list of all available checks and customization options for checks.");
        }

        // The suggested name comes from createDefaultName and is not yet used in the config. For
        // example, the source myCheck2 suggests myCheck3, so accepting the default passes the
        // uniqueness test in the validator below.
        String checkCopyDefaultShortName = ChecksCopyCommandStep.createDefaultName(checkName, checkSettingsConfig);
        final String newCheckShortName =
                Scope.getCurrentScope().getUI().prompt("\nGive your check a short name for easier identification (up to 64 alpha-numeric characters only)",
                        checkCopyDefaultShortName, (v, t) -> {
                            // The validator runs on each answer, and the value it returns becomes
                            // newCheckShortName. An answer throws when it is null, contains any
                            // character that fails Character.isLetterOrDigit (non-ASCII letters
                            // pass), is longer than 64 characters, or matches a short name already
                            // in the config.
                            if (v == null) {
                                throw new IllegalArgumentException();
                            } else {
                                String newShortName = v;
                                if (!v.chars().allMatch(Character::isLetterOrDigit)) {
                                    throw new IllegalArgumentException(
                                            String.format("Invalid value: '%s': Only alpha-numeric characters are allowed for a short name",
                                                    v));
                                } else if (newShortName.length() > 64) {
                                    throw new IllegalArgumentException(String.format("Invalid value: '%s': New check name '%s' exceeds %s characters.  " +
                                                    "Please try again",
                                            v, newShortName, 64));
                                } else if (checkSettingsConfig.getDynamicRuleByShortName(newShortName) != null) {
                                    throw new IllegalArgumentException(
                                            String.format("Invalid value: '%s': A check with the short name '%s' already exists",
                                                    v, newShortName));
                                }
                                return v;
                            }
                        },String.class);

        Scope.getCurrentScope().getUI().sendMessage(String.format("New check '%s' created from '%s'\n", newCheckShortName, checkName));

        // The clone starts with an empty parameter list. Severity is adjusted on the clone rather
        // than on the original, and the prompted answers are added to it afterwards.
        DynamicRule copiedRule = createCopyFromOriginal(originalDynamicRule, newCheckShortName, parentRule);
        modifySeverity( copiedRule);
        // The prompts walk the parent rule's parameter definitions and offer the original check's
        // current values as starting answers.
        List<DynamicRuleParameter> newParameters =
            ChecksCustomizeCommandStep.promptForParameters(parentRule.getParameters(), originalDynamicRule);
        copiedRule.getParameters().addAll(newParameters);
        // Up to here the clone exists only in the in-memory config; this method writes nothing to
        // the file before configHelper.write.
        checkSettingsConfig.getRules().add(copiedRule);

        configHelper.write(checkSettingsConfig);
        Scope.getCurrentScope().getUI()
                .sendMessage("Customization complete. Review the table below to confirm your changes.");
        // The table step is given the settings file path after the write.
        ChecksShowCommandStep.writeTableToOutput(resultsBuilder, checksSettingsFile, false);
    }

    /**
     * Builds a short name by appending a counter to the base name, raising the counter until no
     * rule in the config uses the name. A trailing run of digits is split off and the counter
     * starts one above it. For example, myCheck gives myCheck1, abc12 is tried as abc13, and if
     * abc13 exists the loop moves on to abc14.
     */
    private static String createDefaultName(String dynamicRuleShortName, CheckSettingsConfig checkSettingsConfig) {
        String newShortName = null;
        int count = 1;

        // The lazy prefix leaves the whole trailing digit run to the group. A name without
        // trailing digits does not match and keeps count at 1.
        Pattern pattern = Pattern.compile(".*?(\\d+$)");
        Matcher matcher = pattern.matcher(dynamicRuleShortName);
        if (matcher.find()) {
            String numberSuffix = matcher.group(1);
            dynamicRuleShortName = dynamicRuleShortName.substring(0, matcher.start(1));
            // A digit suffix larger than Integer.MAX_VALUE makes parseInt throw
            // NumberFormatException.
            count = 1 + Integer.parseInt(numberSuffix);
        }

        boolean nameOK = false;
        while (!nameOK) {
            newShortName = dynamicRuleShortName + count;
            if (checkSettingsConfig.getDynamicRuleByShortName(newShortName) == null) {
                nameOK = true;
            } else {
                count++;
            }
        }
        return newShortName;
    }

    private static DynamicRule createCopyFromOriginal(DynamicRule originalDynamicRule, String newCheckShortName, AbstractLiquibaseRule parentRule) {
        // The copy is enabled when the parent rule lacks default parameter values, or when the
        // original was enabled. In every other case it starts disabled.
        boolean enabled = false;
        if (!parentRule.hasDefaultParameterValues()) {
            enabled = true;
        }
        else if (originalDynamicRule.isEnabled()) { //false if it wasn't enabled before
            enabled = true;
        }
        // The id is a name-based UUID computed from the short name's bytes, so the same short name
        // always yields the same id. When the original is itself a copy, its parent id is reused,
        // so a copy of a copy links to that parent rather than to the copy it came from.
        return new DynamicRule(enabled, originalDynamicRule.getSeverity(), UUID.nameUUIDFromBytes(StringUtil.getBytesWithEncoding(newCheckShortName)),
                newCheckShortName, originalDynamicRule.getName(),
                originalDynamicRule.getDescription(),
                originalDynamicRule.getParentRuleId() != null ? originalDynamicRule.getParentRuleId() : originalDynamicRule.getId(),
                new ArrayList<>());
    }

    @Override
    public String[][] defineCommandNames() {
        // Registers this step under the checks copy command path.
        return new String[][] { COMMAND_NAME };
    }

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);
        commandDefinition.setShortDescription(
                "Create a copy of an existing check and provide new customization options for the copy");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }
}
