/*
 * Pairs a parameter name with its value. The name is kept as text so it reads back as written, and
 * it becomes an enum only on request. The value is untyped; for example, it holds an Integer for a
 * count or a String for search text.
 */
package com.dradedex.liquibase.ext.checks.config.model;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;

/**
 * The value that a configured check gives one of its parameters.
 */
public class DynamicRuleParameter {
    private String parameter;
    private Object value;

    public DynamicRuleParameter() {
    }

    public DynamicRuleParameter(RuleParameterEnum parameter, Object value) {
        this.parameter = parameter.name();
        this.value = value;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public RuleParameterEnum getParameterAsEnum() {
        // valueOf matches exact case only. Other text throws IllegalArgumentException, and a null
        // name throws NullPointerException.
        return RuleParameterEnum.valueOf(parameter);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
