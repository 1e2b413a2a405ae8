/*
 * Drives SqlcmdRunner with a stub executable, then reads back the command line it built and the
 * script it wrote, which the keep.temp settings leave in the temporary folder. The MSSQL database
 * runs on an in-memory H2 connection whose URL supplies the host and port that follow -S. Settings
 * reach the runner either as scope attributes or from a liquibase.sqlcmd.conf file in the folder
 * used as resource accessor. The last test runs a formatted SQL changeset marked runWith:sqlcmd
 * and then shows that H2 gets no sqlcmd executor.
 */
package com.dradedex.liquibase.ext.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradedex.liquibase.ext.database.jvm.ProJdbcConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import liquibase.Scope;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.DatabaseFactory;
import liquibase.database.core.H2Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.executor.ExecutorService;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqlcmdRunnerTest {
    /**
     * The stub is found relative to the basedir system property, or two folders up when that
     * property is unset.
     */
    private static final String STUB = new File(System.getProperty("basedir", "../.."), "stubs/sqlcmd").getAbsolutePath();

    @TempDir
    Path dir;

    /**
     * An MSSQL database whose connection Liquibase opened with these credentials; its URL names
     * host dbhost and port 1433.
     */
    private static MSSQLDatabase database(String user, String password) throws Exception {
        Properties credentials = new Properties();
        credentials.setProperty("user", user);
        credentials.setProperty("password", password);
        MSSQLDatabase database = new MSSQLDatabase();
        // H2 accepts this URL, while the runner takes host dbhost and port 1433 from it for the -S
        // argument.
        database.setConnection(DatabaseFactory.getInstance().openConnection("jdbc:h2:mem://dbhost:1433", user, password, null, null));
        return database;
    }

    private List<String> run(MSSQLDatabase database, Map<String, Object> settings) throws Exception {
        // Changeset 7 by ann, whose script body is the single statement SELECT 1.
        ChangeSet changeSet = new ChangeSet("7", "ann", false, false, "changelog.xml", null, null, null);
        CommandRecordingRunner runner = new CommandRecordingRunner(changeSet);
        inScope(database, settings, () -> runner.executeCommand(database));
        return runner.command();
    }

    /**
     * Runs the body with these settings and the temporary folder as resource accessor, then
     * closes the database.
     */
    private void inScope(MSSQLDatabase database, Map<String, Object> settings, Scope.ScopedRunner<?> body) throws Exception {
        // The settings are copied so that adding the resource accessor leaves the caller's map
        // untouched; the first test reuses that map across runs.
        Map<String, Object> scope = new HashMap<>(settings);
        scope.put(Scope.Attr.resourceAccessor.name(), new DirectoryResourceAccessor(dir.toFile()));
        try {
            Scope.child(scope, body);
        } finally {
            // Closed even when the body throws, because each run opens its own connection.
            database.close();
        }
    }

    /**
     * Keeps the command that the runner started where the test can read it.
     */
    private static class CommandRecordingRunner extends SqlcmdRunner {
        CommandRecordingRunner(ChangeSet changeSet) {
            super(changeSet, new Sql[]{new UnparsedSql("SELECT 1")});
        }

        List<String> command() {
            return finalCommandArray;
        }
    }

    @Test
    void runsTheScriptThroughSqlcmdWithTheConnectionCredentials() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("liquibase.sqlcmd.path", STUB);
        settings.put("liquibase.sqlcmd.catalogName", "sales");
        settings.put("liquibase.sqlcmd.args", "-r 1");
        settings.put("liquibase.sqlcmd.keep.temp", true);
        settings.put("liquibase.sqlcmd.keep.temp.path", dir.toString());
        List<String> command = run(database("sa", "secret"), settings);
        // The script's file name is taken from the argument after -i and looked up in the
        // temporary folder, where keep.temp kept it.
        String script = dir.resolve(new File(command.get(command.indexOf("-i") + 1)).getName()).toString();
        // The expected order is the executable, the server as tcp:host,port, user and password,
        // the script, then -b and -e, and finally the args setting split at its space.
        assertEquals(List.of(STUB, "-S", "tcp:dbhost,1433", "-U", "sa", "-P", "secret", "-i", script, "-b", "-e", "-r", "1"), command);
        // The catalog setting adds USE [sales] and GO before the SQL; line separators are
        // normalized before the comparison.
        assertEquals("USE [sales];\nGO\n;\nSELECT 1\nGO\n", Files.readString(Path.of(script)).replace(System.lineSeparator(), "\n"));

        settings.remove("liquibase.sqlcmd.catalogName");
        List<String> withoutPassword = run(database("sa", ""), settings);
        // With an empty password, -E takes the place of -U and -P.
        assertEquals(List.of("-S", "tcp:dbhost,1433", "-E", "-i"), withoutPassword.subList(1, 5));

        MSSQLDatabase otherPort = new MSSQLDatabase();
        otherPort.setConnection(DatabaseFactory.getInstance().openConnection("jdbc:h2:mem://dbhost:1500", "sa", "secret", null, null));
        // Only the port in the server argument changes, to 1500.
        assertEquals(List.of("-S", "tcp:dbhost,1500"), run(otherPort, settings).subList(1, 3));
    }

    @Test
    void badSettingsGiveTheRunnersErrors() throws Exception {
        // Here the settings come from the conf file, which holds a timeout that is not a number.
        Files.writeString(dir.resolve("liquibase.sqlcmd.conf"), "liquibase.sqlcmd.path=" + STUB + "\nliquibase.sqlcmd.timeout=soon\n");
        Exception timeout = assertThrows(Exception.class, () -> run(database("sa", "secret"), Map.of()));
        assertTrue(timeout.getMessage().contains("Invalid value 'soon' for timeoutString 'liquibase.sqlcmd.timeout'"));

        Files.delete(dir.resolve("liquibase.sqlcmd.conf"));
        Exception missing = assertThrows(Exception.class,
                () -> run(database("sa", "secret"), Map.of("liquibase.sqlcmd.path", dir.resolve("sqlcmd").toString())));
        assertTrue(missing.getMessage().contains("The 'sqlcmd' executable was not found at"));
    }

    @Test
    void runWithSqlcmdChangeSetRunsThroughTheRunnerOnMssqlOnly() throws Exception {
        Files.writeString(dir.resolve("sqlcmd.sql"), "--liquibase formatted sql\n"
                + "--changeset ann:2 runWith:sqlcmd\nCREATE TABLE person (id INT);\n");
        Map<String, Object> settings = new HashMap<>();
        settings.put("liquibase.sqlcmd.path", STUB);
        settings.put("liquibase.sqlcmd.keep.temp", true);
        settings.put("liquibase.sqlcmd.keep.temp.path", dir.toString());
        settings.put("liquibase.sqlcmd.keep.temp.name", "run.sql");
        MSSQLDatabase database = database("sa", "secret");
        inScope(database, settings, () -> {
            ResourceAccessor accessor = Scope.getCurrentScope().getResourceAccessor();
            DatabaseChangeLog changeLog = ChangeLogParserFactory.getInstance().getParser("sqlcmd.sql", accessor)
                    .parse("sqlcmd.sql", new ChangeLogParameters(database), accessor);
            // Parsing and executing the changeset must report EXECUTED, and its SQL must reach the
            // script kept under the name run.sql.
            assertEquals(ChangeSet.ExecType.EXECUTED, changeLog.getChangeSets().get(0).execute(changeLog, null, database));
        });
        assertTrue(Files.readString(dir.resolve("run.sql")).contains(";\nCREATE TABLE person (id INT)\nGO"));
        // Outside the test scope, asking for the sqlcmd executor for an H2 database throws.
        assertThrows(UnexpectedLiquibaseException.class,
                () -> Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("sqlcmd", new H2Database()));
    }
}
