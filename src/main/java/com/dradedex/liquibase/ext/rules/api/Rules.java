package com.dradedex.liquibase.ext.rules.api;

import com.dradedex.liquibase.ext.rules.core.AbstractLiquibaseRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The checks known to the system, in which the engine finds the logic of each configured check.
 */
public class Rules implements Iterable<AbstractLiquibaseRule> {
    private final List<AbstractLiquibaseRule> rules = new ArrayList<>();

    public Rules(Object... rules) {
        for (Object rule : rules) {
            this.rules.add((AbstractLiquibaseRule) rule);
        }
    }

    @Override
    public Iterator<AbstractLiquibaseRule> iterator() {
        return rules.iterator();
    }
}
