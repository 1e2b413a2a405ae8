package com.dradedex.liquibase.ext.command.checks;

/**
 * The formats in which checks run writes its report.
 */
public enum CHECKS_RUN_OUTPUT_FORMAT {
    TXT,
    JSON
}
