/*
 * Keeps the checks settings in a map keyed by file name, with no header, so every load reports
 * versioned and returns the text exactly as written. A name that was never written reads as not
 * found, just as a missing file does for the disk accessor.
 */
package com.dradedex.liquibase.ext.checks.config;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the checks settings in memory, for an integration that runs checks without a settings
 * file.
 */
public class InMemoryChecksFileAccessor implements FileAccessor {
    /**
     * A plain HashMap, with no synchronization.
     */
    private final Map<String, String> files = new HashMap<>();

    @Override
    public FileAccessorDTO loadFileContents(String filename) throws FileNotFoundException {
        if (!files.containsKey(filename)) {
            throw new FileNotFoundException(filename);
        }
        FileAccessorDTO fileAccessorDTO = new FileAccessorDTO();
        fileAccessorDTO.contents = files.get(filename);
        fileAccessorDTO.versioned = true;
        return fileAccessorDTO;
    }

    @Override
    public void writeFileContents(String filename, String contents) {
        files.put(filename, contents);
    }
}
