/*
 * Loads the quality-checks settings file through a FileAccessor, reconciles it with the rules the
 * running code provides, and writes it back as YAML. read is the entry point. It offers to create
 * a missing file and rewrites unversioned or encoded files. It then compares the file with the
 * system rules and, depending on autoUpdate or a prompt, either leaves the file alone or backs it
 * up and adds missing rules and parameters. For an existing file, configured severities are copied
 * onto the system rule objects, so read mutates its argument as well as returning the config.
 * write is where serialization and storage happen.
 */
package com.dradedex.liquibase.ext.checks.config;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.CheckSettingsConfig;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import liquibase.GlobalConfiguration;
import liquibase.Scope;
import liquibase.exception.CommandExecutionException;
import liquibase.integration.commandline.LiquibaseCommandLineConfiguration;
import liquibase.util.StringUtil;

import lombok.SneakyThrows;

import org.yaml.snakeyaml.Yaml;

public class CheckSettingsConfigHelper {

    public static final String LIQUIBASE_CHECKS_SETTINGS_CONF = "liquibase.checks-settings.conf";

    private final String checkSettingsFilename;

    /**
     * A null value means ask when the file is out of date. off, in any case, keeps the file
     * unchanged. Any other value updates it without asking.
     */
    private String autoUpdate;

    /**
     * This is taken from the current Scope under the key fileAccessor, falling back to a
     * ChecksFileAccessor. Tests or callers can inject another accessor this way.
     */
    private final FileAccessor fileAccessor;

    private final Yaml yaml = new Yaml();

    public CheckSettingsConfigHelper(String checkSettingsFilename, String autoUpdate) {
        this.fileAccessor = Scope.getCurrentScope().get("fileAccessor", new ChecksFileAccessor());
        // A null or empty filename falls back to the default name.
        if (StringUtil.isEmpty(checkSettingsFilename)) {
            this.checkSettingsFilename = LIQUIBASE_CHECKS_SETTINGS_CONF;
        } else {
            this.checkSettingsFilename = checkSettingsFilename;
        }
        this.autoUpdate = autoUpdate;
    }

    /**
     * SneakyThrows lets checked exceptions escape without a throws clause. These include the
     * CommandExecutionException below and any FileNotFoundException from reloading a file just
     * written. The method returns null when the file is missing and the user declines to create
     * it, so callers must handle null.
     */
    @SneakyThrows
    public CheckSettingsConfig read(List<AbstractLiquibaseRule> systemRules) {
        FileAccessorDTO fileAccessorDTO;
        try {
            fileAccessorDTO = this.fileAccessor.loadFileContents(this.checkSettingsFilename);
        } catch (FileNotFoundException e) {
            // The validator accepts only y, yes, n or no, in any case, and throws
            // IllegalArgumentException for anything else. Y is the default answer.
            String response = Scope.getCurrentScope().getUI().prompt(
                this.checkSettingsFilename + " does not exist." + System.lineSeparator() +
                "Would you like to create it? (Y/n)",
                "Y",
                (responseToValidate, type) -> {
                    if (responseToValidate != null &&
                            (responseToValidate.equalsIgnoreCase("y") ||
                                    responseToValidate.equalsIgnoreCase("yes") ||
                                    responseToValidate.equalsIgnoreCase("n") ||
                                    responseToValidate.equalsIgnoreCase("no"))) {
                        return responseToValidate;
                    } else {
                        throw new IllegalArgumentException();
                    }
                }, String.class);
            if (response != null && (response.equalsIgnoreCase("y") || response.equalsIgnoreCase("yes"))) {
                // A fresh file is built from the system rules, written, and read back through the
                // accessor, so the returned config is exactly what was stored. This path returns
                // before severities are copied, missing items are added and rules are sorted.
                CheckSettingsConfig checkSettings = CheckSettingsConfig.generateDefaultConfigFromRules(systemRules);

                this.write(checkSettings);
                if (!(this.fileAccessor instanceof InMemoryChecksFileAccessor)) {
                    Scope.getCurrentScope().getUI().sendMessage(this.checkSettingsFilename + " successfully created!");
                }

                return CheckSettingsConfig.fromFileAccessorDTO(this.fileAccessor.loadFileContents(this.checkSettingsFilename));
            } else {
                Scope.getCurrentScope().getUI().sendMessage("No changes have been made to default check configuration, because you chose to not create a " + LIQUIBASE_CHECKS_SETTINGS_CONF + " file.");
                return null;
            }
        }

        CheckSettingsConfig checkSettingsConfig;
        try {
            // Any failure while parsing is logged with its cause and replaced by a
            // CommandExecutionException that tells the user to regenerate the file.
            checkSettingsConfig = CheckSettingsConfig.fromFileAccessorDTO(fileAccessorDTO);
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).severe("Failed to read the quality checks config file", e);
            throw new CommandExecutionException(
                    "Liquibase cannot read '"
                            + this.checkSettingsFilename
                            + "'. The file may be corrupted or an incompatible version. Delete or rename the existing liquibase.checks-settings.conf. Generate a new liquibase.checks-settings.conf by running 'liquibase checks show'."
            );
        }

        List<AbstractConfigurableRule> existingRules = checkSettingsConfig.getRules();

        // An unversioned file has every severity reset to INFO and is written back at once.
        // fileAccessorDTO still holds the old text, and that old text is what the backup below
        // saves.
        if (!fileAccessorDTO.versioned) {
            existingRules.forEach((AbstractConfigurableRule rule) -> rule.setSeverity(SeverityEnum.INFO));
            this.write(checkSettingsConfig);
        }

        // An encoded file is rewritten through write. A file that is both unversioned and encoded
        // is therefore written twice with the same config.
        if (fileAccessorDTO.encoded) {
            this.write(checkSettingsConfig);
        }

        boolean noModify = this.autoUpdate != null && this.autoUpdate.equalsIgnoreCase("off");
        if (!upToDate(systemRules, existingRules)) {
            // Only an unset autoUpdate triggers the prompt. Any value other than off skips it and
            // goes straight to the backup and update.
            if (this.autoUpdate == null) {
                String shouldUpdateSettingsFile = Scope.getCurrentScope().getUI().prompt(
                    System.lineSeparator() +
                    "New or Upgraded Quality Checks are available." + System.lineSeparator() +
                    "Do you want to auto-backup and update '" + this.checkSettingsFilename + "' with the new checks? (Y/n/s)",
                    "Y",
                    (responseToValidate, type) -> {
                        if (responseToValidate != null &&
                                (responseToValidate.equalsIgnoreCase("y") ||
                                        responseToValidate.equalsIgnoreCase("yes") ||
                                        responseToValidate.equalsIgnoreCase("n") ||
                                        responseToValidate.equalsIgnoreCase("no") ||
                                        responseToValidate.equalsIgnoreCase("s") ||
                                        responseToValidate.equalsIgnoreCase("skip"))) {
                            return responseToValidate;
                        } else {
                            throw new IllegalArgumentException();
                        }
                    }, String.class).toLowerCase();
                // The answer is lower-cased, so n and no both land here. The choice is persisted
                // by appending autoUpdate=off to the defaults file, so later runs stop asking. s
                // or skip suppresses changes for this run only.
                if (shouldUpdateSettingsFile.startsWith("n")) {
                    updatePropertiesFile("\nliquibase.command.autoUpdate=off\n");
                    noModify = true;
                } else if (shouldUpdateSettingsFile.startsWith("s")) {
                    noModify = true;
                }
            }

            // back up the current file before updating it
            if (!noModify) {
                // The backup holds the contents as originally read, with the header prepended, and
                // is taken before addMissingRules changes anything.
                File backupFile = calcBackupFile(new File(this.checkSettingsFilename));
                ChecksFileAccessor.makeBackup(backupFile, ChecksFileAccessor.HEADER + fileAccessorDTO.contents, null, true);
            }
        }

        // Apply the configured severities to the system rules
        for (AbstractLiquibaseRule rule : systemRules) {
            // Severities flow from the file into the system rules even when the file stays
            // unmodified. Rules absent from the file keep their built-in severity.
            AbstractConfigurableRule existingRule = checkSettingsConfig.getRuleById(rule.getId());
            if ((existingRule != null) && (existingRule.getSeverity() != rule.getSeverity())) {
                rule.setSeverity(existingRule.getSeverity());
            }
        }

        // An early return here skips adding missing rules and sortRulesByPriority, so the returned
        // config keeps its rules in file order and no unrecognized rules are set.
        if (noModify) {
            return checkSettingsConfig;
        }

        // Both helpers are called before the check, so each runs even when the other added
        // something, and the file is written at most once.
        boolean didMissingRules = this.addMissingRules(systemRules, checkSettingsConfig);
        boolean didMissingParameters = this.addMissingParameters(systemRules, checkSettingsConfig);
        if (didMissingRules || didMissingParameters) {
            this.write(checkSettingsConfig);
        }

        // Sorting happens after the write. The stored file keeps its order; only the returned
        // config is reordered and split.
        this.sortRulesByPriority(systemRules, checkSettingsConfig);

        return checkSettingsConfig;
    }

    /**
     * Every configured rule returned for a system rule's id is checked, and each DynamicRule among
     * them may gain parameters.
     */
    private boolean addMissingParameters(List<AbstractLiquibaseRule> systemRules, CheckSettingsConfig config) {
        boolean didAddMissingParameters = false;

        for (AbstractLiquibaseRule systemRule : systemRules) {
            for (AbstractConfigurableRule configuredRule : config.getExecutableRulesByRuleId(systemRule.getId())) {
                if (configuredRule instanceof DynamicRule) {
                    DynamicRule dynamicRule = (DynamicRule) configuredRule;
                    for (RuleParameter systemParameter : systemRule.getParameters()) {
                        try {
                            // A parameter is added with its default value only when it is absent
                            // and shouldPrompt, given the rule's current parameters, says it
                            // applies. A failure for one parameter is logged at fine level, and
                            // the loop moves on to the next.
                            if (dynamicRule.getParameter(systemParameter.getParameter()) == null && systemParameter.shouldPrompt(dynamicRule.getParameters())) {
                                dynamicRule.getParameters().add(new DynamicRuleParameter(systemParameter.getParameter(), systemParameter.getDefaultValue()));
                                didAddMissingParameters = true;
                            }
                        } catch (Exception e) {
                            Scope.getCurrentScope().getLog(getClass()).fine(String.format("Failed to find matching parameter for system rule: %s parameter: %s", systemRule.getShortName(), systemParameter.getParameter()));
                        }
                    }
                }
            }
        }

        return didAddMissingParameters;
    }

    @SneakyThrows
    private void updatePropertiesFile(String appendText) {
        // Without a configured defaults file there is nowhere to persist the choice, so the method
        // returns without writing.
        String propertiesFile = LiquibaseCommandLineConfiguration.DEFAULTS_FILE.getCurrentConfiguredValue().getValue();
        File f = null;

        if (propertiesFile != null) {
            f = new File(propertiesFile);
        }

        if (f == null) {
            return;
        }

        String fileEncoding = GlobalConfiguration.OUTPUT_FILE_ENCODING.getCurrentValue();

        // Opening in rw mode creates the file if it is missing, and seeking to its length appends
        // after the last byte. The leading newline in the text keeps the property on its own line.
        // The bytes use the configured output file encoding.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(f.length());
            raf.write(appendText.getBytes(fileEncoding));
        }
    }

    /**
     * Returns true only when every system rule has a configured rule with the same id and, if that
     * rule is a DynamicRule, every system parameter name is present in it. Non-dynamic rules count
     * as current once found, and an empty system rule list counts as up to date. Unlike
     * addMissingParameters, this check does not consult shouldPrompt.
     */
    private boolean upToDate(List<AbstractLiquibaseRule> systemRules, List<AbstractConfigurableRule> configuredRules) {
        return systemRules.stream().allMatch((systemRule) -> {
            Optional<AbstractConfigurableRule> configuredRule = CheckSettingsConfig.findRuleById(configuredRules, systemRule.getId());
            if (configuredRule.isPresent()) {
                AbstractConfigurableRule configuredRuleAsAbstract = configuredRule.get();
                if (configuredRuleAsAbstract instanceof DynamicRule) {
                    return systemRule.getParameters().stream().allMatch((systemRuleParameter) -> {
                        if (((DynamicRule) configuredRuleAsAbstract).getParameter(systemRuleParameter.getParameter()) != null) {
                            return true;
                        } else {
                            return false;
                        }
                    });
                } else {
                    return true;
                }
            } else {
                return false;
            }
        });
    }

    /**
     * Finds the first free numbered backup name next to the settings file. For
     * liquibase.checks-settings.conf it tries liquibase.checks-settings.conf.backup.01, then .02
     * and so on, and returns the first name that does not exist. If .01 and .02 exist, it returns
     * .03.
     */
    private static File calcBackupFile(File existingFile) {
        int latestFileVersion = 1;
        File newBackupFile;

        Matcher matcher = Pattern.compile("(.*).backup.([0-9])+$").matcher(existingFile.getName());
        if (matcher.matches()) {
            latestFileVersion = Integer.parseInt(matcher.group(2));
            int newFileVersion = latestFileVersion + 1;
            newBackupFile = new File(existingFile.getParentFile(), existingFile.getName().replaceAll("backup\\." + newVersion(latestFileVersion), "backup." + newVersion(newFileVersion)));
            latestFileVersion = newFileVersion;
        } else {
            newBackupFile = new File(existingFile.getParentFile(), existingFile.getName() + ".backup." + newVersion(1));
        }
        boolean exists = true;
        // Each probe appends the next number to the original file name, so the loop ends on a name
        // that did not exist when checked.
        while (exists) {
            exists = newBackupFile.exists();

            if (exists) {
                latestFileVersion = latestFileVersion + 1;
                newBackupFile = new File(existingFile.getParentFile(), existingFile.getName() + ".backup." + newVersion(latestFileVersion));
            }
        }

        return newBackupFile;
    }

    /**
     * Pads to two digits so backup names sort in order up to 99: 3 becomes 03 and 12 stays 12.
     * From 100 the width grows to three digits.
     */
    private static String newVersion(int version) {
        if (version < 10) {
            return "0" + version;
        } else {
            return Integer.toString(version);
        }
    }

    /**
     * With this constructor autoUpdate stays null, so read prompts whenever the file is out of
     * date, and the filename is always the default.
     */
    public CheckSettingsConfigHelper(FileAccessor fileAccessor) {
        this.fileAccessor = fileAccessor;
        this.checkSettingsFilename = LIQUIBASE_CHECKS_SETTINGS_CONF;
    }

    /**
     * Orders the config's rules by the given system rules and moves the config rules that match none of them
     * to the unrecognized rules
     */
    private void sortRulesByPriority(List<AbstractLiquibaseRule> systemRules, CheckSettingsConfig config) {
        // Rules are collected in system rule order, so the result follows the order of the system
        // list. A null system list leaves this empty and makes every configured rule unrecognized.
        final List<AbstractConfigurableRule> executableRules = new ArrayList<>(config.getRules().size());

        if (systemRules != null) {
            for (AbstractLiquibaseRule systemRule : systemRules) {
                executableRules.addAll(config.getExecutableRulesByRuleId(systemRule.getId()));
            }
        }

        // The filter uses equals through contains. It must run before setRules replaces the list
        // it streams over.
        config.setUnrecognizedRules(config.getRules().stream()
                .filter(rule -> !executableRules.contains(rule))
                .collect(Collectors.toList()));

        config.setRules(executableRules);
    }

    /**
     * Only rules whose id is absent from the config get a new entry built from the system rule.
     * List.add returns true, so the flag becomes true once anything is appended. A null system
     * list adds nothing.
     */
    private boolean addMissingRules(List<AbstractLiquibaseRule> systemRules, CheckSettingsConfig config) {
        boolean anyRulesAdded = false;
        if (systemRules != null) {
            for (AbstractLiquibaseRule systemRule : systemRules) {
                if (config.getRuleById(systemRule.getId()) == null) {
                    anyRulesAdded = config.getRules().add(AbstractConfigurableRule.fromRuleImplementation(systemRule));
                }
            }
        }

        return anyRulesAdded;
    }

    public void write(CheckSettingsConfig checkSettingsConfig) {
        // The whole config is serialized, not just the changes, and the text goes to the accessor
        // under the configured filename.
        String fileContents = yaml.dump(checkSettingsConfig);

        this.fileAccessor.writeFileContents(this.checkSettingsFilename, fileContents);
    }
}
