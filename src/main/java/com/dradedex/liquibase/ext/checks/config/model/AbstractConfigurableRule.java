package com.dradedex.liquibase.ext.checks.config.model;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * A check as the checks settings file configures it. Ids are kept as text, so that the file reads
 * back; the UUID getters have no setters and are not written.
 */
public abstract class AbstractConfigurableRule {
    private String uuid;
    private String shortName;
    private boolean enabled;
    private SeverityEnum severity = SeverityEnum.INFO;

    protected AbstractConfigurableRule() {
    }

    protected AbstractConfigurableRule(boolean enabled, SeverityEnum severity, UUID id, String shortName) {
        this.enabled = enabled;
        this.severity = severity;
        this.uuid = id.toString();
        this.shortName = shortName;
    }

    public static AbstractConfigurableRule fromRuleImplementation(AbstractLiquibaseRule rule) {
        if (!rule.isConfigurable()) {
            return new BasicRule(true, rule.getSeverity(), rule.getId(), rule.getShortName());
        }
        List<DynamicRuleParameter> parameters = rule.getParameters().stream()
                .map(parameter -> new DynamicRuleParameter(parameter.getParameter(), parameter.getDefaultValue()))
                .collect(Collectors.toList());
        return new DynamicRule(rule.hasDefaultParameterValues(), rule.getSeverity(), rule.getId(), rule.getShortName(),
                rule.getName(), rule.getDescription(), null, parameters);
    }

    public abstract boolean isConfigurable();

    /**
     * The id of the check this one was copied from, or null when it is not a copy.
     */
    public UUID getParentRuleId() {
        return null;
    }

    /**
     * The system check whose logic this configured check runs: its parent for a copy, else the
     * check with its own id.
     */
    public Optional<AbstractLiquibaseRule> findParentRule(List<AbstractLiquibaseRule> allRules) {
        UUID parentId = getParentRuleId() != null ? getParentRuleId() : getId();
        return allRules.stream().filter(rule -> rule.getId().equals(parentId)).findFirst();
    }

    public UUID getId() {
        return UUID.fromString(uuid);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SeverityEnum getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityEnum severity) {
        this.severity = severity;
    }
}
