/*
 * Implements the checks delete command, which removes a copied check from the checks settings file
 * after showing its current settings and asking for confirmation. run checks the settings file
 * argument, loads the config through CheckSettingsConfigHelper and resolves the named dynamic
 * check. It refuses checks that are not copies or that have no parameters. On a confirmed answer
 * it removes the rule from the config, writes the config back and prints the updated table.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.exception.CommandExecutionException;
import lombok.SneakyThrows;

public class ChecksDeleteCommandStep extends AbstractChecksCommandStep {

    public static final String[] COMMAND_NAME = {"checks", "delete"};
    public static final CommandArgumentDefinition<String> CHECK_NAME_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);
        CHECK_NAME_ARG = builder.argument("checkName", String.class).required()
                .description("Name of check to delete").build();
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
        // The file argument is checked before the helper reads it.
        checkFileArgExistence(checksSettingsFile, "checks settings", false);
        String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();
        CheckSettingsConfigHelper configHelper = new CheckSettingsConfigHelper(checksSettingsFile, autoUpdate);
        CheckSettingsConfig checkSettingsConfig = configHelper.read(this.listAllRules());

        // A null config ends the command with status 0 and deletes nothing.
        if (checkSettingsConfig == null) {
            resultsBuilder.addResult("statusCode", 0);
            return;
        }

        String checkName = commandScope.getConfiguredValue(CHECK_NAME_ARG).getValue();
        // The same suffix is passed to the lookup and reused for the not-a-copy error, so both
        // messages state that default checks cannot be deleted and suggest checks disable instead.
        String errorMessageAddition = "cannot be deleted because it is a default check. Copies of default checks can be deleted.\nIf you don't want this check to run, try running 'liquibase checks disable '" + checkName + "' instead.";
        Scope.getCurrentScope().getUI().sendMessage("Deleting check with short name " + checkName);
        DynamicRule targetRule  = checkSettingsConfig.getDynamicConfigurableRuleByShortName(checkName,errorMessageAddition);
        // A null lookup result is reported as a check that does not exist.
        if (targetRule == null) {
            throw new CommandExecutionException("Check '"+checkName+"' does not exist." + System.lineSeparator() +
                    "Run 'liquibase checks show' to see a list of all available checks.");
        }
        // Only copies can be deleted; any rule that is not a copy is refused here.
        if(!targetRule.isCopy()){
            throw new CommandExecutionException("Check '" + checkName + "' "+ errorMessageAddition);
        }
        // A copy with an empty parameter list is also refused.
        if(targetRule.getParameters().isEmpty()){
            throw new CommandExecutionException("Check '"+checkName+"' does not have customization options." + System.lineSeparator() +
                    "Run 'liquibase checks show' to see a list of all available checks and customization options for checks.");
        }
        Scope.getCurrentScope().getUI().sendMessage("Current Customization Settings");
        Scope.getCurrentScope().getUI().sendMessage("Severity = " + targetRule.getSeverity());
        // Each parameter is printed by its enum constant name, and a null value prints as an empty
        // string.
        for(DynamicRuleParameter dp : targetRule.getParameters()) {
            String parameterName = dp.getParameterAsEnum().name();
            Object parameterValue = dp.getValue();
            Scope.getCurrentScope().getUI().sendMessage("Parameter name = " + parameterName);
            Scope.getCurrentScope().getUI().sendMessage("Parameter value = " +(parameterValue == null?"":parameterValue.toString()));
        }

        // Only y or n, in any case, is accepted, and the default is N. Only an n result keeps the
        // check; any other result continues to the deletion.
        String confirmDeleteResult = Scope.getCurrentScope().getUI().prompt(System.lineSeparator() + "Are you sure you want to delete " + checkName + " ? (Y/N)", "N", (v, t) -> {
                if (v == null || !(v.equalsIgnoreCase("y") || v.equalsIgnoreCase("n"))) {
                    throw new IllegalArgumentException();
                }
                return v;
            },String.class);
        if(confirmDeleteResult != null && confirmDeleteResult.equalsIgnoreCase("n")){
            Scope.getCurrentScope().getUI().sendMessage("No changes have been made to check configuration.");
            resultsBuilder.addResult("statusCode", 0);

            return;
        }
        // remove(Object) drops the first element equal to targetRule from the in-memory list, and
        // write then saves the config to the file.
        checkSettingsConfig.getRules().remove(targetRule);
        configHelper.write(checkSettingsConfig);
        Scope.getCurrentScope().getUI().sendMessage("Check " + checkName + " deleted");
        Scope.getCurrentScope().getUI().sendMessage("Review the table below to confirm your changes.");
        ChecksShowCommandStep.writeTableToOutput(resultsBuilder, checksSettingsFile, false);

        // The warning and the final status follow only a completed deletion. The cancel path above
        // returns status 0 without the warning.
        checkSettingsConfig.outputWarningMessage();
        resultsBuilder.addResult("statusCode", 0);
    }

    @Override
    public String[][] defineCommandNames() {
        return new String[][] { COMMAND_NAME };
    }

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);
        commandDefinition.setShortDescription("Delete a check from the list of checks in this configuration");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }
}
