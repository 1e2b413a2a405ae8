package com.dradedex.liquibase.ext.checks.config;

/**
 * The checks settings as read. Settings that are not versioned were not written by these
 * commands, and encoded ones were decoded from a stored form: either is written anew once read.
 * The accessors here keep plain text only, so they never set encoded.
 */
public class FileAccessorDTO {
    public String contents;
    public boolean versioned;
    public boolean encoded;
}
