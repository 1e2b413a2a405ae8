/*
 * A configurable check whose kept state is plain text and lists (name, description, the parent's
 * uuid as a string, and parameter values), so that a bean loader can read it back through the
 * no-argument constructor and setters. The parent id becomes a UUID only in getParentRuleId, and
 * isCopy depends only on whether that text is set. Parameters are stored by name and looked up by
 * enum.
 */
package com.dradedex.liquibase.ext.checks.config.model;

import com.dradedex.liquibase.ext.checks.config.cli.RuleParameterEnum;
import com.dradedex.liquibase.ext.rules.api.SeverityEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * A check with parameters: a system check as customized, or a copy of one under its own short
 * name, which keeps the id of the check it was copied from.
 */
public class DynamicRule extends AbstractConfigurableRule {
    private String name;
    private String description;
    private String parentUuid;
    private List<DynamicRuleParameter> parameters = new ArrayList<>();

    public DynamicRule() {
    }

    public DynamicRule(boolean enabled, SeverityEnum severity, UUID id, String shortName, String name, String description,
                       UUID parentRuleId, List<DynamicRuleParameter> parameters) {
        super(enabled, severity, id, shortName);
        this.name = name;
        this.description = description;
        // A null parent id is stored as null, which makes isCopy false and getParentRuleId return
        // null.
        this.parentUuid = parentRuleId != null ? parentRuleId.toString() : null;
        // The caller's list is kept, not copied, and must not be null, because getParameter and
        // prettyPrintParameters stream it without a check.
        this.parameters = parameters;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    public boolean isCopy() {
        return parentUuid != null;
    }

    @Override
    public UUID getParentRuleId() {
        // Parsed on every call; malformed text throws IllegalArgumentException.
        return parentUuid != null ? UUID.fromString(parentUuid) : null;
    }

    public DynamicRuleParameter getParameter(RuleParameterEnum parameter) {
        // getParameterAsEnum uses valueOf, so a stored name that is no enum constant throws here
        // instead of being skipped. The first match wins.
        return parameters.stream().filter(p -> p.getParameterAsEnum() == parameter).findFirst().orElse(null);
    }

    public String prettyPrintParameters() {
        if (parameters.isEmpty()) {
            return "<None>";
        }
        // Example: MAX_CHANGES set to 5 and SEARCH_STRING with no value print as "MAX_CHANGES = 5"
        // and "SEARCH_STRING = <None>" on separate lines.
        return parameters.stream()
                .map(p -> p.getParameter() + " = " + (p.getValue() == null ? "<None>" : p.getValue()))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(String parentUuid) {
        this.parentUuid = parentUuid;
    }

    public List<DynamicRuleParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<DynamicRuleParameter> parameters) {
        this.parameters = parameters;
    }
}
