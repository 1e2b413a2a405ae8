package com.dradedex.liquibase.ext.database.jvm;

import java.sql.Driver;
import java.util.Properties;

import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

/**
 * A JDBC connection that keeps the user name and password it was opened with, for the native
 * tools that log in on their own. It takes precedence over the plain JDBC connection.
 */
public class ProJdbcConnection extends JdbcConnection {
    private String username;
    private String password;

    @Override
    public int getPriority() {
        return super.getPriority() + 1;
    }

    @Override
    public void open(String url, Driver driverObject, Properties driverProperties) throws DatabaseException {
        this.username = driverProperties.getProperty("user");
        this.password = driverProperties.getProperty("password");
        super.open(url, driverObject, driverProperties);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
