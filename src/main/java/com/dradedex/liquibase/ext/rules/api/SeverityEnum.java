package com.dradedex.liquibase.ext.rules.api;

/**
 * The severity of a check. Its value orders the severities and is also the return code of a
 * check run that finds an issue of that severity.
 */
public enum SeverityEnum {
    INFO(0), MINOR(1), MAJOR(2), CRITICAL(3), BLOCKER(4);

    private final int value;

    SeverityEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getExitValue() {
        return value;
    }
}
