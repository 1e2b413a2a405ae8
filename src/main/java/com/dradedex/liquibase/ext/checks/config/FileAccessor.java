package com.dradedex.liquibase.ext.checks.config;

import java.io.IOException;

/**
 * Where the checks settings are kept.
 */
public interface FileAccessor {
    /**
     * Throws FileNotFoundException when there are no settings under this name.
     */
    FileAccessorDTO loadFileContents(String filename) throws IOException;

    void writeFileContents(String filename, String contents);
}
