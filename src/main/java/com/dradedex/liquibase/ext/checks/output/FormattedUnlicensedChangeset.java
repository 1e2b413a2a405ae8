package com.dradedex.liquibase.ext.checks.output;

import java.util.ArrayList;
import java.util.List;

/**
 * A changeset on which checks were skipped for the community limit, in the JSON report.
 */
public class FormattedUnlicensedChangeset {
    public String changesetId;
    public List<FormattedCheckSkipped> skipped = new ArrayList<>();
}
