package com.dradedex.liquibase.ext.checks.output;

/**
 * An issue that a check found, in the JSON report.
 */
public class FormattedChecksIssue {
    public String changesetAuthor;
    public String changesetId;
    public String changesetFilePath;
    public String checkName;
    public String checkShortName;
    public String checkSeverity;
    public int checkReturnCode;
    public String checkMessage;
}
