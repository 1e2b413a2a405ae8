/*
 * Flags a changeset whose number of changes is above the MAX_CHANGES parameter, which defaults to
 * 1. It reports at most one issue per changeset.
 */
package com.dradedex.liquibase.ext.rules.checks;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;
import com.dradedex.liquibase.ext.rules.core.RuleIteration;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import liquibase.changelog.ChangeSet;

/**
 * Finds a changeset with more changes than MAX_CHANGES, which has a default value.
 */
public class ChangeLimitCheck extends AbstractLiquibaseRule {

    @Override
    public String getName() {
        return "Limit the changes in a changeset";
    }

    @Override
    public String getShortName() {
        return "ChangeLimit";
    }

    @Override
    public String getDescription() {
        return "Flags a changeset with more changes than MAX_CHANGES";
    }

    @Override
    public int getPriority() {
        // compareTo orders checks by this value, so this check sorts after DropTableCheck (1) and
        // before SqlPatternCheck (3).
        return 2;
    }

    @Override
    public List<RuleParameter<?>> getParameters() {
        // The default of 1 means that, unless configured otherwise, any changeset with two or more
        // changes is flagged.
        return Collections.singletonList(new RuleParameter<>(RuleParameterEnum.MAX_CHANGES, Integer.class, 1));
    }

    @Override
    public List<RuleIteration> check(ChangeSet changeSet, Map<RuleParameterEnum, Object> parameters) {
        // Casting to Number accepts any numeric type the configured value arrives as, and intValue
        // truncates it to an int.
        int maxChanges = ((Number) parameters.get(RuleParameterEnum.MAX_CHANGES)).intValue();
        int changes = changeSet.getChanges().size();
        // The limit itself passes. With a limit of 3, three changes give no issue, and four give
        // one issue reading "The changeset has 4 changes, more than the 3 allowed."
        if (changes <= maxChanges) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new RuleIteration("The changeset has " + changes + " changes, more than the " + maxChanges + " allowed."));
    }
}
