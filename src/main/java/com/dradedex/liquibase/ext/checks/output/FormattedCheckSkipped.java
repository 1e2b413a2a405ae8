package com.dradedex.liquibase.ext.checks.output;

/**
 * A check that was skipped on a changeset, in the JSON report.
 */
public class FormattedCheckSkipped {
    public String checkName;
    public String checkShortName;
}
