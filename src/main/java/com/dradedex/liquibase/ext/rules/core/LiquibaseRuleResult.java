package com.dradedex.liquibase.ext.rules.core;

import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;

import java.util.List;

/**
 * What one check found in one changeset: it succeeded when it found nothing.
 */
public class LiquibaseRuleResult {
    private final AbstractLiquibaseRule rule;
    private final DynamicRule dynamicRule;
    private final List<RuleIteration> executions;

    public LiquibaseRuleResult(AbstractLiquibaseRule rule, DynamicRule dynamicRule, List<RuleIteration> executions) {
        this.rule = rule;
        this.dynamicRule = dynamicRule;
        this.executions = executions;
    }

    public AbstractLiquibaseRule getRule() {
        return rule;
    }

    /**
     * The configured check with parameters that ran, or null for a check without parameters.
     */
    public DynamicRule getDynamicRule() {
        return dynamicRule;
    }

    public boolean hasRuleSucceeded() {
        return executions.isEmpty();
    }

    public List<RuleIteration> getExecutions() {
        return executions;
    }
}
