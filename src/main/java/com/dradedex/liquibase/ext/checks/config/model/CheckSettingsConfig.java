/*
 * Holds the list of configured checks and a separate list of unrecognized ones, and offers lookups
 * over the first list. It is built either from the system checks, one configured check per system
 * check, or by SnakeYAML loading the settings text into this bean through its no-argument
 * constructor and setters. Most lookups return the first match or null; the customizable-check
 * lookup raises a command error instead. The warning methods turn the unrecognized list into a
 * message for the user, though nothing here fills that list.
 */
package com.dradedex.liquibase.ext.checks.config.model;

import com.dradedex.liquibase.ext.checks.config.FileAccessorDTO;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.exception.CommandExecutionException;
import lombok.SneakyThrows;

import org.yaml.snakeyaml.Yaml;

/**
 * The checks settings: every configured check, copies included. The checks that match no check
 * of the system are set aside as unrecognized; they have no getter, so they are not written.
 */
public class CheckSettingsConfig {
    private List<AbstractConfigurableRule> rules = new ArrayList<>();
    private List<AbstractConfigurableRule> unrecognizedRules = new ArrayList<>();

    public static CheckSettingsConfig generateDefaultConfigFromRules(List<AbstractLiquibaseRule> systemRules) {
        CheckSettingsConfig config = new CheckSettingsConfig();
        // Each system check becomes a BasicRule or a DynamicRule, depending on whether it is
        // configurable, in the same order as the input.
        systemRules.forEach(rule -> config.rules.add(AbstractConfigurableRule.fromRuleImplementation(rule)));
        return config;
    }

    public static CheckSettingsConfig fromFileAccessorDTO(FileAccessorDTO fileAccessorDTO) {
        // Parses contents as YAML, so any version header must already be stripped, as
        // ChecksFileAccessor does.
        return new Yaml().loadAs(fileAccessorDTO.contents, CheckSettingsConfig.class);
    }

    public static Optional<AbstractConfigurableRule> findRuleById(List<AbstractConfigurableRule> rules, UUID id) {
        // getId parses each rule's stored uuid text, so a rule with a null or malformed uuid
        // throws here.
        return rules.stream().filter(rule -> rule.getId().equals(id)).findFirst();
    }

    public AbstractConfigurableRule getRuleById(UUID id) {
        return findRuleById(rules, id).orElse(null);
    }

    /**
     * The configured check with this id and the copies made from it.
     */
    public List<AbstractConfigurableRule> getExecutableRulesByRuleId(UUID id) {
        // Matching on the parent id brings in copies. For example, with a check of id A and a copy
        // whose parentUuid is A, both are returned in list order.
        return rules.stream()
                .filter(rule -> rule.getId().equals(id) || id.equals(rule.getParentRuleId()))
                .collect(Collectors.toList());
    }

    public AbstractConfigurableRule getRuleByShortName(String shortName) {
        // Case is ignored, so "abc" and "ABC" find the same rule. With duplicate short names, the
        // first in list order wins.
        return rules.stream().filter(rule -> rule.getShortName().equalsIgnoreCase(shortName)).findFirst().orElse(null);
    }

    public DynamicRule getDynamicRuleByShortName(String shortName) {
        AbstractConfigurableRule rule = getRuleByShortName(shortName);
        // Returns null both for an unknown name and for a check without parameters, so callers
        // can't tell the two apart.
        return rule instanceof DynamicRule ? (DynamicRule) rule : null;
    }

    /**
     * The check with this short name when it can be customized; the message addition tells why a
     * check that can't be customized is refused.
     */
    @SneakyThrows
    public DynamicRule getDynamicConfigurableRuleByShortName(String shortName, String messageAddition) {
        AbstractConfigurableRule rule = getRuleByShortName(shortName);
        if (rule == null) {
            // @SneakyThrows lets this checked exception escape without a throws clause. The
            // existence test comes first, so an unknown name gets this message rather than the
            // messageAddition one.
            throw new CommandExecutionException("\n\nCheck '" + shortName + "' does not exist.  Run 'liquibase checks show' to see a list of available checks.");
        }
        if (!(rule instanceof DynamicRule)) {
            throw new CommandExecutionException("\n\nCheck '" + shortName + "' " + messageAddition);
        }
        return (DynamicRule) rule;
    }

    public String getUnrecognizedRulesWarningMessage() {
        // Returning an empty string, not null, lets outputWarningMessage stay silent with an
        // isEmpty test.
        if (unrecognizedRules.isEmpty()) {
            return "";
        }
        // Example: unrecognized short names X and Y give ...'X', 'Y'' between two line separators.
        return System.lineSeparator() + "WARNING: These checks in the checks settings file match no available check and were not run: '"
                + unrecognizedRules.stream().map(AbstractConfigurableRule::getShortName).collect(Collectors.joining("', '"))
                + "'" + System.lineSeparator();
    }

    public void outputWarningMessage() {
        String message = getUnrecognizedRulesWarningMessage();
        if (!message.isEmpty()) {
            Scope.getCurrentScope().getUI().sendMessage(message);
        }
    }

    public List<AbstractConfigurableRule> getRules() {
        return rules;
    }

    public void setRules(List<AbstractConfigurableRule> rules) {
        this.rules = rules;
    }

    /**
     * Named without the get prefix, so bean tools see the list as write-only through
     * setUnrecognizedRules.
     */
    public List<AbstractConfigurableRule> accessUnrecognizedRules() {
        return unrecognizedRules;
    }

    public void setUnrecognizedRules(List<AbstractConfigurableRule> unrecognizedRules) {
        this.unrecognizedRules = unrecognizedRules;
    }
}
