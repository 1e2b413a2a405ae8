package com.dradedex.liquibase.ext.checks.config.model;

import com.dradedex.liquibase.ext.rules.api.SeverityEnum;

import java.util.UUID;

/**
 * A check without parameters: only whether it is enabled and its severity can be configured.
 */
public class BasicRule extends AbstractConfigurableRule {

    public BasicRule() {
    }

    public BasicRule(boolean enabled, SeverityEnum severity, UUID id, String shortName) {
        super(enabled, severity, id, shortName);
    }

    @Override
    public boolean isConfigurable() {
        return false;
    }
}
