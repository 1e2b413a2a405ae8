package com.dradedex.liquibase.ext.checks.output;

/**
 * A changeset that the checks ran against, in the JSON report.
 */
public class FormattedChangesetValidated {
    public String author;
    public String id;
    public String filepath;
}
