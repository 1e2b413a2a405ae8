/*
 * Executes the statements of a changeset through sqlcmd on MSSQL databases, under the executor
 * name "sqlcmd". modifyChangeSet must be called before execute, because execute passes the
 * remembered changeset to a new SqlcmdRunner. Each call to execute starts its own runner for that
 * statement's SQL.
 */
package com.dradedex.liquibase.ext.tools;

import java.util.Arrays;
import java.util.List;

import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.statement.SqlStatement;

/**
 * The executor of a changeset marked runWith sqlcmd: it hands the SQL of each statement to the
 * sqlcmd runner. Queries stay on JDBC.
 */
public class SqlcmdExecutor extends JdbcExecutor {
    /**
     * Set only by modifyChangeSet, and stays null until it is called.
     */
    private ChangeSet changeSet;

    @Override
    public String getName() {
        return "sqlcmd";
    }

    @Override
    public int getPriority() {
        // A specialized priority lets this executor rank above the plain JDBC executor that it
        // extends.
        return PRIORITY_SPECIALIZED;
    }

    @Override
    public boolean supports(Database database) {
        return database instanceof MSSQLDatabase;
    }

    @Override
    public void modifyChangeSet(ChangeSet changeSet) {
        this.changeSet = changeSet;
        super.modifyChangeSet(changeSet);
    }

    @Override
    public void execute(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        // The visitors rewrite the SQL first. Each resulting string is then wrapped unparsed, so
        // it reaches sqlcmd as written.
        Sql[] sqlStrings = Arrays.stream(applyVisitors(sql, sqlVisitors)).map(UnparsedSql::new).toArray(Sql[]::new);
        new SqlcmdRunner(changeSet, sqlStrings).executeCommand(database);
    }
}
