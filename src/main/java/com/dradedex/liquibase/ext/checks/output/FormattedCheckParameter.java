package com.dradedex.liquibase.ext.checks.output;

/**
 * The parameter values of an executed check, in the JSON report: one field for each parameter, named as the parameter without its underscores.
 */
public class FormattedCheckParameter {
    public Object maxChanges;
    public Object searchString;
}
