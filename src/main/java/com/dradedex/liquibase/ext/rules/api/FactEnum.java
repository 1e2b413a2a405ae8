/*
 * Names the facts a check reads. The engine uses CHANGESET's name as the key of the changeset.
 */
package com.dradedex.liquibase.ext.rules.api;

public enum FactEnum {
    CHANGESET
}
