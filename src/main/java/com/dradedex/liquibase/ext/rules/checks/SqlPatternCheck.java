/*
 * Searches the SQL of each SQL-type change in a changeset for SEARCH_STRING and reports one issue
 * per matching change. The pattern is compiled per call from the configured value.
 */
package com.dradedex.liquibase.ext.rules.checks;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameter;
import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;
import com.dradedex.liquibase.ext.rules.core.RuleIteration;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import liquibase.change.AbstractSQLChange;
import liquibase.changelog.ChangeSet;

/**
 * Finds the SQL of a changeset that matches SEARCH_STRING, a regular expression matched ignoring
 * case. The parameter has no default, so the check runs only as a copy that sets it.
 */
public class SqlPatternCheck extends AbstractLiquibaseRule {

    @Override
    public String getName() {
        return "Search the changeset SQL for a pattern";
    }

    @Override
    public String getShortName() {
        return "SqlPattern";
    }

    @Override
    public String getDescription() {
        return "Flags each SQL change whose SQL matches SEARCH_STRING";
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public List<RuleParameter<?>> getParameters() {
        // The null default makes hasDefaultParameterValues return false for this check.
        return Collections.singletonList(new RuleParameter<>(RuleParameterEnum.SEARCH_STRING, String.class, null));
    }

    @Override
    public List<RuleIteration> check(ChangeSet changeSet, Map<RuleParameterEnum, Object> parameters) {
        String searchString = (String) parameters.get(RuleParameterEnum.SEARCH_STRING);
        // CASE_INSENSITIVE lets "drop" match "DROP TABLE t". If compiling throws, for example on
        // an invalid expression, the engine catches the exception and records the check as skipped
        // because of an exception.
        Pattern pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
        // Only changes extending AbstractSQLChange are searched, and a null SQL is passed over.
        // find() matches anywhere in the text, not the whole string. Every matching change gets
        // the same message, which quotes the search string rather than the SQL.
        return changeSet.getChanges().stream()
                .filter(change -> change instanceof AbstractSQLChange)
                .map(change -> ((AbstractSQLChange) change).getSql())
                .filter(sql -> sql != null && pattern.matcher(sql).find())
                .map(sql -> new RuleIteration("The SQL matches '" + searchString + "'."))
                .collect(Collectors.toList());
    }
}
