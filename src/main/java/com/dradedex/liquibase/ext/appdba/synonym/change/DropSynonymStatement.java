/*
 * Carries, immutably, the name and placement of one synonym to drop, whether it is private, and an
 * object type, all set once in the constructor and exposed through getters. Unlike the create
 * statement, it names no target object, only the kind of object in objectType.
 */
package com.dradedex.liquibase.ext.appdba.synonym.change;

import liquibase.statement.AbstractSqlStatement;

/**
 * Drops a synonym. A synonym that is not private is public and has no schema.
 */
public class DropSynonymStatement extends AbstractSqlStatement {
    private final String synonymCatalogName;
    private final String synonymSchemaName;
    private final String synonymName;
    /**
     * Boxed, so it may be null; callers that unbox it must check first.
     */
    private final Boolean isPrivate;
    private final String objectType;

    public DropSynonymStatement(String synonymCatalogName, String synonymSchemaName, String synonymName, Boolean isPrivate, String objectType) {
        this.synonymCatalogName = synonymCatalogName;
        this.synonymSchemaName = synonymSchemaName;
        this.synonymName = synonymName;
        this.isPrivate = isPrivate;
        this.objectType = objectType;
    }

    public String getSynonymCatalogName() {
        return synonymCatalogName;
    }

    public String getSynonymSchemaName() {
        return synonymSchemaName;
    }

    public String getSynonymName() {
        return synonymName;
    }

    public Boolean isPrivate() {
        return isPrivate;
    }

    public String getObjectType() {
        return objectType;
    }
}
