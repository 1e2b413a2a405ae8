package com.dradedex.liquibase.ext.checks.output;

/**
 * A check of the settings file that matches no available check, in the JSON report.
 */
public class FormattedCheckUnrecognized {
    public String checkShortName;
    public String checkId;
}
