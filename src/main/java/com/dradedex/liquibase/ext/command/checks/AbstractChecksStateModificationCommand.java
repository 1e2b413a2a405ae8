/*
 * Drives commands that change the state of one named rule in the checks settings file. doWork
 * reads the settings, resolves the rule, lets the subclass validate and apply the change, writes
 * the file and prints the checks table. A subclass supplies the three abstract methods, which are
 * called in the order validate, modify, describe, and describe's text completes the sentence
 * "Check '<name>' has been <text>." doWork returns true only on the path that writes the file.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.List;

import liquibase.Scope;
import liquibase.command.CommandResultsBuilder;
import liquibase.exception.CommandExecutionException;

public abstract class AbstractChecksStateModificationCommand extends AbstractChecksCommandStep {
    public final boolean doWork(CommandResultsBuilder outputHelper, String checksSettingsFile, String ruleName, String autoUpdate) {
        AbstractLiquibaseRule rule;
        AbstractConfigurableRule configurableRule;

        List<AbstractLiquibaseRule> allRules = listAllRules();
        CheckSettingsConfigHelper checkSettingsConfigHelper = new CheckSettingsConfigHelper(checksSettingsFile, autoUpdate);
        CheckSettingsConfig checkSettingsConfig = checkSettingsConfigHelper.read(allRules);

        // A null configuration from read ends the command with status code 0 and changes nothing.
        if (checkSettingsConfig == null) {
            outputHelper.addResult("statusCode", 0);
            return false;
        }

        rule = null;
        allRules = listAllRules();
        // A built-in rule is looked up first; if its short name is unknown, findRuleByShortName
        // throws and the name is looked up among the dynamic rules in the settings instead,
        // leaving rule null.
        try {
            rule = findRuleByShortName(allRules, ruleName);
            configurableRule = checkSettingsConfig.getRuleById(rule.getId());
        } catch (Exception e) {
            configurableRule = checkSettingsConfig.getDynamicConfigurableRuleByShortName(ruleName, "does not exist. Run 'liquibase checks show' to see a list of available checks.\n");
        }

        // Enabling a built-in rule that lacks default parameter values is handed over to the copy
        // workflow instead, and this command then changes no state itself.
        if ((rule != null) && !rule.hasDefaultParameterValues() && (this instanceof ChecksEnableCommandStep)) {
            Scope.getCurrentScope().getUI().sendMessage(System.lineSeparator() +
                    "This check can not be enabled directly because one or more fields " +
                    "does not have a default value.  Creating a copy of this check and " +
                    "initiating the customization workflow.");
            ChecksCopyCommandStep.doCopy(checkSettingsConfig, ruleName, allRules, checksSettingsFile, outputHelper, checkSettingsConfigHelper);
            return false;
        }

        // subclass validates and applies its specific state modification
        if (!validateStateModification(configurableRule, ruleName)) {
            // A failed validation still prints the table and status code 0, but the settings file
            // is not written.
            ChecksShowCommandStep.writeTableToOutput(outputHelper, checksSettingsFile, false);
            checkSettingsConfig.outputWarningMessage();
            outputHelper.addResult("statusCode", 0);
            return false;
        }

        doStateModification(configurableRule);

        // The change is only persisted by this write; before it, only the in-memory configuration
        // has been changed.
        checkSettingsConfigHelper.write(checkSettingsConfig);

        // output result
        Scope.getCurrentScope().getUI().sendMessage(String.format("\n\nCheck '%s' has been %s.\n", ruleName, describeStateModification()));
        ChecksShowCommandStep.writeTableToOutput(outputHelper, checksSettingsFile, false);
        checkSettingsConfig.outputWarningMessage();
        return true;
    }

    /**
     * Returns false to stop doWork before any change; configurableRule may be null when neither
     * lookup found the name.
     */
    public abstract boolean validateStateModification(AbstractConfigurableRule configurableRule, String ruleName);

    public abstract void doStateModification(AbstractConfigurableRule configurableRule);

    public abstract String describeStateModification();
}
