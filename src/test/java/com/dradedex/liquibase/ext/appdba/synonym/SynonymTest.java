/*
 * Checks the synonym extension through Liquibase's own registries: create and drop statements go
 * through SqlGeneratorFactory to get each database's SQL, and the same factory's validate and warn
 * calls return the errors and warnings for each database. A snapshot of an H2 database then shows
 * its tables but no synonyms. Each SQL assertion compares a whole string, so any change in
 * spacing, quoting or keyword order fails it.
 */
package com.dradedex.liquibase.ext.appdba.synonym;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradedex.liquibase.ext.appdba.synonym.change.CreateSynonymStatement;
import com.dradedex.liquibase.ext.appdba.synonym.change.DropSynonymStatement;

import java.sql.Connection;
import java.sql.DriverManager;

import liquibase.CatalogAndSchema;
import liquibase.database.Database;
import liquibase.database.core.DB2Database;
import liquibase.database.core.Db2zDatabase;
import liquibase.database.core.EnterpriseDBDatabase;
import liquibase.database.core.H2Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotControl;
import liquibase.snapshot.SnapshotGeneratorFactory;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import liquibase.structure.core.Table;

import org.junit.jupiter.api.Test;

class SynonymTest {

    private static String sql(SqlStatement statement, Database database) {
        // Only the first Sql of the generated array is read; a statement whose generator returned
        // nothing would throw here instead of failing an assertion.
        return SqlGeneratorFactory.getInstance().generateSql(statement, database)[0].toSql();
    }

    private static CreateSynonymStatement create(String synonymSchema, Boolean isPrivate, Boolean replace) {
        // Every synonym built here is ORD for the table APP.ORDERS; between calls only its schema,
        // the private flag and the replace flag change.
        return new CreateSynonymStatement(null, "APP", "ORDERS", "table", null, synonymSchema, "ORD", isPrivate, replace);
    }

    @Test
    void createSynonymSqlForEachDatabase() {
        // On Oracle a public synonym takes no schema and replace adds OR REPLACE, while a private
        // one is prefixed with its schema. DB2 and Db2z write ALIAS and quote the target's names;
        // only the DB2 form has FOR TABLE, and Db2z also quotes the alias schema.
        assertEquals("CREATE OR REPLACE PUBLIC SYNONYM ORD FOR APP.ORDERS", sql(create(null, false, true), new OracleDatabase()));
        assertEquals("CREATE SYNONYM SALES.ORD FOR APP.ORDERS", sql(create("SALES", true, false), new OracleDatabase()));
        assertEquals("CREATE PUBLIC ALIAS ORD FOR TABLE \"APP\".\"ORDERS\"", sql(create(null, false, false), new DB2Database()));
        assertEquals("CREATE ALIAS \"SALES\".ORD FOR \"APP\".\"ORDERS\"", sql(create("SALES", true, false), new Db2zDatabase()));
        assertEquals("CREATE SYNONYM SALES.ORD FOR APP.ORDERS", sql(create("SALES", true, false), new EnterpriseDBDatabase()));
        assertEquals("CREATE SYNONYM SALES.ORD FOR APP.ORDERS", sql(create("SALES", true, false), new MSSQLDatabase()));
    }

    @Test
    void dropSynonymSqlForEachDatabase() {
        // A public drop names no schema; DB2 and Db2z again use ALIAS with only the schema quoted,
        // and EnterpriseDB writes Oracle's form for both the public and the private case.
        assertEquals("DROP PUBLIC SYNONYM ORD", sql(new DropSynonymStatement(null, null, "ORD", false, null), new OracleDatabase()));
        assertEquals("DROP ALIAS \"SALES\".ORD", sql(new DropSynonymStatement(null, "SALES", "ORD", true, "table"), new DB2Database()));
        assertEquals("DROP PUBLIC ALIAS ORD", sql(new DropSynonymStatement(null, null, "ORD", false, null), new Db2zDatabase()));
        assertEquals("DROP SYNONYM SALES.ORD", sql(new DropSynonymStatement(null, "SALES", "ORD", true, null), new EnterpriseDBDatabase()));
        assertEquals("DROP PUBLIC SYNONYM ORD", sql(new DropSynonymStatement(null, null, "ORD", false, null), new EnterpriseDBDatabase()));
        assertEquals("DROP SYNONYM SALES.ORD", sql(new DropSynonymStatement(null, "SALES", "ORD", true, null), new MSSQLDatabase()));
    }

    @Test
    void validationErrorsAndWarnings() {
        SqlGeneratorFactory generators = SqlGeneratorFactory.getInstance();
        CreateSynonymStatement nameless = new CreateSynonymStatement(null, null, null, null, null, null, null, true, false);
        // The same nameless statement gives different errors: Oracle's include the missing
        // objectName, and DB2's the missing objectType.
        assertTrue(generators.validate(nameless, new OracleDatabase()).getErrorMessages().contains("objectName is required"));
        assertTrue(generators.validate(nameless, new DB2Database()).getErrorMessages().contains("objectType is required"));
        // Oracle refuses a schema on a public synonym, so SALES with the private flag false is an
        // error, while the private SALES synonym in the SQL test is accepted.
        assertTrue(generators.validate(create("SALES", false, false), new OracleDatabase()).getErrorMessages()
                .contains("Cannot specify schema name for non-private synonyms"));
        assertTrue(generators.validate(new DropSynonymStatement(null, null, null, true, null), new OracleDatabase()).getErrorMessages()
                .contains("synonymName is required"));
        // Only hasErrors is asserted for a drop that names a catalog on SQL Server, so any error
        // passes.
        assertTrue(generators.validate(new DropSynonymStatement("CAT", "SALES", "ORD", true, null), new MSSQLDatabase()).hasErrors());

        // This warning is matched as a substring of the messages' toString, while the warnings
        // below must equal a whole message.
        assertTrue(generators.warn(create(null, false, true), new MSSQLDatabase()).getMessages().toString()
                .contains("Microsoft SQL Server does not support replacing synonyms"));
        assertTrue(generators.warn(create(null, false, false), new MSSQLDatabase()).getMessages()
                .contains("MSSQL does not support public synonyms. Creating ORD as private"));
        assertTrue(generators.warn(new DropSynonymStatement(null, null, "ORD", false, null), new MSSQLDatabase()).getMessages()
                .contains("MSSQL does not support public synonyms. Dropping private synonym ORD"));
        assertTrue(generators.warn(new DropSynonymStatement(null, "SALES", "ORD", true, null), new MSSQLDatabase()).getMessages().isEmpty());
    }

    @Test
    void snapshotWorksAndTheSynonymGeneratorDeclinesWithoutALicense() throws Exception {
        // The named in-memory H2 database exists while this connection is open, and
        // try-with-resources closes the connection at the end.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:synonyms")) {
            connection.createStatement().execute("CREATE TABLE ORDERS (ID INT)");
            H2Database database = new H2Database();
            database.setConnection(new JdbcConnection(connection));
            DatabaseSnapshot snapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(CatalogAndSchema.DEFAULT, database,
                    new SnapshotControl(database));
            assertTrue(snapshot.get(Table.class).stream().anyMatch(table -> table.getName().equals("ORDERS")));
            // H2 yields no synonym, and the synonym generator's priority for Oracle is
            // PRIORITY_NONE, the value by which a generator declines a type.
            assertTrue(snapshot.get(Synonym.class).isEmpty());
            assertEquals(SynonymSnapshotGenerator.PRIORITY_NONE, new SynonymSnapshotGenerator().getPriority(Synonym.class, new OracleDatabase()));
        }
    }
}
