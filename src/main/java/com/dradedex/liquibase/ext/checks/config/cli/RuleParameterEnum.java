package com.dradedex.liquibase.ext.checks.config.cli;

/**
 * The names of the parameters that checks take.
 */
public enum RuleParameterEnum {
    MAX_CHANGES,
    SEARCH_STRING
}
