package com.dradedex.liquibase.ext.rules.core;

import java.util.Arrays;
import java.util.List;

/**
 * One issue that a check found, with its messages.
 */
public class RuleIteration {
    private final List<String> messages;

    public RuleIteration(String... messages) {
        this.messages = Arrays.asList(messages);
    }

    public List<String> getMessages() {
        return messages;
    }
}
