/*
 * Collects the whole report of one checks run as public fields for the serializer to dump. Beside
 * most lists sits a count field that is set separately, and nothing here keeps it equal to the
 * list's size. unrecognizedChecks has no count field.
 */
package com.dradedex.liquibase.ext.checks.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON report of a checks run.
 */
public class FormattedChecksResultModel {
    public String username;
    public String productVersion;
    public boolean hasProLicense;
    public String integration;
    public String changelogFilePath;
    public String executionDate;
    public int changesetsValidatedCount;
    public List<FormattedChangesetValidated> changesetsValidated = new ArrayList<>();
    public int unparseableChangesetsCount;
    public List<FormattedUnparseableChangeset> unparseableChangesets = new ArrayList<>();
    public int unlicensedChangesetsCount;
    public List<FormattedUnlicensedChangeset> unlicensedChangesets = new ArrayList<>();
    public int executedChecksCount;
    public List<FormattedCheckExecuted> executedChecks = new ArrayList<>();
    public int issueCount;
    public List<FormattedChecksIssue> issues = new ArrayList<>();
    public List<FormattedCheckUnrecognized> unrecognizedChecks = new ArrayList<>();
    public int returnCode;
}
