/*
 * Turns a drop-synonym statement into a single DROP SYNONYM or DROP ALIAS statement for Oracle,
 * EnterpriseDB, the DB2 family or SQL Server. One generateSql handles every dialect. On SQL Server
 * the name is always schema.synonym and PUBLIC is never written. Elsewhere the name is qualified
 * only for an explicitly private synonym, and PUBLIC is added otherwise. validate and warn mirror
 * these choices: they reject a catalog on SQL Server, and catalog or schema on a public synonym
 * everywhere else.
 */
package com.dradedex.liquibase.ext.appdba.synonym.change;

import com.dradedex.liquibase.ext.appdba.synonym.Synonym;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.database.core.AbstractDb2Database;
import liquibase.database.core.DB2Database;
import liquibase.database.core.EnterpriseDBDatabase;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.exception.Warnings;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;

public class DropSynonymGenerator extends AbstractSqlGenerator<DropSynonymStatement> {

    @Override
    public boolean supports(DropSynonymStatement statement, Database database) {
        return (database instanceof OracleDatabase || database instanceof AbstractDb2Database
                || database instanceof MSSQLDatabase || database instanceof EnterpriseDBDatabase)
                && super.supports(statement, database);
    }

    @Override
    public ValidationErrors validate(DropSynonymStatement statement, Database database, SqlGeneratorChain chain) {
        ValidationErrors errors = new ValidationErrors();

        errors.checkRequiredField("synonymName", statement.getSynonymName());
        // checkDisallowedField flags synonymCatalogName only when the database is SQL Server. This
        // matches generateSql, which passes a null catalog there.
        errors.checkDisallowedField("synonymCatalogName", statement.getSynonymCatalogName(), database, MSSQLDatabase.class);
        // SQL Server is exempt because its synonym is always qualified by schema, whatever
        // isPrivate says.
        if ((statement.isPrivate() == null || !statement.isPrivate()) &&
                !(database instanceof MSSQLDatabase) &&
                (statement.getSynonymCatalogName() != null || statement.getSynonymSchemaName() != null)) {
            errors.addError("Cannot specify schema name for non-private synonyms");
        }
        // DB2 for LUW requires objectType here, just as the create generator does.
        if (database instanceof DB2Database) {
            errors.checkRequiredField("objectType", statement.getObjectType());
        }
        return errors;
    }

    @Override
    public Warnings warn(DropSynonymStatement statement, Database database, SqlGeneratorChain chain) {
        Warnings warnings = super.warn(statement, database, chain);

        // The warning fires only for an explicit false; a null isPrivate passes silently.
        if (database instanceof MSSQLDatabase && statement.isPrivate() != null && !statement.isPrivate()) {
            warnings.addWarning("MSSQL does not support public synonyms. Dropping private synonym "+statement.getSynonymName());
        }

        return warnings;
    }

    @Override
    public Sql[] generateSql(DropSynonymStatement statement, Database database, SqlGeneratorChain chain) {
        String fullSynonymName;
        // SQL Server ignores isPrivate entirely. Example: schema dbo and synonym S give DROP
        // SYNONYM dbo.S in the database's quoting.
        if (database instanceof MSSQLDatabase) {
            fullSynonymName = database.escapeObjectName(
                    null, statement.getSynonymSchemaName(), statement.getSynonymName(),
                    Synonym.class);
        } else {
            if (statement.isPrivate() != null && statement.isPrivate()) {
                fullSynonymName = database.escapeObjectName(
                        statement.getSynonymCatalogName(), statement.getSynonymSchemaName(), statement.getSynonymName(),
                        Synonym.class);
            } else {
                fullSynonymName = database.escapeObjectName(statement.getSynonymName(), Synonym.class);
            }
        }

        StringBuilder sql = new StringBuilder("DROP ");
        // PUBLIC is added for a null or false isPrivate on every supported type except SQL Server.
        // Example: Oracle with isPrivate null and synonym S gives DROP PUBLIC SYNONYM S. DB2 with
        // isPrivate true and schema APP gives DROP ALIAS APP.S.
        if (database instanceof OracleDatabase || database instanceof AbstractDb2Database || database instanceof EnterpriseDBDatabase) {
            if (statement.isPrivate() == null || !statement.isPrivate()) {
                sql.append("PUBLIC ");
            }
        }
        // Both DB2 for LUW and z/OS drop with ALIAS, matching the keyword their create statements
        // use.
        if (database instanceof AbstractDb2Database) {
            sql.append("ALIAS ");
        } else {
            sql.append("SYNONYM ");
        }
        sql.append(fullSynonymName);

        List<Sql> list = new ArrayList<>();
        list.add(new UnparsedSql(sql.toString()));
        return list.toArray(new Sql[list.size()]);
    }
}
