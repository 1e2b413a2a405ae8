/*
 * Runs the checks run command over small changelogs written to the working folder, then reads its
 * report: each issue with its changeset and severity, the changesets validated, the checks run,
 * and the checks that were skipped or failed. A run that finds issues ends in an exception whose
 * cause carries the exit code of the highest severity found, and failedRun extracts that code.
 * Before each test a settings file is written in which ChangeLimit is MAJOR, DropTableWarn is
 * MINOR and NoGrants, a copy of SqlPattern, searches for grant at CRITICAL.
 */
package com.dradedex.liquibase.ext.command.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import liquibase.exception.CommandExecutionException;
import liquibase.command.CommandFailedException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChecksRunCommandTest extends ChecksTestSupport {

    /**
     * The exit code of a run that fails for the severity of what it found.
     */
    private int failedRun(Object... arguments) {
        // The run must throw, and its cause is cast to CommandFailedException, so a failure of any
        // other kind ends the test with a ClassCastException instead of returning an exit code.
        CommandExecutionException failed = assertThrows(CommandExecutionException.class, () -> run("run", answers(), arguments));
        return ((CommandFailedException) failed.getCause()).getExitCode();
    }

    /**
     * Only changeset 2 contains grant, and each changeset holds a single statement.
     */
    private static final String CHANGELOG = "--liquibase formatted sql\n"
            + "--changeset ann:1\nCREATE TABLE person (id INT);\n"
            + "--changeset ann:2\nGRANT SELECT ON person TO bob;\n"
            + "--changeset bob:3\nDROP TABLE old_person;\n";

    @BeforeEach
    void writeChangelogsAndSettings() throws Exception {
        Files.write(Paths.get("changelog.sql"), CHANGELOG.getBytes());
        Files.write(Paths.get("drop.yaml"), ("databaseChangeLog:\n- changeSet:\n    id: 1\n    author: bob\n    changes:\n"
                + "    - dropTable: {tableName: a}\n    - dropTable: {tableName: b}\n").getBytes());
        // Each answer feeds one prompt in order: y lets show create the settings file; for
        // ChangeLimit, MAJOR is the severity and the empty answer keeps its limit of 1; enabling
        // SqlPattern takes a name, a severity and a search string for a new check.
        run("show", answers("y"));
        run("customize", answers("MAJOR", ""), "checkName", "ChangeLimit");
        run("customize", answers("MINOR"), "checkName", "DropTableWarn");
        run("enable", answers("NoGrants", "CRITICAL", "grant"), "checkName", "SqlPattern");
    }

    @Test
    void runListsTheIssuesAndExitsWithTheHighestSeverity() throws Exception {
        // CRITICAL maps to return code 3 and outranks every other issue found, so the NoGrants
        // finding on changeset 2 sets the exit code.
        assertEquals(3, failedRun("changelogFile", "changelog.sql"));
        String report = output.toString();
        assertTrue(report.contains("Changeset ID:       2\nChangeset Filepath: changelog.sql\n"
                + "Check Name:         Search the changeset SQL for a pattern (NoGrants)\nCheck Severity:     CRITICAL (Return code: 3)\n"
                + "Message:            The SQL matches 'grant'."), report);
        assertTrue(report.contains("Changesets Validated:\n  ID: 1; Author: ann; File path: changelog.sql\n  ID: 2;"), report);
        assertTrue(report.contains("Checks run against each changeset:\n  Warn when a table is dropped\n  Limit the changes in a changeset\n"
                + "  Search the changeset SQL for a pattern (Short Name: NoGrants)\n"), report);
        assertTrue(messages.toString().contains("No valid Liquibase Pro license key detected!"));
    }

    @Test
    void everyFindingIsAnIssueAndOnlyNamedChecksRun() throws Exception {
        // The two dropTable changes give one DropTableWarn issue each and one ChangeLimit issue (2
        // changes against a limit of 1), so MAJOR's code 2 is the exit code. The space after the
        // comma in the list of names is accepted.
        assertEquals(2, failedRun("changelogFile", "drop.yaml", "checkName", "DropTableWarn, ChangeLimit"));
        String report = output.toString();
        assertTrue(report.contains("Message:            Table 'a' is dropped."));
        assertTrue(report.contains("Message:            Table 'b' is dropped."));
        assertTrue(report.contains("Check Severity:     MAJOR (Return code: 2)\nMessage:            The changeset has 2 changes, more than the 1 allowed."));
        assertFalse(report.contains("NoGrants"));

        CommandExecutionException unknown = assertThrows(CommandExecutionException.class,
                () -> run("run", answers(), "changelogFile", "drop.yaml", "checkName", "NoGrants,Nope,Nada"));
        assertTrue(unknown.getMessage().contains("One or more specified checks not found: 'Nope', 'Nada'."));
    }

    @Test
    void aChangelogWithNothingToFindExitsZero() throws Exception {
        Files.write(Paths.get("clean.sql"), "--liquibase formatted sql\n--changeset ann:1\nCREATE TABLE person (id INT);\n".getBytes());
        // Because nothing is thrown here, no issue was found and the run ended with code zero.
        run("run", answers(), "changelogFile", "clean.sql");
        assertTrue(output.toString().contains("Changesets Validated:\n  ID: 1; Author: ann; File path: clean.sql"));
        assertFalse(output.toString().contains("found the following issues"));
    }

    @Test
    void aMissingChangelogOrJsonWithoutLicenseIsRefused() {
        Exception missing = assertThrows(CommandExecutionException.class, () -> run("run", answers(), "changelogFile", "nothere.sql"));
        assertTrue(missing.getMessage().contains("WARNING: The changelog file 'nothere.sql' was not located."));
        // Without a license, JSON output is refused; only the message that names the command is
        // checked, so any exception type passes.
        Exception json = assertThrows(Exception.class, () -> run("run", answers(), "changelogFile", "changelog.sql", "format", "json"));
        assertTrue(json.getMessage().contains("checks run --format=json"), json.getMessage());
    }

    @Test
    void beyondFiveChecksTheRestAreSkippedForTheCommunityLimit() throws Exception {
        // Together with the three checks the setup leaves enabled, these copies make six; the
        // report must list Grants2 under the community limit of 5.
        run("copy", answers("Limit3", "", "3"), "checkName", "ChangeLimit");
        run("copy", answers("Limit4", "", "4"), "checkName", "ChangeLimit");
        run("copy", answers("Grants2", "", "grant"), "checkName", "NoGrants");
        failedRun("changelogFile", "changelog.sql");
        assertTrue(output.toString().contains("Checks Skipped Due to Community Limit of 5 Checks:\n"
                + "  Search the changeset SQL for a pattern (Short Name: Grants2)\n"), output.toString());
    }

    @Test
    void aCheckThatFailsIsReportedAndTheOthersGoOn() throws Exception {
        // The empty answer keeps NoGrants' severity, and (unclosed becomes its search string, a
        // pattern with an unclosed group. NoGrants skips the changeset and is named for it in the
        // report, while DropTableWarn and ChangeLimit still run and ChangeLimit's MAJOR issue
        // gives exit code 2.
        run("customize", answers("", "(unclosed"), "checkName", "NoGrants");
        assertEquals(2, failedRun("changelogFile", "drop.yaml"));
        assertTrue(output.toString().contains("Changeset SQL not parsed by the following checks (please review them directly):\n"
                + "  ID: 1; Author: bob; File path: drop.yaml\n    Skipped by: NoGrants\n"), output.toString());
        assertTrue(output.toString().contains("Table 'a' is dropped."));
    }
}
