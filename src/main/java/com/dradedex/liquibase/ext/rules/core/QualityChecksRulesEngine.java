/*
 * For each configured check in list order, finds its system check among the given rules, then
 * drops it if there is none or if it is disabled. Without a valid Pro license, it skips it once
 * the community limit is reached. A check that runs gets a parameter map built from its
 * DynamicRule, and its result is recorded, or its name when it throws. The four lists are instance
 * state filled by fire and never cleared. A second fire on the same engine appends to them, and
 * checks executed earlier count toward the limit.
 */
package com.dradedex.liquibase.ext.rules.core;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.checks.config.model.AbstractConfigurableRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRule;
import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;
import com.dradedex.liquibase.ext.rules.api.FactEnum;
import com.dradedex.liquibase.ext.rules.api.Facts;
import com.dradedex.liquibase.ext.rules.api.Rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.license.LicenseServiceUtils;

/**
 * Runs the enabled configured checks, in their order, against the changeset fact. Each runs the
 * logic of its system check with its own parameters; without a valid Pro license only the first
 * five run and the others are skipped.
 */
public class QualityChecksRulesEngine {
    /**
     * The count covers every check added to executedRules, including checks that later threw.
     */
    public static final int COMMUNITY_CHECK_LIMIT = 5;

    private final List<AbstractConfigurableRule> configurableRules;
    private final List<RuleCombination> executedRules = new ArrayList<>();
    private final List<RuleCombination> skippedRules = new ArrayList<>();
    private final List<LiquibaseRuleResult> results = new ArrayList<>();
    private final List<String> skippedBecauseOfExceptionRuleNames = new ArrayList<>();

    public QualityChecksRulesEngine(List<AbstractConfigurableRule> configurableRules) {
        this.configurableRules = configurableRules;
    }

    public void fire(Rules rules, Facts facts) {
        // The changeset is looked up under the enum constant's name. The value is null if the
        // caller put nothing under that key.
        ChangeSet changeSet = facts.get(FactEnum.CHANGESET.toString());
        // The license is checked once per fire, not once per check.
        boolean licensed = LicenseServiceUtils.isProLicenseValid();
        List<AbstractLiquibaseRule> systemRules = new ArrayList<>();
        // Copied into a list because findParentRule takes a List.
        rules.forEach(systemRules::add);
        for (AbstractConfigurableRule configurableRule : configurableRules) {
            AbstractLiquibaseRule rule = configurableRule.findParentRule(systemRules).orElse(null);
            // Unmatched or disabled checks are not recorded in any list and do not count toward
            // the limit.
            if (rule == null || !configurableRule.isEnabled()) {
                continue;
            }
            RuleCombination combination = new RuleCombination(rule, configurableRule);
            // Unlicensed, with seven enabled and matched checks, the first five run and the sixth
            // and seventh go to skippedRules.
            if (!licensed && executedRules.size() >= COMMUNITY_CHECK_LIMIT) {
                skippedRules.add(combination);
                continue;
            }
            executedRules.add(combination);
            // A configured check that is not a DynamicRule runs with an empty parameter map, and
            // its result carries a null dynamic rule.
            DynamicRule dynamicRule = configurableRule instanceof DynamicRule ? (DynamicRule) configurableRule : null;
            Map<RuleParameterEnum, Object> parameters = new HashMap<>();
            if (dynamicRule != null) {
                for (DynamicRuleParameter parameter : dynamicRule.getParameters()) {
                    // Keyed by enum, so if two parameters map to the same enum, the later one
                    // wins.
                    parameters.put(parameter.getParameterAsEnum(), parameter.getValue());
                }
            }
            // On an exception, the check stays in executedRules but adds no result. The failure is
            // logged only at fine level, with its short name recorded instead.
            try {
                results.add(new LiquibaseRuleResult(rule, dynamicRule, rule.check(changeSet, parameters)));
            } catch (Exception e) {
                Scope.getCurrentScope().getLog(getClass()).fine("Check " + configurableRule.getShortName() + " failed on changeset " + changeSet, e);
                skippedBecauseOfExceptionRuleNames.add(configurableRule.getShortName());
            }
        }
    }

    public List<RuleCombination> getExecutedRules() {
        return executedRules;
    }

    public List<RuleCombination> getSkippedRules() {
        return skippedRules;
    }

    public List<LiquibaseRuleResult> getResults() {
        return results;
    }

    public List<String> getSkippedBecauseOfExceptionRuleNames() {
        return skippedBecauseOfExceptionRuleNames;
    }

    /**
     * A system check together with the configured check that runs its logic.
     */
    public static class RuleCombination {
        /**
         * The system check whose logic runs and whose getName and getSeverity describe it.
         */
        public final AbstractLiquibaseRule rule;
        /**
         * The configured copy that supplies enabled state and parameters.
         */
        public final AbstractConfigurableRule configurableRule;

        public RuleCombination(AbstractLiquibaseRule rule, AbstractConfigurableRule configurableRule) {
            this.rule = rule;
            this.configurableRule = configurableRule;
        }
    }
}
