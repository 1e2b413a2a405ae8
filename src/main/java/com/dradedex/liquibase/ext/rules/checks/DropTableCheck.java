/*
 * Flags each dropTable change in a changeset, in change order, with one issue per dropped table. A
 * changeset without drops yields an empty list, so the check succeeds.
 */
package com.dradedex.liquibase.ext.rules.checks;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;
import com.dradedex.liquibase.ext.rules.core.RuleIteration;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import liquibase.change.core.DropTableChange;
import liquibase.changelog.ChangeSet;

/**
 * Finds each table that a changeset drops. It has no parameters.
 */
public class DropTableCheck extends AbstractLiquibaseRule {

    @Override
    public String getName() {
        return "Warn when a table is dropped";
    }

    @Override
    public String getShortName() {
        return "DropTableWarn";
    }

    @Override
    public String getDescription() {
        return "Flags each dropTable change, since the table's data is lost with it";
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * The parameters map is ignored, since the check defines none.
     */
    @Override
    public List<RuleIteration> check(ChangeSet changeSet, Map<RuleParameterEnum, Object> parameters) {
        // Two DropTableChange entries give two iterations, each naming its table. Changes of any
        // other type are filtered out.
        return changeSet.getChanges().stream()
                .filter(change -> change instanceof DropTableChange)
                .map(change -> new RuleIteration("Table '" + ((DropTableChange) change).getTableName() + "' is dropped."))
                .collect(Collectors.toList());
    }
}
