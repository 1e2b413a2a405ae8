/*
 * Holds, immutably, everything needed to create one synonym: where the target object lives and
 * what kind it is, where the synonym goes, whether it is private and whether an existing one is
 * replaced. Every field is set once in the constructor and read only through getters, so a SQL
 * generator can render the statement from this data alone. isPrivate and replaceIfExists are boxed
 * Booleans and may be null.
 */
package com.dradedex.liquibase.ext.appdba.synonym.change;

import liquibase.statement.AbstractSqlStatement;

/**
 * Creates a synonym for an object. A synonym that is not private is public and has no schema.
 */
public class CreateSynonymStatement extends AbstractSqlStatement {
    private final String objectCatalogName;
    private final String objectSchemaName;
    private final String objectName;
    private final String objectType;
    /**
     * The synonym's own catalog and schema. By the class rule, these apply only when the synonym
     * is private.
     */
    private final String synonymCatalogName;
    private final String synonymSchemaName;
    private final String synonymName;
    private final Boolean isPrivate;
    private final Boolean replaceIfExists;

    public CreateSynonymStatement(String objectCatalogName, String objectSchemaName, String objectName, String objectType,
                                  String synonymCatalogName, String synonymSchemaName, String synonymName,
                                  Boolean isPrivate, Boolean replaceIfExists) {
        this.objectCatalogName = objectCatalogName;
        this.objectSchemaName = objectSchemaName;
        this.objectName = objectName;
        this.objectType = objectType;
        this.synonymCatalogName = synonymCatalogName;
        this.synonymSchemaName = synonymSchemaName;
        this.synonymName = synonymName;
        this.isPrivate = isPrivate;
        this.replaceIfExists = replaceIfExists;
    }

    public String getObjectCatalogName() {
        return objectCatalogName;
    }

    public String getObjectSchemaName() {
        return objectSchemaName;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectType() {
        return objectType;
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

    /**
     * The boxed value is returned as given, so null passes through; unboxing it in a condition
     * throws NullPointerException.
     */
    public Boolean isPrivate() {
        return isPrivate;
    }

    public Boolean getReplaceIfExists() {
        return replaceIfExists;
    }
}
