/*
 * Declares the typed liquibase.sqlcmd.* settings of the sqlcmd runner, each built once in the
 * static block from a single builder rooted at ConfigurationKeys.PREFIX. Callers read the values
 * through these public constants. ConfigurationKeys.getFullKey gives the same full key as a
 * string.
 */
package com.dradedex.liquibase.ext.config;

import liquibase.configuration.AutoloadedConfigurations;
import liquibase.configuration.ConfigurationDefinition;

/**
 * The liquibase.sqlcmd.* settings of the sqlcmd runner.
 */
public class SqlcmdConfiguration implements AutoloadedConfigurations {

    /**
     * Only TEMP_KEEP and TEMP_OVERWRITE get defaults (false and true). The others have no default
     * set here, so they carry only what the user configures.
     */
    public static final ConfigurationDefinition<String> PATH;
    public static final ConfigurationDefinition<Integer> TIMEOUT;
    public static final ConfigurationDefinition<String> ARGS;
    public static final ConfigurationDefinition<Boolean> TEMP_KEEP;
    public static final ConfigurationDefinition<String> TEMP_NAME;
    public static final ConfigurationDefinition<String> TEMP_PATH;
    public static final ConfigurationDefinition<Boolean> TEMP_OVERWRITE;
    public static final ConfigurationDefinition<String> LOG_FILE;
    public static final ConfigurationDefinition<String> CATALOG_NAME;

    static {
        // Every define call below is scoped by the prefix, so "timeout" becomes the key
        // liquibase.sqlcmd.timeout.
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder(ConfigurationKeys.PREFIX);
        PATH = builder.define("path", String.class).setDescription("Path to the sqlcmd executable").build();
        TIMEOUT = builder.define("timeout", Integer.class).setDescription("Seconds to wait for sqlcmd; -1 waits without limit").build();
        ARGS = builder.define("args", String.class).setDescription("Extra arguments to pass to sqlcmd").build();
        // The four temporary-file settings share the keep.temp stem, giving keys such as
        // liquibase.sqlcmd.keep.temp.overwrite.
        TEMP_KEEP = builder.define("keep.temp", Boolean.class).setDescription("Keep the temporary script file after the run").setDefaultValue(false).build();
        TEMP_NAME = builder.define("keep.temp.name", String.class).setDescription("Name of the temporary script file").build();
        TEMP_PATH = builder.define("keep.temp.path", String.class).setDescription("Folder of the temporary script file").build();
        TEMP_OVERWRITE = builder.define("keep.temp.overwrite", Boolean.class).setDescription("Overwrite a temporary script file of the same name").setDefaultValue(true).build();
        LOG_FILE = builder.define("logFile", String.class).setDescription("File to which sqlcmd writes its output").build();
        CATALOG_NAME = builder.define("catalogName", String.class).setDescription("Catalog the script runs in").build();
    }

    /**
     * Holds the key prefix apart from the definitions, so that the static block can use it while
     * the definitions are being built.
     */
    public static class ConfigurationKeys {
        public static final String PREFIX = "liquibase.sqlcmd";

        /**
         * Joins prefix and name with a dot, as the builder does: getFullKey("logFile") returns
         * "liquibase.sqlcmd.logFile".
         */
        public static String getFullKey(String name) {
            return PREFIX + "." + name;
        }
    }
}
