package com.dradedex.liquibase.ext.rules.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The named facts that the checks look at, such as the changeset under check.
 */
public class Facts {
    private final Map<String, Object> facts = new HashMap<>();

    public void put(String name, Object fact) {
        facts.put(name, fact);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        return (T) facts.get(name);
    }
}
