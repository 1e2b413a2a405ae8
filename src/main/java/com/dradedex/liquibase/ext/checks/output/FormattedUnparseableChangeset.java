package com.dradedex.liquibase.ext.checks.output;

import java.util.ArrayList;
import java.util.List;

/**
 * A changeset on which checks failed to run, in the JSON report.
 */
public class FormattedUnparseableChangeset {
    public String changesetId;
    public List<FormattedCheckSkipped> skipped = new ArrayList<>();
}
