/*
 * Implements the "checks reset" command, which returns a check in the settings file to default
 * settings after a Y/n prompt. run reads the settings through CheckSettingsConfigHelper and then
 * takes one of two paths. A known rule that is not configurable has only its severity reset, by
 * resetBasicRule. A customized or copied rule must have a configurable parent with default
 * parameter values, and gets both its severity and its parameters replaced. Both paths write
 * through the same helper and then print the table via ChecksShowCommandStep.writeTableToOutput,
 * and throwables raised inside them are rethrown unchanged through sneakyThrow.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.exception.CommandExecutionException;

public class ChecksResetCommandStep extends AbstractChecksCommandStep {

    public static final String[] COMMAND_NAME = {"checks", "reset"};

    public static final CommandArgumentDefinition<String> CHECK_NAME_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);
        CHECK_NAME_ARG = builder.argument("checkName", String.class).required().description("Name of check to reset").build();
        CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
                .description("Relative or fully qualified path to a configuration file for checks execution")
                .build();
        // Same on/off rule as the other checks commands: null passes, on or off in any letter case
        // is kept as typed, and anything else throws IllegalArgumentException.
        CHECKS_AUTO_UPDATE_ARG = builder.argument("autoUpdate", String.class)
            .description("Allows automatic backup and updating of liquibase.checks.conf file " +
                    "when new quality checks are available. Options: [on|off]")
                .setValueHandler(value -> {
                    if(value == null) {
                        return null;
                    }
                    String valueStr = (String) value;
                    if (valueStr.equalsIgnoreCase("on") || valueStr.equalsIgnoreCase("off")) {
                        return valueStr;
                    }

                    throw new IllegalArgumentException("\nWARNING:  The autoUpdate value '" + valueStr + "' is not valid.  Valid values include: 'on' or 'off'");
                })
            .build();
    }

    @Override
    public final void run(CommandResultsBuilder resultsBuilder) {
        try {
            CommandScope commandScope = resultsBuilder.getCommandScope();

            // Get operation inputs and checks configuration
            String settingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
            checkFileArgExistence(settingsFile, "checks settings", false);
            String checkName = commandScope.getConfiguredValue(CHECK_NAME_ARG).getValue();
            // The same rule list is passed to read and is then searched below, to decide whether
            // checkName names a basic rule or needs the customized-rule path.
            List<AbstractLiquibaseRule> knownLiquibaseRules = listAllRules();

            String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();

            CheckSettingsConfigHelper configHelper = new CheckSettingsConfigHelper(settingsFile, autoUpdate);
            CheckSettingsConfig settingsConfig = configHelper.read(knownLiquibaseRules);
            // A null config from read ends the command quietly with status 0, so nothing is
            // prompted or written.
            if (settingsConfig == null) {
                resultsBuilder.addResult("statusCode", 0);
                return;
            }

            // If this is a known rule without customization options,
            // reset only its severity to the default value and exit.
            Optional<AbstractLiquibaseRule> optionalRule = knownLiquibaseRules.stream()
                    .filter(rule -> rule.getShortName().equalsIgnoreCase(checkName))
                    .findFirst();

            // Short names match case-insensitively and the first match wins. Only a known rule
            // that is not configurable takes this path; a configurable known rule, or a name that
            // matches no known rule, falls through to the customized-rule lookup.
            if (optionalRule.isPresent() && !optionalRule.get().isConfigurable()) {
                // The table is shown only when resetBasicRule actually wrote a change, while
                // declining still ends with status 0.
                if (resetBasicRule(checkName, configHelper, settingsConfig, optionalRule.get())) {
                    ChecksShowCommandStep.writeTableToOutput(resultsBuilder, settingsFile, false);
                }
                resultsBuilder.addResult("statusCode", 0);
                return;
            }

            // Validate target check to be reset
            DynamicRule customizedRule = settingsConfig.getDynamicConfigurableRuleByShortName(checkName, "has not been customized and is not a copy. It cannot be reset");
            AbstractLiquibaseRule parentRule = findConfigurableParentRule(customizedRule, knownLiquibaseRules, checkName, "does not have customization options");

            // A check can only be reset when its parent rule provides default parameter values
            if (!parentRule.hasDefaultParameterValues() && !customizedRule.isCopy()) {
                throw new CommandExecutionException("This check can not be reset because it is not a copy of a check or has no customization options.");
            }
            // The two checks split on isCopy only to choose the message. Together they mean the
            // reset continues only when the parent has default parameter values, whether or not
            // the rule is a copy.
            if (!parentRule.hasDefaultParameterValues() && customizedRule.isCopy()) {
                throw new CommandExecutionException("This check can not be reset because the check from which it was copied does not include default values for one or more fields.  If you no longer need to run this check delete it or disable it.");
            }

            // Output details about reset and confirm user intent
            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() +
                    "Resetting check with short name '" + customizedRule.getShortName() + "' to original configuration of its base check '" +
                    parentRule.getShortName() + "'");
            // Defaults are captured from the parent before the prompt, one DynamicRuleParameter
            // per RuleParameter in the parent's order. The replacement list is therefore ready if
            // the user accepts.
            List<RuleParameter<?>> defaultValues = parentRule.getParameters();
            List<DynamicRuleParameter> defaultDynamicParameters = new ArrayList<>(defaultValues.size());
            for (RuleParameter defaultValue : defaultValues) {
                defaultDynamicParameters.add(new DynamicRuleParameter(defaultValue.getParameter(), defaultValue.getDefaultValue()));
            }

            StringBuilder customizationConsole = new StringBuilder(System.lineSeparator() + "Current Customization Settings" + System.lineSeparator());
            customizationConsole.append("Severity = ").append(customizedRule.getSeverity());
            for (DynamicRuleParameter param : customizedRule.getParameters()) {
                customizationConsole.append("  ");
                customizationConsole.append(param.getParameterAsEnum().toString());
                customizationConsole.append(" = '");
                customizationConsole.append(param.getValue());
                customizationConsole.append("'");
                customizationConsole.append(System.lineSeparator());
            }

            Scope.getCurrentScope().getUI().sendMessage(customizationConsole.toString());

            StringBuilder defaultSettings = new StringBuilder("Default Settings" + System.lineSeparator());
            // The default severity printed here is the fixed INFO that is written on acceptance,
            // not a value read from the parent rule.
            defaultSettings.append("Severity = ").append(SeverityEnum.INFO);
            for (RuleParameter param : defaultValues) {
                defaultSettings.append("  ");
                defaultSettings.append(param.toString());
                defaultSettings.append(" = '");
                defaultSettings.append(param.getDefaultValue());
                defaultSettings.append("'");
                defaultSettings.append(System.lineSeparator());
            }

            Scope.getCurrentScope().getUI().sendMessage(defaultSettings.toString());

            // Y is passed to the prompt as its default value.
            String promptResponse = getShouldReset(checkName);
            if (promptResponse != null && promptResponse.equalsIgnoreCase("y")) {
                // The parameters are cleared and refilled in place on the rule object held by
                // settingsConfig, so the write below persists the changed object. This requires
                // the list returned by getParameters to be mutable.
                customizedRule.setSeverity(SeverityEnum.INFO);
                customizedRule.getParameters().clear();
                customizedRule.getParameters().addAll(defaultDynamicParameters);
                configHelper.write(settingsConfig);
                Scope.getCurrentScope().getUI().sendMessage("Reset complete. Review the table below to confirm your changes.");
            } else {
                Scope.getCurrentScope().getUI().sendMessage("No changes have been made to check configuration.");
            }

            // The table is written whether or not the user accepted. displayAll is false here, so
            // if the settings cannot be read it shows only the header row.
            ChecksShowCommandStep.writeTableToOutput(resultsBuilder, settingsFile, false);

            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() +
                    "TIP" + System.lineSeparator() +
                    "  Test your changes by running checks against your changelog with 'liquibase checks run'" + System.lineSeparator());

            // The config's warning output comes last, after the table and the tip.
            settingsConfig.outputWarningMessage();

            resultsBuilder.addResult("statusCode", 0);
        } catch (Throwable e) {
            // Catching Throwable lets checked exceptions from the helper, such as
            // CommandExecutionException, leave run without being wrapped, even though run declares
            // none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Resets only the severity, to INFO, for a rule without customization options; the rule's
     * entry is found in settingsConfig by the known rule's id. Returns true only when the user
     * accepted and the file was written, and false means nothing changed.
     */
    private boolean resetBasicRule(String checkName, CheckSettingsConfigHelper configHelper, CheckSettingsConfig settingsConfig, AbstractLiquibaseRule basicRule) {
        try {
            // Allow reset of severity only for a basic rule
            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() +
                    "Resetting check with short name '" + basicRule.getShortName() + "' to original configuration of its base check '" +
                    basicRule.getShortName() + "'");

            AbstractConfigurableRule rule = settingsConfig.getRuleById(basicRule.getId());

            // An id that is present among the known rules but absent from the settings raises
            // CommandExecutionException, which the catch below rethrows unchanged.
            if (rule == null) {
                throw new CommandExecutionException("Unable to locate check to modify '" +
                        basicRule.getShortName() + "' in configuration settings.");
            }

            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() + "Current Customization Settings" + System.lineSeparator());
            Scope.getCurrentScope().getUI().sendMessage("Severity = " + rule.getSeverity());
            Scope.getCurrentScope().getUI().sendMessage("Default severity = " + SeverityEnum.INFO);

            String promptResponse = getShouldReset(checkName);
            if (promptResponse != null && promptResponse.equalsIgnoreCase("y")) {
                rule.setSeverity(SeverityEnum.INFO);
                configHelper.write(settingsConfig);
                Scope.getCurrentScope().getUI().sendMessage("Reset complete. Review the table below to confirm your changes.");
                return true;
            } else {
                Scope.getCurrentScope().getUI().sendMessage("No changes have been made to check configuration.");
                return false;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private String getShouldReset(String checkName) {
        return Scope.getCurrentScope().getUI().prompt("Would you like to set " +
                "'" + checkName + "' to it's default settings? (Y/n)", "Y", (input, type) -> {
            if (input == null || (!input.equalsIgnoreCase("y") && !input.equalsIgnoreCase("n"))) {
                throw new IllegalArgumentException();
            }
            return input;
        }, String.class);
    }

    @Override
    public String[][] defineCommandNames() {
        return new String[][]{
                COMMAND_NAME
        };
    }

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);
        commandDefinition.setShortDescription("Reset the customization options for a check to defaults");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged. At the
        // call sites T is inferred as RuntimeException, so no throws clause is needed, and the
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
