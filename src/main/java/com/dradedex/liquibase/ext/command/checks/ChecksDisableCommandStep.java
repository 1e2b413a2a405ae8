/*
 * Implements the "checks disable" command. run reads the check name, the optional settings file
 * and the optional autoUpdate value from the command scope, then hands them to the inherited
 * doWork. The class also supplies the state hooks for turning a check off:
 * validateStateModification refuses a rule that is already off and prints a notice,
 * doStateModification clears the enabled flag, and describeStateModification supplies the word
 * used in that notice. A statusCode of 0 is added only when doWork returns true.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;

public class ChecksDisableCommandStep extends AbstractChecksStateModificationCommand {

    public static final String[] COMMAND_NAME = {"checks", "disable"};

    public static final CommandArgumentDefinition<String> CHECK_NAME_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);
        // Declared required, so the command cannot run without a check name; the settings file and
        // autoUpdate arguments below are optional.
        CHECK_NAME_ARG = builder.argument("checkName", String.class).required().description("Name of check to disable").build();
        CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
                .description("Relative or fully qualified path to a configuration file for checks execution")
                .build();
        // The value handler passes null through and keeps on or off in any letter case exactly as
        // typed, so ON stays ON. Any other value, such as yes, throws IllegalArgumentException
        // before run is reached.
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
        CommandScope commandScope = resultsBuilder.getCommandScope();

        String settingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
        String checkName = commandScope.getConfiguredValue(CHECK_NAME_ARG).getValue();
        String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();
        // When doWork reports false, run returns without adding any result, so no statusCode is
        // recorded for that outcome.
        if (!doWork(resultsBuilder, settingsFile, checkName, autoUpdate)) {
            return;
        }
        resultsBuilder.addResult("statusCode", 0);
    }

    @Override
    public boolean validateStateModification(AbstractConfigurableRule rule, String checkName) {
        if (!rule.isEnabled()) {
            // For a check named MyCheck this prints Check 'MyCheck' is already disabled.  No
            // changes made., taking the state word from describeStateModification.
            String message = String.format("\n\nCheck '%s' is already %s.  No changes made.\n", checkName, describeStateModification());
            Scope.getCurrentScope().getUI().sendMessage(message);
            return false;
        }
        return true;
    }

    @Override
    public String describeStateModification() {
        return "disabled";
    }

    @Override
    public void doStateModification(AbstractConfigurableRule rule) {
        rule.setEnabled(false);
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
        commandDefinition.setShortDescription("Disable an enabled check for current configuration");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }
}
