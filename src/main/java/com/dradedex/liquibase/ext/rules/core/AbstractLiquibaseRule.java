package com.dradedex.liquibase.ext.rules.core;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import liquibase.changelog.ChangeSet;

/**
 * A quality check. The checks are found through the service locator and ordered by priority; the
 * id of each is derived from its class, so that the settings file keeps matching it.
 */
public abstract class AbstractLiquibaseRule implements Comparable<AbstractLiquibaseRule> {
    private SeverityEnum severity = SeverityEnum.INFO;

    public UUID getId() {
        return UUID.nameUUIDFromBytes(getClass().getName().getBytes(StandardCharsets.UTF_8));
    }

    public abstract String getName();

    public abstract String getShortName();

    public abstract String getDescription();

    public abstract int getPriority();

    /**
     * Looks at the changeset with the given parameter values and returns one iteration for each
     * issue found.
     */
    public abstract List<RuleIteration> check(ChangeSet changeSet, Map<RuleParameterEnum, Object> parameters) throws Exception;

    public List<RuleParameter<?>> getParameters() {
        return Collections.emptyList();
    }

    public boolean isConfigurable() {
        return !getParameters().isEmpty();
    }

    public boolean hasDefaultParameterValues() {
        return getParameters().stream().allMatch(parameter -> parameter.getDefaultValue() != null);
    }

    public String prettyPrintParameters() {
        return ((DynamicRule) AbstractConfigurableRule.fromRuleImplementation(this)).prettyPrintParameters();
    }

    public SeverityEnum getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityEnum severity) {
        this.severity = severity;
    }

    @Override
    public int compareTo(AbstractLiquibaseRule other) {
        return Integer.compare(getPriority(), other.getPriority());
    }
}
