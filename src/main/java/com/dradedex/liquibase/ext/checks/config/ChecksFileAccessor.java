/*
 * Stores the checks settings in a file on disk, adding a fixed version header on write and
 * stripping it on read. loadFileContents reports through the versioned flag whether that header
 * was present. writeFileContents prefixes the header and delegates to makeBackup, which does the
 * write and announces the path only when asked. Both directions use the output file encoding
 * setting, so text written here reads back unchanged.
 */
package com.dradedex.liquibase.ext.checks.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import liquibase.GlobalConfiguration;
import liquibase.Scope;
import lombok.SneakyThrows;

/**
 * Keeps the checks settings in a file, below a version header.
 */
public class ChecksFileAccessor implements FileAccessor {

    /**
     * The match on read is exact, line breaks included. Any change to this text makes every file
     * written earlier read as unversioned, with the old header left inside its contents.
     */
    static final String HEADER = "Quality Checks Version: 1.0\nIMPORTANT: DO NOT MODIFY THIS FILE DIRECTLY. UNRECOVERABLE and UNSUPPORTED ERRORS ARE LIKELY IF YOU EDIT THIS FILE DIRECTLY.\nThis file is created and modified by running commands in the Liquibase CLI.\nFor help using quality checks, visit the documentation at https://docs.liquibase.com/quality-checks\n\n-----------------------------------------------------------------------------------------------\n";

    @Override
    public FileAccessorDTO loadFileContents(String filename) throws IOException {
        File file = new File(filename);
        // A directory and a missing path both count as not found, as the interface requires.
        if (!file.isFile()) {
            throw new FileNotFoundException(filename);
        }
        String text = new String(Files.readAllBytes(file.toPath()), GlobalConfiguration.OUTPUT_FILE_ENCODING.getCurrentValue());
        FileAccessorDTO fileAccessorDTO = new FileAccessorDTO();
        fileAccessorDTO.versioned = text.startsWith(HEADER);
        // Example: a file holding the header followed by "rules: []" yields versioned true and
        // contents "rules: []". Without the exact header, the whole text is kept as contents.
        fileAccessorDTO.contents = fileAccessorDTO.versioned ? text.substring(HEADER.length()) : text;
        return fileAccessorDTO;
    }

    @Override
    public void writeFileContents(String filename, String contents) {
        // The null encoding selects the output encoding setting, and false keeps the user message
        // off.
        makeBackup(new File(filename), HEADER + contents, null, false);
    }

    /**
     * Writes the text to the file, in the given encoding or else the output file encoding, and
     * tells the user where it was written when asked to.
     */
    @SneakyThrows
    public static void makeBackup(File file, String fileContents, String encoding, boolean announce) {
        // Files.write with no options creates the file or truncates an existing one, so earlier
        // contents are replaced, not appended to.
        Files.write(file.toPath(), fileContents.getBytes(encoding != null ? encoding : GlobalConfiguration.OUTPUT_FILE_ENCODING.getCurrentValue()));
        if (announce) {
            Scope.getCurrentScope().getUI().sendMessage("A backup of the checks settings was written to '" + file.getAbsolutePath() + "'.");
        }
    }
}
