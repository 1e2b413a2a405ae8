/*
 * Runs a change set's generated SQL through the external sqlcmd tool against a SQL Server
 * database, using the process handling of ExecuteShellCommandChange. executeCommand builds the
 * argument list through createFinalCommandArray, which works in a fixed order. It first resolves
 * settings from Liquibase configuration and then from a liquibase.sqlcmd.conf resource, whose
 * values win. It then writes the SQL into a script file. Last, it appends the host, credential,
 * catalog and script arguments. The resolved settings live in instance fields shared by these
 * steps, so loading must come before script writing, and script writing must come before -i is
 * added.
 */
package com.dradedex.liquibase.ext.tools;

import com.dradedex.liquibase.ext.config.SqlcmdConfiguration;
import com.dradedex.liquibase.ext.database.jvm.ProJdbcConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.change.AbstractSQLChange;
import liquibase.change.Change;
import liquibase.change.core.ExecuteShellCommandChange;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.core.MSSQLDatabase;
import liquibase.exception.LiquibaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.resource.InputStreamList;
import liquibase.resource.ResourceAccessor;
import liquibase.servicelocator.LiquibaseService;
import liquibase.sql.Sql;
import liquibase.util.StringUtil;
import lombok.SneakyThrows;

/**
 * skip = true keeps this class out of Liquibase's service discovery, so it is only ever built
 * directly from a change set and its SQL.
 */
@LiquibaseService(skip = true)
public class SqlcmdRunner extends ExecuteShellCommandChange {

    /**
     * Used to name the script file, to identify the change set in OUT warnings, and to look up the
     * end delimiter of its SQL changes.
     */
    private final ChangeSet changeSet;
    private final Sql[] sqlStrings;
    /**
     * Stays null when there is no SQL to write, and then no -i argument is passed.
     */
    private File outFile = null;
    /**
     * Three-state: null means nothing chose a value, so writeSqlStrings falls back to the
     * TEMP_KEEP default. An explicitly configured value or the file's liquibase.sqlcmd.keep.temp
     * fills it.
     */
    private Boolean keepTempFile;
    /**
     * Replaced by handleArgs with the space-split liquibase.sqlcmd.args value and appended after
     * all built-in flags.
     */
    private List<String> args = new ArrayList<>();
    private String tempName;
    private String tempPath;
    private Boolean tempOverwrite;
    private String logFile;
    private String catalogName;

    /**
     * Settings are not read here but on each createFinalCommandArray call, which replaces this
     * timeout whenever one is configured.
     */
    public SqlcmdRunner(ChangeSet changeSet, Sql[] sqlStrings) {
        this.changeSet = changeSet;
        this.sqlStrings = sqlStrings;
        // default timeout of 1800 seconds
        this.setTimeout("1800");
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * Order matters: loadSqlcmdProperties must run before the parent call so the executable is
     * set, and before writeSqlStrings, which reads the temp and log fields. writeSqlStrings must
     * run before outFile is used for -i.
     */
    @Override
    protected List<String> createFinalCommandArray(Database database) {
        // loads all the properties so they can be used below
        this.loadSqlcmdProperties();

        // load the executable EXE command and anything coming from the command line
        List<String> commandArray = super.createFinalCommandArray(database);

        // loadSqlcmdProperties has just reset catalogName from configuration, so a configured
        // catalog wins over the connection's default catalog.
        String catalog = (getCatalogName() != null ? getCatalogName() : database.getDefaultCatalogName());
        // The casts to MSSQLDatabase here and below require a SQL Server database. With no known
        // catalog, or when isAzureDb is true, the script gets no USE header; in the isAzureDb case
        // the catalog goes on -d instead.
        try {
            // Azure SQL DB gets the catalog passed with -d instead of a USE statement
            if (catalog == null || ((MSSQLDatabase) database).isAzureDb()) {
                this.writeSqlStrings(null);
            } else {
                this.writeSqlStrings(catalog);
            }
        } catch (Exception e) {
            throw new UnexpectedLiquibaseException(e);
        }

        // This runs after the script was written, so writeSqlStrings saw null and used the
        // TEMP_KEEP default. From here on, the finally block in executeCommand sees the current
        // configured value.
        if (keepTempFile == null) {
            keepTempFile = SqlcmdConfiguration.TEMP_KEEP.getCurrentValue();
        }

        // add the hostname
        commandArray.add("-S");
        // Produces a single token such as 'tcp:db1,1433'.
        commandArray.add(getDatabaseHostname(database));

        String username = "";
        String password = "";

        // credentials taken from a ProJdbcConnection
        DatabaseConnection dbconn = database.getConnection();
        // Credentials come only from a ProJdbcConnection; any other connection leaves both empty
        // and gets -E. A missing username falls back to the connection's user name. A blank
        // password blanks the username as well, so -U is never passed without -P.
        if (dbconn instanceof ProJdbcConnection) {
            ProJdbcConnection proJdbcConnection = (ProJdbcConnection) dbconn;
            String proJdbcUsername = proJdbcConnection.getUsername();
            if (proJdbcUsername == null) {
                proJdbcUsername = dbconn.getConnectionUserName();
            }
            username = StringUtil.trimToEmpty(proJdbcUsername);
            password = StringUtil.trimToEmpty(proJdbcConnection.getPassword());
            if (password.equals("")) {
                username = "";
            }
        }

        // add the username and password if they both exist, otherwise assume Integrated Security and E (integrated security)
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
            Scope.getCurrentScope().getLog(SqlcmdRunner.class).fine("database connection has both username and password. Adding -U and -P to commandArray.");
            commandArray.add("-U");
            commandArray.add(username);
            commandArray.add("-P");
            commandArray.add(password);
        } else {
            Scope.getCurrentScope().getLog(SqlcmdRunner.class).fine("database connection is missing username and/or password. Assuming integratedSecurity.");
            // integratedSecurity
            commandArray.add("-E");
        }

        // The catalog goes on -d because no USE statement was written into the script in this
        // case.
        if (((MSSQLDatabase) database).isAzureDb()) {
            Scope.getCurrentScope().getLog(SqlcmdRunner.class).fine("database is AzureDB");
            commandArray.add("-d");
            commandArray.add(catalog);
        }

        // -G is added on top of whichever of -U/-P or -E was chosen above.
        if (isActiveDirectoryAuthentication(database)) {
            commandArray.add("-G");
        }

        if (outFile != null) {
            commandArray.add("-i");
            commandArray.add(outFile.getAbsolutePath());
        }

        // Ensure errors make the return code
        commandArray.add("-b");

        // echo the input
        commandArray.add("-e");

        // Extra arguments come last, after -b and -e.
        if (!args.isEmpty()) {
            commandArray.addAll(Collections.unmodifiableList(args));
        }
        String command = StringUtil.join(commandArray, " ");
        // Only the logged text is masked; the returned list keeps the real values. Example:
        // 'sqlcmd -S tcp:h,1433 -U bob -P pw -b -e' is logged as 'sqlcmd -S tcp:h,1433 -U ******
        // -P ****** -b -e'. Without -U the pattern does not match, and the command is logged
        // unchanged.
        String maskedCommand = command.replaceAll("^(.*?) (.*?) -U (.*?) -P (.*?) (.*)", "$1 $2 -U ****** -P ****** $5");
        Scope.getCurrentScope().getLog(getClass()).info("SQLCMD command:\n" + maskedCommand);
        return commandArray;
    }

    @Override
    @SneakyThrows
    public void executeCommand(Database database) {
        try {
            this.finalCommandArray = createFinalCommandArray(database);
            super.executeCommand(database);
        } catch (TimeoutException e) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            this.processResult(0, null, null, database);
            String message = e.getMessage() + System.lineSeparator() + System.lineSeparator() +
                    "The sqlcmd executable failed to return a response within the configured timeout.\n" +
                    "Please check liquibase.sqlcmd.timeout specified in liquibase.sqlcmd.conf file, the LIQUIBASE_SQLCMD_TIMEOUT Enviroment variable, or other config locations.\n" +
                    "Learn more at https://docs.liquibase.com/concepts/advanced/runwith.html." + System.lineSeparator();
            Scope.getCurrentScope().getUI().sendMessage("WARNING: " + message);
            Scope.getCurrentScope().getLog(SqlcmdRunner.class).warning(message);
            throw new LiquibaseException(e);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new LiquibaseException(e);
        } finally {
            // The path is reported only when keeping resolved to true and the file still exists.
            if (outFile != null && outFile.exists() && keepTempFile != null && keepTempFile == true) {
                Scope.getCurrentScope().getLog(this.getClass()).info("SQLCMD run script can be located at: " + outFile.getAbsolutePath());
            }
        }
    }

    @Override
    protected void processResult(int returnCode, String stdout, String stderr,
                                 Database database) {
        // Fails here only when the exit code is non-zero and sqlcmd wrote something to stderr.
        // Every other combination goes to the parent's handling.
        if (returnCode != 0 && !StringUtil.isEmpty(stderr)) {
            String description = this.getCommandString() + " returned a code of " + returnCode + "\n" + stderr;
            throw new UnexpectedLiquibaseException(description);
        }

        super.processResult(returnCode, stdout, stderr, database);
    }

    @Override
    protected StreamGobbler createErrorGobbler(InputStream es,
                                               OutputStream errorStreamBuffer) {
        // The calling thread is handed to the gobbler along with the error stream and its buffer.
        return new StreamGobbler(es, errorStreamBuffer, Thread.currentThread());
    }

    /**
     * All three checks search the lower-cased URL anywhere. The first two need the
     * 'authentication=' prefix; the third matches 'activedirectoryintegrated' on its own. Example:
     * ';Authentication=ActiveDirectoryMSI' gives true.
     */
    private boolean isActiveDirectoryAuthentication(Database database) {
        final String url = database.getConnection().getURL();
        // case-insensitive string contains check
        return (url.toLowerCase().contains("authentication=activedirectorypassword") ||
                url.toLowerCase().contains("authentication=activedirectorymsi") ||
                url.toLowerCase().contains("activedirectoryintegrated"));
    }

    private String getDatabaseHostname(Database database) {
        final String url = database.getConnection().getURL();

        final String regex = ".*?//(.*?):(\\d+)(;.*)?";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(url);

        String hostname;
        String port;

        if (matcher.matches()) {
            hostname = matcher.group(1);
            port = matcher.group(2);
        } else {
            hostname = url.replaceFirst(".*?//", "").replaceFirst(":.*", "").replaceFirst(";.*","");
            port = "1433";
        }

        return "tcp:" + hostname + "," + port;
    }

    /**
     * Precedence, lowest first: the OS-based executable name and the constructor's timeout, then
     * Liquibase configuration, then liquibase.sqlcmd.conf. Every call resets the fields, so the
     * values of an earlier run do not linger, except for args and keepTempFile when nothing sets
     * them.
     */
    private void loadSqlcmdProperties() {

        // if system properties is windows
        final String osName = StringUtil.trimToEmpty(System.getProperties().getProperty("os.name")).toLowerCase();
        // An os.name such as 'Windows 10' selects sqlcmd.exe. Anything else, including a missing
        // property, keeps plain sqlcmd.
        final boolean isWindows = osName.startsWith("windows");

        // set Executable with or without exe depending on OS
        setExecutable("sqlcmd");
        if (isWindows) {
            setExecutable("sqlcmd.exe");
        }

        File sqlcmdExecutable = null;
        Properties props = new Properties();

        // These configuration values are only candidates; the conf file below may replace each of
        // them before they are applied.
        final String exePathString = SqlcmdConfiguration.PATH.getCurrentValue();
        if (exePathString != null) {
            sqlcmdExecutable = new File(exePathString);
        }

        Integer sqlcmdTimeout = SqlcmdConfiguration.TIMEOUT.getCurrentValue();
        String args = SqlcmdConfiguration.ARGS.getCurrentValue();

        // assign properties
        assignPropertiesFromConfiguration();

        ResourceAccessor resourceAccessor = Scope.getCurrentScope().getResourceAccessor();

        InputStream inputStream = null;
        // Only the first stream found is read, so a second liquibase.sqlcmd.conf elsewhere on the
        // resource path is ignored.
        try (InputStreamList streams = resourceAccessor.openStreams(null, "liquibase.sqlcmd.conf")) {
            // an InputStream List was found
            if (streams != null && streams.size() != 0) {
                String path = streams.getURIs().get(0).getRawPath();
                Scope.getCurrentScope().getLog(getClass()).info("SQLCMD configuration file located at '" + path + "'.");
                inputStream = streams.iterator().next();
                props.load(inputStream);
                if (props.containsKey("liquibase.sqlcmd.path")) {
                    sqlcmdExecutable = new File(props.getProperty("liquibase.sqlcmd.path"));
                }
                if (props.containsKey("liquibase.sqlcmd.timeout")) {
                    sqlcmdTimeout = determineTimeout(props);
                }
                if (props.containsKey("liquibase.sqlcmd.args")) {
                    args = props.getProperty("liquibase.sqlcmd.args");
                }
                // The file's temp and log settings override those just set from configuration. The
                // catalog name is not read from the file.
                this.overrideWithFileProperties(props);
            } else {
                Scope.getCurrentScope().getLog(getClass()).info("No configuration file named 'liquibase.sqlcmd.conf' found.");
            }
        } catch (IOException e) {
            throw new UnexpectedLiquibaseException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // the stream is closed with its list in any case
            }
        }

        // apply the resolved executable, timeout and arguments
        handleSqlcmdExecutable(sqlcmdExecutable);
        handleTimeout(sqlcmdTimeout);
        handleArgs(args);
        logProperties();
    }

    /**
     * A null value leaves the current list in place. Splitting on spaces means an argument cannot
     * itself contain a space. Example: '-I -l 30' becomes '-I', '-l', '30'.
     */
    private void handleArgs(String args) {
        if (args != null) {
            String localArgs = args.trim();
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a extra arguments of '" + localArgs + "'");
            this.args = StringUtil.splitAndTrim(localArgs, " ");
        }
    }

    /**
     * null keeps the current timeout: 1800 from the constructor, or the value of an earlier run.
     * -1 passes validation and is set as '-1'.
     */
    private void handleTimeout(Integer sqlcmdTimeout) {
        if (sqlcmdTimeout != null) {
            validateTimeout(sqlcmdTimeout);
            this.setTimeout(String.valueOf(sqlcmdTimeout));
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a timeout of '" + sqlcmdTimeout + "'");
        }
    }

    /**
     * Only a configured path is checked. Otherwise the bare name chosen in loadSqlcmdProperties
     * stays the executable. A configured path is stored in canonical form.
     */
    private void handleSqlcmdExecutable(File sqlcmdExecutable) {
        if (sqlcmdExecutable == null) {
            return;
        }

        checkSqlcmdExecutable(sqlcmdExecutable);

        try {
            this.setExecutable(sqlcmdExecutable.getCanonicalPath());
            Scope.getCurrentScope().getLog(getClass()).info("Using the 'sqlcmd' executable located at:  '" + sqlcmdExecutable.getCanonicalPath() + "'");
        } catch (IOException e) {
            throw new UnexpectedLiquibaseException(e);
        }
    }

    /**
     * This runs on every load, so these fields are reset from configuration before the conf file
     * gets its turn.
     */
    private void assignPropertiesFromConfiguration() {
        this.tempName = SqlcmdConfiguration.TEMP_NAME.getCurrentValue();
        this.tempPath = SqlcmdConfiguration.TEMP_PATH.getCurrentValue();
        this.tempOverwrite = SqlcmdConfiguration.TEMP_OVERWRITE.getCurrentValue();
        this.logFile = SqlcmdConfiguration.LOG_FILE.getCurrentValue();
        this.catalogName = SqlcmdConfiguration.CATALOG_NAME.getCurrentValue();

        // if the default value was set for the keep temp file value then it shouldn't be used
        if (!SqlcmdConfiguration.TEMP_KEEP.getCurrentConfiguredValue().wasDefaultValueUsed()) {
            this.keepTempFile = SqlcmdConfiguration.TEMP_KEEP.getCurrentValue();
        }
    }

    private void logProperties() {
        if (keepTempFile != null) {
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a keep temp file value of '" + keepTempFile + "'");
        }

        if (tempPath != null) {
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a keep temp file path value of '" + tempPath + "'");
        }

        if (tempOverwrite != null) {
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a keep temp file overwrite value of '" + tempOverwrite + "'");
        }
        if (tempName != null) {
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a keep temp file name value of '" + tempName + "'");
        }
        if (logFile != null) {
            Scope.getCurrentScope().getLog(getClass()).info("Executing 'sqlcmd' with a log file value of '" + logFile + "'");
        }

    }

    /**
     * Existence is checked before executability, so a missing file always gets the message that
     * points to the path settings.
     */
    private void checkSqlcmdExecutable(File sqlcmdExecutable) {
        if (!sqlcmdExecutable.exists()) {
            throw new UnexpectedLiquibaseException("The 'sqlcmd' executable was not found at '" + sqlcmdExecutable.getAbsolutePath() + "'.\n" +
                    "Please check the liquibase.sqlcmd.path property in liquibase.sqlcmd.conf, the LIQUIBASE_SQLCMD_PATH Environment variable, \n" +
                    "or other config locations. Learn more at https://docs.liquibase.com/concepts/advanced/runwith.html.\n");
        } else if (!sqlcmdExecutable.canExecute()) {
            throw new UnexpectedLiquibaseException("The 'sqlcmd' executable located at '" + sqlcmdExecutable.getAbsolutePath() +
                    "' cannot be executed");
        }
    }

    /**
     * Only parses the text; range checks happen later in validateTimeout. So '30s' fails here,
     * while '0' and '-5' fail there.
     */
    private int determineTimeout(Properties props) {
        String timeoutString = props.getProperty("liquibase.sqlcmd.timeout");
        if (timeoutString == null) {
            return -1;
        } else {
            try {
                return Integer.parseInt(timeoutString);
            } catch (Exception e) {
                throw new UnexpectedLiquibaseException("Invalid value '" + timeoutString + "' for timeoutString 'liquibase.sqlcmd.timeout'. Must be a valid integer.  Learn more at https://docs.liquibase.com");
            }
        }
    }

    private void overrideWithFileProperties(Properties props) {
        // does the props have keep.temp property
        if (props.containsKey("liquibase.sqlcmd.keep.temp")) {
            this.keepTempFile = this.getBooleanFromProperties(props, "liquibase.sqlcmd.keep.temp");
        }
        // does the props have keep.temp.name property
        if (props.containsKey(SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.name"))) {
            this.tempName = props.getProperty(SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.name"));
        }
        // does the props have keep.temp.overwrite property
        if (props.containsKey(SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.overwrite"))) {
            this.tempOverwrite = this.getBooleanFromProperties(props, SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.overwrite"));
        }
        // does the props have keep.temp.path property
        if (props.containsKey(SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.path"))) {
            this.tempPath = props.getProperty(SqlcmdConfiguration.ConfigurationKeys.getFullKey("keep.temp.path"));
        }
        // does the props have logFile property
        if (props.containsKey(SqlcmdConfiguration.ConfigurationKeys.getFullKey("logFile"))) {
            this.logFile = props.getProperty(SqlcmdConfiguration.ConfigurationKeys.getFullKey("logFile"));
        }
    }

    /**
     * Case-insensitive: 'TRUE' gives true. A missing or empty value skips the check, and
     * Boolean.valueOf then returns false.
     */
    private Boolean getBooleanFromProperties(Properties props, String key) {
        String booleanString = props.getProperty(key);

        if (booleanString != null && !booleanString.isEmpty()) {
            // throw exception if not true or false
            booleanString = booleanString.toLowerCase();

            if (!booleanString.equals("true") && !booleanString.equals("false")) {
                throw new UnexpectedLiquibaseException("Invalid value '" + booleanString + "' for property '" + key + "'. Must be 'true' or 'false'.  Learn more at https://docs.liquibase.com");
            }
        }
        return Boolean.valueOf(booleanString);
    }

    /**
     * Accepted values are null, -1 and any positive number. Zero gets its own message, and other
     * negatives such as -5 are rejected too.
     */
    private void validateTimeout(Integer timeout) {
        if (timeout == null) {
            return;
        } else if (timeout.equals(-1)) {
            return;
        } else if (timeout.equals(0)) {
            throw new UnexpectedLiquibaseException("Invalid timeout value of 0");
        } else if (timeout > 0) {
            // intentionally empty
        } else {
            throw new UnexpectedLiquibaseException("Invalid timeout value of '" + timeout + "'");
        }
    }

    /**
     * With no SQL it returns early, leaving outFile null. Otherwise it has the file created, then
     * writes: an optional USE/GO header, an optional :OUT redirect, a lone ';' line, each
     * statement, an optional '/', and a closing GO.
     */
    @SneakyThrows
    private void writeSqlStrings(String catalog) {
        if (this.sqlStrings == null || this.sqlStrings.length == 0)
            return;

        Scope.getCurrentScope().getLog(this.getClass()).info("Creating the SQL run script");
        // Unset temp settings take the configuration defaults here, not the current configured
        // values.
        boolean overwrite = (tempOverwrite == null ? SqlcmdConfiguration.TEMP_OVERWRITE.getDefaultValue() : tempOverwrite);
        boolean keep = (keepTempFile == null ? SqlcmdConfiguration.TEMP_KEEP.getDefaultValue() : keepTempFile);
        NativeToolFileCreator creator = new NativeToolFileCreator(this.changeSet, this.tempName, this.tempPath, overwrite, keep);
        try {
            outFile = creator.generateTemporaryFile(NativeToolFileCreator.FileTypeEnum.sql);
        } catch (IOException e) {
            throw new UnexpectedLiquibaseException(e);
        }

        // Stops at the first statement containing an OUT line, so the warning is logged at most
        // once per script.
        for (Sql sql : this.sqlStrings) {
            if (warnOnOutStatements(sql)) {
                break;
            }
        }

        String newline = System.lineSeparator();

        // With no options, Files.newBufferedWriter truncates any existing content and writes
        // UTF-8.
        try (BufferedWriter fileWriter = Files.newBufferedWriter(Paths.get(outFile.getAbsolutePath()))) {

            if (catalog != null) {
                fileWriter.write("USE [" + catalog + "];" + newline);
                fileWriter.write("GO" + newline);
            }

            if (logFile != null) {
                fileWriter.write("\n:OUT \"" + logFile + "\"" + newline);
            }
            fileWriter.write(";" + newline);
            for (Sql sql : this.sqlStrings) {
                String sqlStr = sql.toSql();
                // Carriage returns are dropped so every statement line ends with a bare \n.
                sqlStr = sqlStr.replace("\r", "");
                fileWriter.write(sqlStr + "\n");
            }

            String endDelimiter = this.getEndDelimiter();

            // A change set whose end delimiter is the pattern '\n/$' gets a '/' line before the
            // closing GO, which ends the sqlcmd batch.
            if (endDelimiter != null && endDelimiter.equals("\n/$")) {
                fileWriter.write("/\n");
            }
            fileWriter.write("GO\n");
        }
    }

    private boolean warnOnOutStatements(Sql sql) {
        for (String line : sql.toSql().split("\n")) {
            // The flags make ':OUT' match in any case. Each line is tested on its own after
            // splitting on \n, so leading whitespace is allowed but other text before ':out' is
            // not.
            if (line.matches("(?im)^\\s*:out .*")) {
                Scope.getCurrentScope().getLog(SqlcmdRunner.class).warning("OUT statements were detected in your script " +
                        "for change set "+this.changeSet.getId()+"::" +this.changeSet.getAuthor()+
                        ".\nThis may prevent SQLCMD output from " +
                        "being included in the Liquibase logs");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-null end delimiter among the change set's SQL changes, or null if none
     * sets one. Later changes are not consulted.
     */
    private String getEndDelimiter() {
        String endDelimiter = null;
        for (Change change : this.changeSet.getChanges()) {
            if (change instanceof AbstractSQLChange) {
                endDelimiter = ((AbstractSQLChange) change).getEndDelimiter();
                if (endDelimiter != null) {
                    break;
                }
            }
        }
        return endDelimiter;
    }
}
