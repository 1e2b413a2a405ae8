/*
 * Implements the checks customize command, which interactively changes the severity and parameter
 * values of a named check in the checks settings file. run loads the config, then takes one of
 * three paths. A delivered check that is not configurable only gets its severity changed. A
 * dynamic check whose parent rule lacks default parameter values, and which is not a copy, is
 * handed to ChecksCopyCommandStep.doCopy. Any other dynamic check has its severity and parameters
 * re-prompted, may be re-enabled, and is written back. promptForParameters is shared with the copy
 * command.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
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
import lombok.SneakyThrows;

public class ChecksCustomizeCommandStep extends AbstractChecksCommandStep {

	public static final String[] COMMAND_NAME = {"checks", "customize"};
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
    @SneakyThrows
    public final void run(CommandResultsBuilder resultsBuilder) {
        CommandScope commandScope = resultsBuilder.getCommandScope();


        String checksSettingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
        String checkName = commandScope.getConfiguredValue(CHECK_NAME_ARG).getValue();
        List<AbstractLiquibaseRule> allRulesAvailable = this.listAllRules();
        String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();
        CheckSettingsConfigHelper configHelper = new CheckSettingsConfigHelper(checksSettingsFile, autoUpdate);
        CheckSettingsConfig checkSettingsConfig = configHelper.read(allRulesAvailable );

        // A null config ends the command with status 0 and changes nothing.
        if (checkSettingsConfig == null) {
            resultsBuilder.addResult("statusCode", 0);
            return;
        }

        //Sometimes checkName is not a dynamicRule shortName but rather corresponds to a delivered check
        //If the checkName indeed corresponds to a non-dynamicRule delivered check, this code will modify the severity for that delivered check
        Optional<AbstractLiquibaseRule> targetRuleOptional = allRulesAvailable.stream().filter(rule -> rule.getShortName().equalsIgnoreCase(checkName)).findFirst();
        // Matching is case-insensitive and takes the first delivered rule with that short name. A
        // match that is configurable falls through to the dynamic-rule path below.
        if (targetRuleOptional.isPresent() && !targetRuleOptional.get().isConfigurable()) {
            AbstractLiquibaseRule deliveredRule = targetRuleOptional.get();
            // The config entry is looked up by the delivered rule's id rather than by name; a
            // missing entry is an error.
            AbstractConfigurableRule targetRule = checkSettingsConfig.getRuleById(deliveredRule.getId());
            if (targetRule == null) {
                throw new CommandExecutionException("Unable to locate check to modify '"+deliveredRule.getShortName()+"' in configuration settings.");
            }

            // The file is rewritten only when modifySeverity reports a change. This path returns
            // before the warning message at the end of run.
            if(modifySeverity( targetRule)) {
                configHelper.write(checkSettingsConfig);
            }

            Scope.getCurrentScope().getUI().sendMessage("Customization complete. Review the table below to confirm your changes.");
            ChecksShowCommandStep.writeTableToOutput(resultsBuilder, checksSettingsFile, false);
            resultsBuilder.addResult("statusCode", 0);
            return;

        }

        // From here checkName must resolve to a dynamic rule and its configurable parent. Both
        // lookups receive the message suffix for a check without customization options.
        DynamicRule dynamicRule = checkSettingsConfig.getDynamicConfigurableRuleByShortName(checkName, "does not have customization options");
        AbstractLiquibaseRule targetRule = findConfigurableParentRule(dynamicRule, allRulesAvailable, checkName, "does not have customization options");

        if (!targetRule.hasDefaultParameterValues() && !dynamicRule.isCopy()){
            //a check without default parameter values is customized through a copy, unless it already is a copy
            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() +
                    "This check can not be customized directly because one or more fields does not have a default value.  Creating a copy of this check and initiating the customization workflow.");
            // doCopy writes the file and prints the table itself, so this branch only adds the
            // warning and the status below.
            ChecksCopyCommandStep.doCopy(checkSettingsConfig, checkName, allRulesAvailable,checksSettingsFile,resultsBuilder, configHelper);
        }else {
            modifySeverity(dynamicRule);
            // Answers are seeded from the rule's current parameter values before a disabled check
            // is offered for enabling.
            List<DynamicRuleParameter> newParameters = promptForParameters(targetRule.getParameters(), dynamicRule);


            if (!dynamicRule.isEnabled()) {
                // Only y or n, in any case, is accepted. The default Y enables the check, and n
                // leaves it disabled.
                String isEnabledAnswer = Scope.getCurrentScope().getUI().prompt( "This check is disabled.  Enable it? (Y/n)", "Y", (v, t) -> {
                            if (v == null || !(v.equalsIgnoreCase("y") || v.equalsIgnoreCase("n"))) {
                                throw new IllegalArgumentException();
                            }
                            return v;
                        },String.class);
                if (isEnabledAnswer != null && isEnabledAnswer.equalsIgnoreCase("y")) {
                    dynamicRule.setEnabled(true);
                }
            }
            // Parameters are replaced, not merged: a previous value for any parameter that was not
            // prompted this time is dropped.
            dynamicRule.getParameters().clear();
            dynamicRule.getParameters().addAll(newParameters);

            // On this path the file is written whether or not anything changed.
            configHelper.write(checkSettingsConfig);
            Scope.getCurrentScope().getUI().sendMessage("Customization complete. Review the table below to confirm your changes.");
            ChecksShowCommandStep.writeTableToOutput(resultsBuilder, checksSettingsFile, false);
        }

        checkSettingsConfig.outputWarningMessage();
        resultsBuilder.addResult("statusCode", 0);
    }


    /**
     * Walks the parent rule's parameter definitions in order and returns one DynamicRuleParameter
     * for each parameter that was prompted; skipped parameters get no entry. shouldPrompt receives
     * the answers gathered so far, so whether a later parameter is asked can depend on earlier
     * answers.
     */
    public static List<DynamicRuleParameter> promptForParameters(List<RuleParameter<?>> targetRuleParameters, DynamicRule dynamicRule) {
        List<DynamicRuleParameter> newParameters = new ArrayList<>(targetRuleParameters.size());
        for (RuleParameter param : targetRuleParameters) {
            if (param.shouldPrompt(newParameters)) {
                Object initialValue = null;
                // The existing value is found by comparing enum constants by identity. The first
                // match supplies the prompt's initial value; with no match the prompt starts from
                // null.
                Optional<DynamicRuleParameter> currentParamOverride = dynamicRule.getParameters().stream().filter(dynamicParam -> {
                    if (dynamicParam.getParameterAsEnum() == param.getParameter()) {
                        return true;
                    }
                    return false;
                }).findFirst();
                if (currentParamOverride.isPresent()) {
                    initialValue = currentParamOverride.get().getValue();
                }
                // The getter also receives the earlier answers, and its result is stored as it is,
                // including null.
                Object answer = param.getInteractiveCommandLineValueGetter().prompt(param, newParameters, initialValue);
                newParameters.add(new DynamicRuleParameter(param.getParameter(), answer));
            }
        }
        return newParameters;
    }

    @Override
    public String[][] defineCommandNames() {
        return new String[][] { COMMAND_NAME };
    }

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);
        commandDefinition.setShortDescription("CLI-guided configuration of the named check");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }
}
