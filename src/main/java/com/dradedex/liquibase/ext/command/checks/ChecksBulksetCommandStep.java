/*
 * Implements "checks bulkSet", which enables, disables or sets the severity of every qualifying
 * rule in the checks settings file in one step. The static block declares the arguments, each with
 * a value handler that validates the raw input. validate requires a valid license before the
 * parent validation runs. run accepts exactly one action, reads the settings, asks for
 * confirmation unless forced, changes each qualifying rule and writes the file back only if at
 * least one rule qualified. A severity may be given either as a name or as an exit code, and the
 * private helpers convert and describe both forms.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.exception.CommandValidationException;
import liquibase.license.LicenseServiceUtils;
import lombok.SneakyThrows;

public class ChecksBulksetCommandStep extends AbstractChecksCommandStep {

    /**
     * Command path used both to build the argument definitions below and to register the command
     * name.
     */
    public static final String[] COMMAND_NAME = {"checks", "bulkSet"};

    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;

    public static final CommandArgumentDefinition<Boolean> CHECKS_DISABLE_ARG;

    public static final CommandArgumentDefinition<Boolean> CHECKS_ENABLE_ARG;

    public static final CommandArgumentDefinition<String> CHECKS_SEVERITY_ARG;

    public static final CommandArgumentDefinition<Boolean> FORCE_ARG;

    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);

        CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
                .description("Relative or fully qualified path to a configuration file for checks execution").build();

        // Accepts null, a Boolean, or the string "true" in any case; any other string, including
        // "false", is rejected, so from text input the flag can only be turned on.
        CHECKS_DISABLE_ARG = builder.argument("disable", Boolean.class)
                .description("Disable all qualifying checks in the checks settings file")
                .setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    } else if (value instanceof Boolean) {
                        return (Boolean) value;
                    } else {
                        String input = (String) value;
                        if (input.equalsIgnoreCase("true")) {
                            return Boolean.valueOf(input);
                        } else {
                            throw new IllegalArgumentException("\nWARNING:  The input '" + input + "' is not valid." + "  Options: 'true'.");
                        }
                    }
                }).build();

        // Same value rule as disable: null, a Boolean, or the text "true" ignoring case.
        CHECKS_ENABLE_ARG = builder.argument("enable", Boolean.class).description("Enable all qualifying checks in the checks settings file")
                .setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    } else if (value instanceof Boolean) {
                        return (Boolean) value;
                    } else {
                        String input = (String) value;
                        if (input.equalsIgnoreCase("true")) {
                            return Boolean.valueOf(input);
                        } else {
                            throw new IllegalArgumentException("\nWARNING:  The input '" + input + "' is not valid." +
                                    "  Options: 'true'.");
                        }
                    }
                }).build();

        // Accepts text that is either an integer equal to some severity's exit value or a severity
        // name ignoring case. The error lists exit codes when the input parses as an integer and
        // names otherwise, so "9" gets the code list and "HIGH" the name list. The raw text is
        // returned, and run converts it.
        CHECKS_SEVERITY_ARG =
                builder.argument("severity", String.class).description("Set the severity of all checks to the value specified").setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    } else {
                        String inputSeverity = (String) value;
                        if ((convertToExitCode(inputSeverity) == null) && (convertToSeverityEnum(inputSeverity) == null)) {
                            String exceptionString;
                            if (isInteger(inputSeverity)) {
                                exceptionString = "\nWARNING:  Severity value '" + inputSeverity + "' is not valid.  Options: " + createExitCodeOptionsString();
                            } else {
                                exceptionString = "\nWARNING:  Severity value '" + inputSeverity + "' is not valid.  Options: " + createSeverityEnumOptionsString();
                            }
                            throw new IllegalArgumentException(exceptionString);
                        }
                        return inputSeverity;
                    }
                }).build();

        // Same value rule as enable and disable; when set, run skips the confirmation prompt.
        FORCE_ARG = builder.argument("force", Boolean.class)
                .description("Do not ask for confirmation when running this command").setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    } else if (value instanceof Boolean) {
                        return (Boolean) value;
                    } else {
                        String input = (String) value;
                        if (input.equalsIgnoreCase("true")) {
                            return Boolean.valueOf(input);
                        } else {
                            throw new IllegalArgumentException("\nWARNING:  The input '" + input + "' is not valid." + " Options: 'true'.");
                        }
                    }
                }).build();

        // Accepts "on" or "off" ignoring case and returns the text as typed, which run passes
        // unchanged to CheckSettingsConfigHelper.
        CHECKS_AUTO_UPDATE_ARG = builder.argument("autoUpdate", String.class)
                .description("Allows automatic backup and updating of liquibase.checks.conf file when new quality checks are available. Options: [on|off]")
                .setValueHandler(value -> {
                    if (value == null) {
                        return null;
                    }
                    String inputState = (String) value;
                    if ((!inputState.equalsIgnoreCase("on")) && (!inputState.equalsIgnoreCase("off"))) {
                        throw new IllegalArgumentException("\nWARNING:  The autoUpdate value '" + inputState + "' is not valid." + "  Valid values include: 'on' or 'off'");
                    }
                    return inputState;
                }).build();
    }


    @Override
    @SneakyThrows
    public void validate(CommandScope commandScope) {
        // The license is checked before the parent validation runs.
        if (!LicenseServiceUtils.isProLicenseValid()) {
            throw new CommandValidationException("The 'checks bulkSet' command requires a valid Liquibase Pro license key.\n" +
                    "Get a free Pro license key from https://liquibase.com/protrial");
        }

        super.validate(commandScope);
    }

    @Override
    public final void run(CommandResultsBuilder outputHelper) {
        CommandScope commandScope = outputHelper.getCommandScope();

        //
        // Get and validate the arguments
        //
        boolean force = Boolean.TRUE.equals(commandScope.getConfiguredValue(FORCE_ARG).getValue());
        // Boolean.TRUE.equals treats an unset (null) flag as false.
        boolean enable = Boolean.TRUE.equals(commandScope.getConfiguredValue(CHECKS_ENABLE_ARG).getValue());
        boolean disable = Boolean.TRUE.equals(commandScope.getConfiguredValue(CHECKS_DISABLE_ARG).getValue());
        String severity = commandScope.getConfiguredValue(CHECKS_SEVERITY_ARG).getValue();
        // Exactly one action must be chosen: enable plus severity counts two and fails here, and
        // no action at all fails the next check.
        if (moreThanOne(enable, disable, severity != null)) {
            throw new IllegalArgumentException("Specify only one of enable, disable, and severity arguments");
        }
        if (!enable && !disable && severity == null) {
            throw new IllegalArgumentException("Specify one of enable, disable, and severity arguments");
        }
        String checksSettingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
        // Passing false checks the path on the file system rather than through the resource
        // accessor; an unset path skips the check.
        checkFileArgExistence(checksSettingsFile, "checks settings", false);
        String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();

        CheckSettingsConfigHelper checkSettingsConfigHelper = new CheckSettingsConfigHelper(checksSettingsFile, autoUpdate);
        CheckSettingsConfig checkSettingsConfig = checkSettingsConfigHelper.read(listAllRules());
        SeverityEnum severityEnum = null;
        // Converts the validated text to its constant, trying an exit code first and a name
        // second.
        if (severity != null) {
            severityEnum = determineSeverityEnum(severity);
            if (severityEnum == null) {
                throw new IllegalArgumentException("Invalid severity argument '" + severity + ";");
            }
        }

        //
        // Allow user to confirm they want to do this update?
        //
        if (!force) {
            // determine the confirmation prompt
            String confirmationString;
            // In the final branch severityEnum is non-null, because the earlier checks leave
            // severity as the only chosen action.
            if (enable) {
                confirmationString = "IMPORTANT: Are you sure you want to enable all checks? (Y/N)";
            } else if (disable) {
                confirmationString = "IMPORTANT: Are you sure you want to disable all checks? (Y/N)";
            } else {
                // Severity
                confirmationString =
                        "IMPORTANT: Are you sure you want to set all the checks to severity <'" + severity + "'> (" + severityEnum.getExitValue() + ")>? " + "(Y/N" + "):";
            }
            // The default answer is "N", and the validator accepts only y, n, yes or no in any
            // case; lowercasing lets the first-character test below treat "N" and "No" alike.
            String result =
                    Scope.getCurrentScope().getUI().prompt(confirmationString, "N", (value, paramClass) -> {
                        if ((value != null) && ((value.equalsIgnoreCase("y")) || (value.equalsIgnoreCase("n")) ||
                                (value.equalsIgnoreCase("yes")) || (value.equalsIgnoreCase("no")))) {
                            return value;
                        } else {
                            throw new IllegalArgumentException();
                        }
                    }, String.class).toLowerCase();

            // 'no'? then just exit now.
            if (result.charAt(0) == 'n') {
                // Both "n" and "no" start with 'n'; the message is logged as severe, shown to the
                // user, and nothing is written.
                String message = "No checks configuration changes were made";
                Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).severe(
                        message);
                Scope.getCurrentScope().getUI().sendMessage(message);
                return;
            }
        }

        //
        // update the checks settings to the desired state
        //
        AtomicBoolean weNeedToWriteTheSettingsBackToTheFile = new AtomicBoolean();
        // The lambda below can only read effectively final locals, so the severity is copied and
        // the write flag is kept in an AtomicBoolean.
        final SeverityEnum finalSeverityEnum = severityEnum;
        // For enable or disable, a dynamic rule is skipped when any of its parameters has a null
        // value; for example, a dynamic rule with two parameters, one unset, stays as it is. A
        // severity change applies to every rule, dynamic or not.
        checkSettingsConfig.getRules().forEach(rc -> {
            // for dynamic checks that have parameters, only enable/disable them if all the parameters have values
            if ((finalSeverityEnum == null) && (rc instanceof DynamicRule) && !((DynamicRule) rc).getParameters().stream().allMatch(dynamicRuleParameter -> {
                if (dynamicRuleParameter.getValue() == null) {
                    return false;
                }
                return true;
            })) {
                return;
            }
            // Set whenever a rule qualifies, even if it already had the requested state, so the
            // file is rewritten whenever at least one rule qualifies.
            weNeedToWriteTheSettingsBackToTheFile.set(true);
            if (enable) {
                rc.setEnabled(true);
            } else if (disable) {
                rc.setEnabled(false);
            } else if (finalSeverityEnum != null) {
                rc.setSeverity(finalSeverityEnum);
            }
        });

        // The file is written and the result shown only when at least one rule qualified.
        if (weNeedToWriteTheSettingsBackToTheFile.get()) {
            // write out the new settings
            checkSettingsConfigHelper.write(checkSettingsConfig);

            //
            // output result
            //
            if (enable) {
                Scope.getCurrentScope().getUI().sendMessage("\n\nAll qualifying checks have been enabled\n");
            } else if (disable) {
                Scope.getCurrentScope().getUI().sendMessage("\n\nAll qualifying checks have been disabled\n");
            } else if (severityEnum != null) {
                Scope.getCurrentScope().getUI().sendMessage("\n\nAll qualifying checks have been set to severity '" + severityEnum.name() + "'.\n");
            }
            ChecksShowCommandStep.writeTableToOutput(outputHelper, checksSettingsFile, false);
            checkSettingsConfig.outputWarningMessage();
            // Status code 0 is added only on this path; the "No checks were modified" path adds no
            // status code.
            outputHelper.addResult("statusCode", 0);
        } else {

            // indicate that nothing was done
            String message = "No checks were modified";
            Scope.getCurrentScope().getLog(ChecksRunCommandStep.class).severe(message);
            Scope.getCurrentScope().getUI().sendMessage(message);
        }
    }

    @Override
    public String[][] defineCommandNames() {
        return new String[][]{COMMAND_NAME};
    }

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);

        commandDefinition.setShortDescription("Set the properties of all qualifying checks" + " with one command");

        // Also sets the description for the "checks" command group.
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }

    /**
     * For example, "INFO" fails the integer parse and is then matched by name, while "3" is
     * matched by exit value.
     */
    private SeverityEnum determineSeverityEnum(String severity) {
        // try to convert to an exitCode
        SeverityEnum severityEnum = convertToExitCode(severity);
        // if exitCode failed, try for text conversion
        if (severityEnum == null) {
            severityEnum = convertToSeverityEnum(severity);
        }
        return severityEnum;
    }

    /**
     * Lists exit values in the reverse of SeverityEnum's declaration order; for constants declared
     * with exit values 0 and 1 this yields "'1', '0'". Arrays.asList is backed by the fresh array
     * from values(), so reversing it leaves the enum itself untouched.
     */
    private static String createExitCodeOptionsString() {
        List<SeverityEnum> severityEnums = Arrays.asList(SeverityEnum.values());
        Collections.reverse(severityEnums);
        StringBuilder sb = new StringBuilder();
        severityEnums.forEach(severityEnum -> {
            if (sb.length() > 0) {
                sb.append(", ").append("'").append(severityEnum.getExitValue()).append(
                        "'");
            } else {
                sb.append("'").append(severityEnum.getExitValue()).append("'");
            }
        });
        return sb.toString();
    }

    /**
     * Same reversed order and quoting as the exit-code list, but with the constant names.
     */
    private static String createSeverityEnumOptionsString() {
        List<SeverityEnum> severityEnums = Arrays.asList(SeverityEnum.values());
        Collections.reverse(severityEnums);
        StringBuilder sb = new StringBuilder();
        severityEnums.forEach(severityEnum -> {
            if (sb.length() > 0) {
                sb.append(", ").append("'").append(severityEnum.name()).append(
                        "'");
            } else {
                sb.append("'").append(severityEnum.name()).append("'");
            }
        });
        return sb.toString();
    }

    /**
     * Uses Integer.parseInt, so "-1" and "+3" count as integers and "2.0" does not; this only
     * decides which list of options the error message shows.
     */
    private static boolean isInteger(String inputStr) {
        try {
            Integer.parseInt(inputStr);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the first severity whose exit value equals the parsed number; for example, "7"
     * returns null unless some severity has exit value 7, and non-numeric text also returns null.
     */
    private static SeverityEnum convertToExitCode(String exitCodeStr) {
        int exitCode = 0;
        try {
            exitCode = Integer.parseInt(exitCodeStr);
        } catch (NumberFormatException e) {
            return null;
        }

        int finalExitCode = exitCode;
        List<SeverityEnum> matchingSeverityEnums =
                Arrays.stream(SeverityEnum.values()).filter(sev -> {
                    if (finalExitCode == sev.getExitValue()) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
        if (matchingSeverityEnums.isEmpty()) {
            return null;
        }
        return matchingSeverityEnums.get(0);
    }

    /**
     * Matches the constant name ignoring case and returns null when no name matches.
     */
    private static SeverityEnum convertToSeverityEnum(String severity) {
        List<SeverityEnum> matchingSeverityEnums =
                Arrays.stream(SeverityEnum.values()).filter(sev -> {
                    if (severity.equalsIgnoreCase(sev.name())) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
        if (matchingSeverityEnums.isEmpty()) {
            return null;
        }
        return matchingSeverityEnums.get(0);
    }

    /**
     * Counts the true arguments and returns true once there are two or more; for example, (true,
     * false, true) gives 2 and returns true.
     */
    private boolean moreThanOne(boolean... args) {
        int trues = 0;
        for (boolean b : args) {
            trues += b ? 1 : 0;
        }
        if (trues > 1) {
            return true;
        }
        return false;
    }
}
