/*
 * Implements the "checks show" command, which prints a table of checks and their current settings
 * to the command's output stream. run first picks the scope: under the maven integration with no
 * settings file, doRun runs inside a child Scope whose fileAccessor is an
 * InMemoryChecksFileAccessor, and otherwise it runs directly. doRun prints which settings file is
 * used and calls writeTableToOutput, which is public and static so other checks commands can reuse
 * it. That method reads the settings and builds rows with createTableWithData, using
 * findParentRule to tie each configured rule to a known rule, then formats them with Liquibase's
 * TableOutput. Throwables are rethrown unchanged through sneakyThrow.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;
import com.dradedex.liquibase.ext.checks.config.InMemoryChecksFileAccessor;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import liquibase.GlobalConfiguration;
import liquibase.Scope;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandBuilder;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.util.StringUtil;
import liquibase.util.TableOutput;

public class ChecksShowCommandStep extends AbstractChecksCommandStep {

    public static final String[] COMMAND_NAME = {"checks", "show"};

    private static final String PRIORITY_HEADER = "#";

    /**
     * Holds one maximum width per column, in header order: #, Check Name, Short Name, Description,
     * Enabled, Customization, Severity. The seven entries must stay in step with the header row
     * built in createTableWithData.
     */
    private static final int[] maxWidths = {3, 30, 64, 30, 8, 30, 9};

    public static final CommandArgumentDefinition<String> CHECKS_SETTINGS_FILE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_AUTO_UPDATE_ARG;
    public static final CommandArgumentDefinition<String> CHECKS_INTEGRATION_ARG;

    static {
        CommandBuilder builder = new CommandBuilder(COMMAND_NAME);
        CHECKS_SETTINGS_FILE_ARG = builder.argument("checksSettingsFile", String.class)
                .description("Relative or fully qualified path to a configuration file for checks execution")
                .build();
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
        // A hidden argument that defaults to cli; only the value maven, in any letter case,
        // changes what run does.
        CHECKS_INTEGRATION_ARG = builder.argument("checksIntegration", String.class)
                .hidden()
                .defaultValue("cli")
                .description("Name of the integration that is executing checks show").build();
    }

    @Override
    public final void run(CommandResultsBuilder resultsBuilder) {
        try {
            CommandScope commandScope = resultsBuilder.getCommandScope();
            String integrationName = commandScope.getConfiguredValue(CHECKS_INTEGRATION_ARG).getValue();
            String settingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();

            // The in-memory accessor is used only when the caller is the maven integration and no
            // settings file was given. A given file, or any other integration, takes the direct
            // path.
            if (integrationName.equalsIgnoreCase("maven") && StringUtil.isEmpty(settingsFile)) {
                Map<String, Object> scopeObj = Collections.singletonMap("fileAccessor", new InMemoryChecksFileAccessor());
                // Scope.child declares a checked Exception, which the surrounding catch passes on
                // through sneakyThrow.
                Scope.child(scopeObj, () -> doRun(resultsBuilder));
            } else {
                doRun(resultsBuilder);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private void doRun(CommandResultsBuilder resultsBuilder) {
        CommandScope commandScope = resultsBuilder.getCommandScope();
        String settingsFile = commandScope.getConfiguredValue(CHECKS_SETTINGS_FILE_ARG).getValue();
        checkFileArgExistence(settingsFile, "checks settings", false);

        // When settingsFile is null or empty, the message names liquibase.checks-settings.conf
        // instead of the argument.
        final String prompt = System.lineSeparator() + "Generating report on current configuration of checks using settings in: " +
                (StringUtil.isEmpty(settingsFile) ? "liquibase.checks-settings.conf" : settingsFile) + System.lineSeparator();
        Scope.getCurrentScope().getUI().sendMessage(prompt);

        // displayAll is true here, so even without a readable config every known rule is listed.
        writeTableToOutput(resultsBuilder, settingsFile, true);
        resultsBuilder.addResult("statusCode", 0);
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
        commandDefinition.setShortDescription("List available checks, their configuration options, and current settings");
        commandDefinition.setGroupShortDescription(new String[]{"checks"}, "Quality Checks commands");
    }

    /**
     * displayAll matters only when read returns null: true then lists every known rule from its
     * own defaults, while false leaves just the header row. A non-null config lists its configured
     * rules instead.
     */
    public static void writeTableToOutput(CommandResultsBuilder resultsBuilder, String settingsFile, boolean displayAll) {
        try {
            List<AbstractLiquibaseRule> knownLiquibaseRules = listAllRules();
            CommandScope commandScope = resultsBuilder.getCommandScope();
            String autoUpdate = commandScope.getConfiguredValue(CHECKS_AUTO_UPDATE_ARG).getValue();
            CheckSettingsConfig settingsConfig = new CheckSettingsConfigHelper(settingsFile, autoUpdate).read(knownLiquibaseRules);
            List<List<String>> rowsAndColumns = createTableWithData(knownLiquibaseRules, settingsConfig, displayAll);

            // The writer wraps the results output stream using the configured output file
            // encoding.
            Writer currentWriter = createOutputWriter(resultsBuilder);

            TableOutput.formatOutput(rowsAndColumns, maxWidths, true, currentWriter);

            // Warnings are printed only when a config was actually read.
            if (settingsConfig != null) {
                settingsConfig.outputWarningMessage();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns an empty Optional when no known rule has the chosen id, and callers then skip that
     * rule. The cast below requires every configurable rule in the settings to be a DynamicRule.
     */
    private static Optional<AbstractLiquibaseRule> findParentRule(List<AbstractLiquibaseRule> allSupportedRules, AbstractConfigurableRule customRule) {
        // A copy is matched by the id of the rule it was copied from,
        // anything else by its own id
        UUID parentId;
        // Determine parent rule ID
        if (customRule.isConfigurable()) {
            DynamicRule dynamicRule = (DynamicRule) customRule;
            if (dynamicRule.isCopy()) {
                parentId = dynamicRule.getParentRuleId();
            } else {
                parentId = dynamicRule.getId();
            }
        } else {
            parentId = customRule.getId();
        }
        // Find parent if it exists in currently supported rules
        return allSupportedRules.stream().filter(r ->
                r.getId().equals(parentId)).findFirst();
    }

    /**
     * Builds the header row, then either one row per configured rule that has a known parent or,
     * when there is no config and showAll is set, one row per known rule. Every row has seven
     * strings in header order.
     */
    private static List<List<String>> createTableWithData(List<AbstractLiquibaseRule> allSupportedRules, CheckSettingsConfig settingsConfig, boolean showAll) {
        List<List<String>> rowsAndColumns = new ArrayList<>();

        // Create column headers
        rowsAndColumns.add(Arrays.asList(PRIORITY_HEADER, "Check Name", "Short Name", "Description", "Enabled", "Customization", "Severity"));

        if (settingsConfig != null) {
            // add rows of data
            for (AbstractConfigurableRule customRule : settingsConfig.getRules()) {
                // Validate that parent for this rule exists in currently supported list of rules
                Optional<AbstractLiquibaseRule> optionalParent = findParentRule(allSupportedRules, customRule);
                if (optionalParent.isPresent()) {
                    AbstractLiquibaseRule parent = optionalParent.get();
                    // A basic rule shows <None> and its parent's short name, while a configurable
                    // rule shows its own parameters and its own short name.
                    String customizationText = "<None>";
                    String shortName = parent.getShortName();
                    if (customRule.isConfigurable()) {
                        customizationText = ((DynamicRule) customRule).prettyPrintParameters();
                        shortName = ((DynamicRule) customRule).getShortName();
                    }
                    // Priority, name and description come from the parent, while enabled and
                    // severity come from the configured rule. Severity is printed as its exit
                    // value number, not as its name.
                    rowsAndColumns.add(Arrays.asList(
                            String.valueOf(parent.getPriority()),
                            parent.getName(),
                            shortName,
                            parent.getDescription(),
                            Boolean.toString(customRule.isEnabled()),
                            customizationText,
                            Integer.toString(customRule.getSeverity().getExitValue())));
                } else {
                    // Unmatched rules are only logged at fine level, so they drop out of the table
                    // with no message on the console.
                    Scope.getCurrentScope().getLog(ChecksShowCommandStep.class).fine("Customized rule with ID " +
                            customRule.getId() + " does not match any rules loaded in the system, and will not be shown.");
                }
            }
        } else if (showAll) {
            // Without a config, every row is built from the known rule itself rather than from any
            // settings.
            for (AbstractLiquibaseRule rule : allSupportedRules) {
                String customizationText = "<None>";
                if (rule.isConfigurable()) {
                    customizationText = rule.prettyPrintParameters();
                }
                rowsAndColumns.add(Arrays.asList(
                        String.valueOf(rule.getPriority()),
                        rule.getName(),
                        rule.getShortName(),
                        rule.getDescription(),
                        String.valueOf(rule.hasDefaultParameterValues()),
                        customizationText,
                        Integer.toString(rule.getSeverity().getExitValue())));
            }
        }

        return rowsAndColumns;
    }

    /**
     * An unknown encoding name makes the OutputStreamWriter constructor throw
     * UnsupportedEncodingException, which sneakyThrow passes to the caller unchanged.
     */
    private static Writer createOutputWriter(CommandResultsBuilder resultsBuilder) {
        try {
            String encoding = GlobalConfiguration.OUTPUT_FILE_ENCODING.getCurrentValue();
            OutputStream out = resultsBuilder.getOutputStream();
            return new OutputStreamWriter(out, encoding);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each throw sneakyThrow(e) call, so the compiler
        // asks for no throws clause while the original exception object is thrown.
        throw (T) thrown;
    }

}
