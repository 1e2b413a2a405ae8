/*
 * Turns a create-synonym statement into one SQL string for Oracle, EnterpriseDB, DB2 for LUW, DB2
 * for z/OS or SQL Server. Liquibase uses supports to pick this generator, collects the results of
 * validate and warn, and calls generateSql. generateSql dispatches on the database class to one
 * builder per dialect. Each builder qualifies the synonym name with catalog and schema only when
 * isPrivate is explicitly true, and otherwise writes PUBLIC and an unqualified name. SQL Server
 * has no PUBLIC keyword and may instead wrap the statement in USE switches. validate enforces the
 * same privacy rule, so catalog or schema on a public synonym is reported as an error.
 */
package com.dradedex.liquibase.ext.appdba.synonym.change;

import com.dradedex.liquibase.ext.appdba.synonym.Synonym;

import liquibase.database.Database;
import liquibase.database.core.AbstractDb2Database;
import liquibase.database.core.DB2Database;
import liquibase.database.core.Db2zDatabase;
import liquibase.database.core.EnterpriseDBDatabase;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.exception.Warnings;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;

public class CreateSynonymGenerator extends AbstractSqlGenerator<CreateSynonymStatement> {

    @Override
    public boolean supports(CreateSynonymStatement statement, Database database) {
        // This list of types must stay in step with the dispatch in generateSql. A type accepted
        // here without a branch there throws UnexpectedLiquibaseException at generation time.
        return (database instanceof OracleDatabase || database instanceof AbstractDb2Database
                || database instanceof MSSQLDatabase || database instanceof EnterpriseDBDatabase)
                && super.supports(statement, database);
    }

    @Override
    public ValidationErrors validate(CreateSynonymStatement statement, Database database, SqlGeneratorChain chain) {
        ValidationErrors errors = new ValidationErrors();

        errors.checkRequiredField("objectName", statement.getObjectName());
        errors.checkRequiredField("synonymName", statement.getSynonymName());
        // Only DB2 for LUW needs objectType, because its CREATE ALIAS names the object kind after
        // FOR. The z/OS builder leaves it out.
        if (database instanceof DB2Database) {
            errors.checkRequiredField("objectType", statement.getObjectType());
        }

        // A null isPrivate counts as public, the same default every builder uses. A synonym
        // catalog or schema is therefore rejected unless isPrivate is explicitly true. The rule
        // holds for SQL Server too, so a USE switch there can only come from a private synonym.
        if ((statement.isPrivate() == null || !statement.isPrivate()) &&
                (statement.getSynonymCatalogName() != null || statement.getSynonymSchemaName() != null)) {
            errors.addError("Cannot specify schema name for non-private synonyms");
        }

        return errors;
    }

    @Override
    public Warnings warn(CreateSynonymStatement statement, Database database, SqlGeneratorChain chain) {
        Warnings warnings = super.warn(statement, database, chain);

        // generateSqlForMSSQL ignores replaceIfExists, so this warning is the only effect the flag
        // has on SQL Server.
        if (database instanceof MSSQLDatabase && statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
            warnings.addWarning("Microsoft SQL Server does not support replacing synonyms. " +
                    "To replace a synonym in SQL Server, precede the createSynonym refactoring with a dropSynonym " +
                    "refactoring in your change set.");
        }
        // This fires only for an explicit false. A null isPrivate raises no warning and on SQL
        // Server just yields an unqualified synonym name.
        if (database instanceof MSSQLDatabase && statement.isPrivate() != null && !statement.isPrivate()) {
            warnings.addWarning("MSSQL does not support public synonyms. Creating "+statement.getSynonymName()+" as private");
        }

        return warnings;
    }

    @Override
    public Sql[] generateSql(CreateSynonymStatement statement, Database database, SqlGeneratorChain chain) {

        String sql;
        // EnterpriseDB takes the Oracle-compatible syntax, so both share one builder.
        if (database instanceof OracleDatabase || database instanceof EnterpriseDBDatabase) {
            sql = generateSqlForOracle(statement, database);
        } else if (database instanceof DB2Database) {
            sql = generateSqlForDB2(statement, database);
        } else if(database instanceof Db2zDatabase) {
            sql = generateSqlForDB2Zos(statement, database);
        }
        else if (database instanceof MSSQLDatabase) {
            sql = generateSqlForMSSQL(statement, database);
        } else {
            throw new UnexpectedLiquibaseException("Unexpected database type: " + database.getShortName());
        }

        // The SQL Server text may contain USE lines, yet it still goes out as a single UnparsedSql
        // entry with the newlines inside it.
        return new Sql[] { new UnparsedSql(sql) };
    }

    protected String generateSqlForOracle(CreateSynonymStatement statement, Database database) {
        String fullSynonymName;
        // The public branch drops catalog and schema. validate has already reported those as
        // errors for a public synonym, so nothing valid is lost.
        if (statement.isPrivate() != null && statement.isPrivate()) {
            fullSynonymName = database.escapeObjectName(
                    statement.getSynonymCatalogName(), statement.getSynonymSchemaName(), statement.getSynonymName(),
                    Synonym.class);
        } else {
            fullSynonymName = database.escapeObjectName(statement.getSynonymName(), Synonym.class);
        }

        StringBuilder sql = new StringBuilder("CREATE ");
        if (statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
            sql.append("OR REPLACE ");
        }
        // Example: replaceIfExists true, isPrivate null, synonym S and object APP.T give CREATE OR
        // REPLACE PUBLIC SYNONYM S FOR APP.T, with each name escaped by the database.
        if (statement.isPrivate() == null || !statement.isPrivate()) {
            sql.append("PUBLIC ");
        }

        sql.append("SYNONYM ").append(fullSynonymName)
                .append(" FOR ")
                .append(database.escapeObjectName(statement.getObjectCatalogName(), statement.getObjectSchemaName(),
                        statement.getObjectName(), DatabaseObject.class));

        return sql.toString();
    }

    protected String generateSqlForMSSQL(CreateSynonymStatement statement, Database database) {

        String synonymName;
        if (statement.isPrivate() != null && statement.isPrivate()) {
            synonymName = database.escapeObjectName(
                    statement.getSynonymCatalogName(), statement.getSynonymSchemaName(), statement.getSynonymName(),
                    Synonym.class);
        } else {
            synonymName = database.escapeObjectName(statement.getSynonymName(), Synonym.class);
        }

        StringBuilder builder = new StringBuilder();
        // USE selects the synonym's database before CREATE SYNONYM runs. The catalog name is
        // placed raw inside brackets rather than passed through escapeObjectName.
        if (statement.getSynonymCatalogName() != null) {
            builder.append("USE [").append(statement.getSynonymCatalogName()).append("]\n");
        }

        builder.append("CREATE SYNONYM ");

        // The target is first escaped as schema.object without a catalog. The catalog, escaped on
        // its own as a Catalog, is then prefixed, so a null catalog leaves a two-part name.
        // Example: catalog DB1, schema dbo and object T give DB1.dbo.T in the database's quoting.
        String objectName = database.escapeObjectName(null, statement.getObjectSchemaName(), statement.getObjectName(), DatabaseObject.class);
        if (statement.getObjectCatalogName() != null) {
            objectName = database.escapeObjectName(statement.getObjectCatalogName(), Catalog.class) + "." + objectName;
        }

        builder.append(synonymName)
                .append(" FOR ")
                .append(objectName);

        if (statement.getSynonymCatalogName() != null) {
            // Switching back to the connection's default catalog keeps later statements in the
            // same run from executing in the synonym's database.
            builder.append("\nUSE [").append(database.getDefaultCatalogName()).append("]\n"); //re-set use back to normal
        }

        return builder.toString();
    }

    protected String generateSqlForDB2(CreateSynonymStatement statement, Database database) {
        String fullSynonymName;
        if (statement.isPrivate() != null && statement.isPrivate()) {
            fullSynonymName = database.escapeObjectName(
                    statement.getSynonymCatalogName(), statement.getSynonymSchemaName(), statement.getSynonymName(),
                    Synonym.class);
        } else {
            fullSynonymName = database.escapeObjectName(statement.getSynonymName(), Synonym.class);
        }

        StringBuilder sql = new StringBuilder("CREATE ");
        if (statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
            sql.append("OR REPLACE ");
        }
        if (statement.isPrivate() == null || !statement.isPrivate()) {
            sql.append("PUBLIC ");
        }

        // objectType is upper-cased and placed between FOR and the target, so table on APP.T gives
        // FOR TABLE APP.T. validate requires it for DB2Database, and a null value would throw
        // here.
        sql.append("ALIAS ").append(fullSynonymName)
                .append(" FOR ").append(statement.getObjectType().toUpperCase()).append(" ")
                .append(database.escapeObjectName(statement.getObjectCatalogName(), statement.getObjectSchemaName(),
                        statement.getObjectName(), DatabaseObject.class));

        return sql.toString();
    }

    /**
     * This builder is private, unlike the other three, so a subclass cannot override the z/OS
     * form.
     */
    private String generateSqlForDB2Zos(CreateSynonymStatement statement, Database database) {
        String fullSynonymName;
        if (statement.isPrivate() != null && statement.isPrivate()) {
            fullSynonymName = database.escapeObjectName(
                    statement.getSynonymCatalogName(), statement.getSynonymSchemaName(), statement.getSynonymName(),
                    Synonym.class);
        } else {
            fullSynonymName = database.escapeObjectName(statement.getSynonymName(), Synonym.class);
        }

        StringBuilder sql = new StringBuilder("CREATE ");
        if (statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
            sql.append("OR REPLACE ");
        }
        if (statement.isPrivate() == null || !statement.isPrivate()) {
            sql.append("PUBLIC ");
        }

        // This matches the DB2 for LUW builder except that no object kind is written between FOR
        // and the target.
        sql.append("ALIAS ").append(fullSynonymName)
                .append(" FOR ").append(database.escapeObjectName(statement.getObjectCatalogName(), statement.getObjectSchemaName(),
                        statement.getObjectName(), DatabaseObject.class));
        return sql.toString();
    }
}
