package com.dradedex.liquibase.ext.checks.output;

import java.util.ArrayList;
import java.util.List;

/**
 * A check that ran, in the JSON report.
 */
public class FormattedCheckExecuted {
    public String checkName;
    public String checkShortName;
    public String description;
    public String severity;
    public boolean enabled;
    public List<FormattedCheckParameter> customizations = new ArrayList<>();
}
