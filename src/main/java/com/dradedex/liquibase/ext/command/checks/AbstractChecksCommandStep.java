/*
 * Provides the shared behaviour of the quality-check command steps: it extends their help footer,
 * prompts for and applies a rule severity, looks up rules registered with the service locator, and
 * checks that a file named by an argument exists. Subclasses call the static helpers from their
 * own run logic; listAllRules supplies the list that findRuleByShortName searches, and
 * modifySeverity changes the rule passed in and reports whether anything changed. Failures reach
 * the user either as IllegalArgumentException or as CommandExecutionException, which SneakyThrows
 * lets the helpers throw without declaring it.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import liquibase.Scope;
import liquibase.command.AbstractCommandStep;
import liquibase.command.CommandDefinition;
import liquibase.exception.CommandExecutionException;
import liquibase.resource.InputStreamList;
import liquibase.util.StringUtil;
import lombok.SneakyThrows;

public abstract class AbstractChecksCommandStep extends AbstractCommandStep {
    /**
     * Messages thrown by the severity prompt validator in modifySeverity; the %s in the last two
     * receives the rejected input.
     */
    private static final String NULL_INPUT_EXCEPTION_MESSAGE = "WARNING:  Severity value '' is not valid.  Options: '0', '1', '2', '3', '4', 'INFO', 'MINOR', 'MAJOR', 'CRITICAL', 'BLOCKER'";
    private static final String WRONG_NUMBER_INPUT_EXCEPTION_MESSAGE = "WARNING:  Severity value '%s' is not valid.  Options: '0', '1', '2', '3', '4'";
    private static final String WRONG_STRING_INPUT_EXCEPTION_MESSAGE = "WARNING:  Severity value '%s' is not valid.  Options: 'INFO', 'MINOR', 'MAJOR', 'CRITICAL', 'BLOCKER'";

    @Override
    public void adjustCommandDefinition(CommandDefinition commandDefinition) {
        super.adjustCommandDefinition(commandDefinition);

        // Stays empty for commands other than customize and copy, so their footer starts straight
        // with the general note.
        String noteText = "";
        if (isSeverityModificationCommand(commandDefinition)) {
            noteText = "The severity level of a check can be customized to determine its return codes:" +
                    System.lineSeparator() + "Enter \"INFO\" for return code: 0" +
                    System.lineSeparator() + "Enter \"MINOR\" for return code: 1" +
                    System.lineSeparator() + "Enter \"MAJOR\" for return code: 2" +
                    System.lineSeparator() + "Enter \"CRITICAL\" for return code: 3" +
                    System.lineSeparator() + "Enter \"BLOCKER\" for return code: 4" +
                    System.lineSeparator() + System.lineSeparator();
        }

        commandDefinition.setHelpFooter("\nNOTES\n" + noteText + "Liquibase Pro users can enable and customize as many rules as they want!" + System.lineSeparator() +
                "Learn more about Liquibase Quality Checks at:" + System.lineSeparator() +
                "https://docs.liquibase.com/quality-checks" + System.lineSeparator() +
                "Get your FREE Pro trial today https://liquibase.com/protrial and add it to your defaults file or use in an Environment variable.");

        // Only customize and copy also get the same footer as their group help footer, reusing the
        // text just set.
        if (isSeverityModificationCommand(commandDefinition)) {
            commandDefinition.setGroupHelpFooter(commandDefinition.getHelpFooter());
        }
    }

    /**
     * True only when the command path has at least two parts, the first being "checks" and the
     * second "customize" or "copy"; the length test prevents an index error on one-word commands,
     * and the comparisons are case-sensitive.
     */
    private boolean isSeverityModificationCommand(CommandDefinition commandDefinition) {
        return ((commandDefinition.getName().length > 1) &&
                (commandDefinition.getName()[0].equals("checks") &&
                        (commandDefinition.getName()[1].equals("customize") || commandDefinition.getName()[1].equals("copy"))));
    }

    /**
     * Prompts with the rule's current severity as the default, and the validator turns the answer
     * into a severity name: "2" matches the constant whose exit value is 2, and "major" matches
     * ignoring case. Returns true only when the chosen severity differs from the current one and
     * has been set on the rule; choosing the same value returns false and leaves the rule
     * unchanged.
     */
    protected static boolean modifySeverity(AbstractConfigurableRule rule) {
        String initialValue = rule.getSeverity().toString();
        String newSeverity = Scope.getCurrentScope().getUI().prompt("Set the Severity to return a code of 0-4 when triggered. (options: 'INFO'|0, 'MINOR'|1, 'MAJOR'|2, 'CRITICAL'|3, 'BLOCKER'|4)?", initialValue, (value, paramClass) -> {
            SeverityEnum[] severities = SeverityEnum.values();
            if (value == null) {
                throw new IllegalArgumentException(NULL_INPUT_EXCEPTION_MESSAGE);
            } else if (StringUtil.isNumeric(value)) {
                Optional<SeverityEnum> matchedSeverity = Arrays.stream(severities).filter(severity -> value.equals(Integer.toString(severity.getExitValue()))).findFirst();
                return matchedSeverity.orElseThrow(() -> new IllegalArgumentException(String.format(WRONG_NUMBER_INPUT_EXCEPTION_MESSAGE, value))).name();
            } else {
                Optional<SeverityEnum> matchedSeverity = Arrays.stream(severities).filter(severity -> value.equalsIgnoreCase(severity.name())).findFirst();
                return matchedSeverity.orElseThrow(() -> new IllegalArgumentException(String.format(WRONG_STRING_INPUT_EXCEPTION_MESSAGE, value))).name();
            }
        }, String.class);

        // The validator has already returned an exact constant name, so this case-insensitive
        // lookup only turns that name back into the enum constant.
        Optional<SeverityEnum> optionalNewSeverity = Arrays.stream(SeverityEnum.values()).filter(s -> newSeverity.equalsIgnoreCase(s.name())).findFirst();
        if (optionalNewSeverity.isPresent() && !rule.getSeverity().equals(optionalNewSeverity.get())) {
            rule.setSeverity(optionalNewSeverity.get());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the rule that a copied rule was derived from, searching the given classpath rules.
     * It throws if no parent is found or if the parent is not configurable; action finishes the
     * sentence "Check '<ruleId>' <action>." in the second error.
     */
    @SneakyThrows
    protected static AbstractLiquibaseRule findConfigurableParentRule(AbstractConfigurableRule copiedRule, List<AbstractLiquibaseRule> allRuleInClasspath, String ruleId, String action) {
        Optional<AbstractLiquibaseRule> optionalParentRule = copiedRule.findParentRule(allRuleInClasspath);
        if (optionalParentRule.isPresent()) {
            AbstractLiquibaseRule parentRule = optionalParentRule.get();
            if (!parentRule.isConfigurable()) {
                throw new CommandExecutionException(System.lineSeparator() + System.lineSeparator() + "Check '" + ruleId + "' " +
                        action + "." + System.lineSeparator() + "Run 'liquibase checks show' to see a list of " +
                        "all available checks and customization options for checks.");
            }
            return optionalParentRule.get();
        }

        throw new CommandExecutionException(System.lineSeparator() + System.lineSeparator() + "Check '" + ruleId +
                "' was copied from a rule which does not exist.  Run 'liquibase checks show' to see a list of available checks.");
    }

    /**
     * Each call asks the service locator again and returns a new, mutable list sorted by the
     * rules' natural ordering.
     */
    public static List<AbstractLiquibaseRule> listAllRules() {
        List<AbstractLiquibaseRule> rules = new ArrayList<>(Scope.getCurrentScope().getServiceLocator().findInstances(AbstractLiquibaseRule.class));
        Collections.sort(rules);
        return rules;
    }

    public static AbstractLiquibaseRule findRuleByShortName(String ruleShortName) {
        return findRuleByShortName(listAllRules(), ruleShortName);
    }

    /**
     * Returns the first rule whose short name matches ignoring case; an unknown name throws
     * CommandExecutionException rather than returning null.
     */
    @SneakyThrows
    public static AbstractLiquibaseRule findRuleByShortName(List<AbstractLiquibaseRule> ruleList, String ruleShortName) {
        Optional<AbstractLiquibaseRule> optionalRule = ruleList.stream().filter(r -> r.getShortName().equalsIgnoreCase(ruleShortName)).findFirst();
        if (optionalRule.isPresent()) {
            return optionalRule.get();
        } else {
            throw new CommandExecutionException("\n\nCheck '" + ruleShortName + "' does not exist.  Run 'liquibase checks show' to see a list of available checks.");
        }
    }

    /**
     * A null or empty path means no file was given, so nothing is checked; description only fills
     * the error message.
     */
    protected static void checkFileArgExistence(String file, String description, boolean useResourceAccessor) {
        if (StringUtil.isEmpty(file)) {
            return;
        }
        if (!doesFileExist(file, description, useResourceAccessor)) {
            throw new IllegalArgumentException(String.format("%nWARNING: The %s file '%s' was not located. Correct this issue and try to run checks again.", description, file));
        }
    }

    /**
     * With the resource accessor, no stream means false, more than one match is rejected as
     * ambiguous, and exactly one means true; try-with-resources closes the streams in every case.
     * Otherwise the path is checked directly on the file system.
     */
    private static boolean doesFileExist(String file, String description, boolean useResourceAccessor) {
        if (useResourceAccessor) {
            try (InputStreamList inputStreamList = Scope.getCurrentScope().getResourceAccessor().openStreams(null, file)) {
                if ((inputStreamList == null) || (inputStreamList.isEmpty())) {
                    return false;
                } else if (inputStreamList.size() > 1) {
                    throw new IllegalArgumentException(String.format("%nFound multiple %s files named '%s'. Correct this issue and try to run checks again.", description, file));
                } else {
                    return true;
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(String.format("%nError reading %s settings file '%s': %s%nCorrect this issue and try to run checks again.", description, file, e.getMessage()));
            }
        } else {
            File checkFile = new File(file);
            return checkFile.exists();
        }
    }
}
