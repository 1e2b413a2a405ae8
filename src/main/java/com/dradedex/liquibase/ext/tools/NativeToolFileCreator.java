package com.dradedex.liquibase.ext.tools;

import java.io.File;
import java.io.IOException;

import liquibase.changelog.ChangeSet;

/**
 * Creates the temporary script file that a native tool runs: under the configured name, or else
 * one made from the changeset, in the configured folder or else the system's temporary folder.
 */
public class NativeToolFileCreator {
    private final ChangeSet changeSet;
    private final String name;
    private final String path;
    private final boolean overwrite;
    private final boolean keep;

    public NativeToolFileCreator(ChangeSet changeSet, String name, String path, boolean overwrite, boolean keep) {
        this.changeSet = changeSet;
        this.name = name;
        this.path = path;
        this.overwrite = overwrite;
        this.keep = keep;
    }

    /**
     * Refuses a named file that exists when overwrite is off. The file is removed when the JVM
     * exits unless it is kept.
     */
    public File generateTemporaryFile(FileTypeEnum fileType) throws IOException {
        File folder = new File(path != null ? path : System.getProperty("java.io.tmpdir"));
        File file;
        if (name != null) {
            file = new File(folder, name);
            if (file.exists() && !overwrite) {
                throw new IOException("The temporary file '" + file.getAbsolutePath() + "' already exists and overwriting it is turned off");
            }
            file.createNewFile();
        } else {
            String prefix = ("liquibase-" + changeSet.getId() + "-").replaceAll("[^A-Za-z0-9_.-]", "_");
            file = File.createTempFile(prefix, "." + fileType.name(), folder);
        }
        if (!keep) {
            file.deleteOnExit();
        }
        return file;
    }

    public enum FileTypeEnum {
        sql
    }
}
