/*
 * Bundles the four lists that describe the checks on one changeset. The constructor stores the
 * given list references without copying them.
 */
package com.dradedex.liquibase.ext.rules.core;

import com.dradedex.liquibase.ext.rules.core.QualityChecksRulesEngine.RuleCombination;

import java.util.List;

/**
 * The outcome of the checks on one changeset.
 */
public class LiquibaseChangeSetCheckResult {
    /**
     * One entry per check that ran to completion, whether it found issues or not.
     */
    private final List<LiquibaseRuleResult> ruleResults;
    /**
     * Short names of checks whose check call threw, so they have no entry in ruleResults.
     */
    private final List<String> skippedBecauseOfExceptionRuleNames;
    /**
     * Names of the checks that ran, kept as plain strings, unlike the engine's RuleCombination
     * list.
     */
    private final List<String> executedRuleNames;
    /**
     * Pairs not run because the community limit was reached without a valid Pro license.
     */
    private final List<RuleCombination> skippedBecauseOfLicenceRules;

    public LiquibaseChangeSetCheckResult(List<LiquibaseRuleResult> ruleResults, List<String> skippedBecauseOfExceptionRuleNames,
                                         List<String> executedRuleNames, List<RuleCombination> skippedBecauseOfLicenceRules) {
        this.ruleResults = ruleResults;
        this.skippedBecauseOfExceptionRuleNames = skippedBecauseOfExceptionRuleNames;
        this.executedRuleNames = executedRuleNames;
        this.skippedBecauseOfLicenceRules = skippedBecauseOfLicenceRules;
    }

    public List<LiquibaseRuleResult> getRuleResults() {
        return ruleResults;
    }

    public List<String> getSkippedBecauseOfExceptionRuleNames() {
        return skippedBecauseOfExceptionRuleNames;
    }

    public List<String> getExecutedRuleNames() {
        return executedRuleNames;
    }

    public List<RuleCombination> getSkippedBecauseOfLicenceRules() {
        return skippedBecauseOfLicenceRules;
    }
}
