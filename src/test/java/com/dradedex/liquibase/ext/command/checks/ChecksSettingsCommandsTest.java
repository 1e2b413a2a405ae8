/*
 * Exercises the checks settings commands through their prompts and through the table each command
 * prints; row finds a table line by short name, enabled flag, customization and severity. Most
 * tests start with show answered y so that a settings file exists. An answer that a prompt refuses
 * shows up as a Refused message, and the next queued answer is tried.
 */
package com.dradedex.liquibase.ext.command.checks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Pattern;

import liquibase.exception.CommandExecutionException;
import liquibase.exception.CommandValidationException;

import org.junit.jupiter.api.Test;

class ChecksSettingsCommandsTest extends ChecksTestSupport {

    private static boolean row(String table, String shortName, String enabled, String customization, String severity) {
        // The short name must be followed by at least one space of padding, so ChangeLimit does
        // not match the ChangeLimit1 row. The cells between the name and the enabled flag are
        // skipped, and only the customization is quoted; the short name is read as regex text.
        return Pattern.compile("\\| " + shortName + " +\\|[^\\n]*\\| " + enabled + " +\\| " + Pattern.quote(customization) + " +\\| " + severity + " +\\|").matcher(table).find();
    }

    @Test
    void showOffersToCreateTheSettingsFileAndPrintsTheChecks() throws Exception {
        // declined, the table shows the checks as they come
        assertTrue(row(run("show", answers("n")), "SqlPattern", "false", "SEARCH_STRING = <None>", "0"));
        // Declining still prints the checks, with SqlPattern disabled and no search string, but no
        // settings file is written.
        assertFalse(SETTINGS.exists());
        assertTrue(messages.toString().contains("you chose to not create"));

        String table = run("show", answers("y"));
        assertTrue(messages.toString().contains("liquibase.checks-settings.conf successfully created!"));
        assertTrue(row(table, "DropTableWarn", "true", "<None>", "0"));
        assertTrue(row(table, "ChangeLimit", "true", "MAX_CHANGES = 1", "0"));
        assertTrue(row(table, "SqlPattern", "false", "SEARCH_STRING = <None>", "0"));

        // the file written reads back as it was: no prompt, nothing reset
        run("customize", answers("3"), "checkName", "DropTableWarn");
        // No answers are queued for this show, so any prompt would pop an empty deque and fail;
        // passing means the file was read back with the customized severity 3.
        assertTrue(row(run("show", answers()), "DropTableWarn", "true", "<None>", "3"));
    }

    @Test
    void disableAndEnableChangeTheCheckInTheTable() throws Exception {
        run("show", answers("y"));
        assertTrue(row(run("disable", answers(), "checkName", "ChangeLimit"), "ChangeLimit", "false", "MAX_CHANGES = 1", "0"));
        // The lower-case name still finds ChangeLimit, and the message repeats the name as it was
        // typed.
        run("disable", answers(), "checkName", "changelimit");
        assertTrue(messages.toString().contains("Check 'changelimit' is already disabled.  No changes made."));
        assertTrue(row(run("enable", answers(), "checkName", "ChangeLimit"), "ChangeLimit", "true", "MAX_CHANGES = 1", "0"));
    }

    @Test
    void enablingACheckWithoutDefaultsCustomizesACopy() throws Exception {
        run("show", answers("y"));
        // The answers are used in order: 'No Grants' is refused for its space, NoGrants is taken
        // as the name, 3 is the severity, the empty search string is refused and grant is taken.
        // SqlPattern itself stays disabled.
        String table = run("enable", answers("No Grants", "NoGrants", "3", "", "grant"), "checkName", "SqlPattern");
        assertTrue(messages.toString().contains("Refused: Invalid value: 'No Grants': Only alpha-numeric characters"));
        assertTrue(messages.toString().contains("Refused: A value for 'SEARCH_STRING' is required"));
        assertTrue(row(table, "SqlPattern", "false", "SEARCH_STRING = <None>", "0"));
        assertTrue(row(table, "NoGrants", "true", "SEARCH_STRING = grant", "3"));
    }

    @Test
    void customizeChangesSeverityAndParameters() throws Exception {
        run("show", answers("y"));
        // MAJOR shows as severity 2; two is refused for MAX_CHANGES and 2 is then accepted.
        String table = run("customize", answers("MAJOR", "two", "2"), "checkName", "ChangeLimit");
        assertTrue(messages.toString().contains("Refused: Invalid value: 'two': 'MAX_CHANGES' takes a whole number"));
        assertTrue(row(table, "ChangeLimit", "true", "MAX_CHANGES = 2", "2"));

        // a disabled check is offered to be enabled; a check without parameters has its severity alone
        run("disable", answers(), "checkName", "ChangeLimit");
        // Two empty answers keep the severity and the limit, and y accepts the offer to enable the
        // disabled check. DropTableWarn has no parameters, so only its severity is asked, and
        // BLOCKER shows as 4.
        assertTrue(row(run("customize", answers("", "", "y"), "checkName", "ChangeLimit"), "ChangeLimit", "true", "MAX_CHANGES = 2", "2"));
        assertTrue(row(run("customize", answers("BLOCKER"), "checkName", "DropTableWarn"), "DropTableWarn", "true", "<None>", "4"));
    }

    @Test
    void copyAddsACheckUnderANewShortName() throws Exception {
        run("show", answers("y"));
        // The empty name gives the default name ChangeLimit1, followed by severity 1 and limit 5;
        // the original ChangeLimit row is unchanged.
        String table = run("copy", answers("", "1", "5"), "checkName", "ChangeLimit");
        assertTrue(row(table, "ChangeLimit", "true", "MAX_CHANGES = 1", "0"));
        assertTrue(row(table, "ChangeLimit1", "true", "MAX_CHANGES = 5", "1"));
        CommandExecutionException refused = assertThrows(CommandExecutionException.class, () -> run("copy", answers(), "checkName", "DropTableWarn"));
        assertTrue(refused.getMessage().contains("Check 'DropTableWarn' does not have customization options and can't be copied"));
    }

    @Test
    void deleteRemovesACopyAndRefusesADefaultCheck() throws Exception {
        run("show", answers("y"));
        run("copy", answers("Limit3", "", "3"), "checkName", "ChangeLimit");
        // When the delete is declined, Limit3 stays in the settings file; confirming removes it
        // from both the printed table and the file.
        run("delete", answers("n"), "checkName", "Limit3");
        assertTrue(settings().contains("Limit3"));
        assertFalse(run("delete", answers("y"), "checkName", "Limit3").contains("Limit3"));
        assertFalse(settings().contains("Limit3"));

        CommandExecutionException refused = assertThrows(CommandExecutionException.class, () -> run("delete", answers(), "checkName", "ChangeLimit"));
        assertTrue(refused.getMessage().contains("Check 'ChangeLimit' cannot be deleted because it is a default check"));
    }

    @Test
    void resetRestoresTheDefaultsAfterConfirmation() throws Exception {
        run("show", answers("y"));
        run("copy", answers("Limit3", "CRITICAL", "3"), "checkName", "ChangeLimit");
        // Answering n keeps the copy's CRITICAL severity (shown as 3) and its limit of 3;
        // answering y returns it to ChangeLimit's defaults, limit 1 and severity 0, while it keeps
        // its name.
        assertTrue(row(run("reset", answers("n"), "checkName", "Limit3"), "Limit3", "true", "MAX_CHANGES = 3", "3"));
        assertTrue(row(run("reset", answers("y"), "checkName", "Limit3"), "Limit3", "true", "MAX_CHANGES = 1", "0"));

        CommandExecutionException refused = assertThrows(CommandExecutionException.class, () -> run("reset", answers(), "checkName", "SqlPattern"));
        assertTrue(refused.getMessage().contains("This check can not be reset"));
    }

    @Test
    void bulkSetRefusesWithoutAProLicense() throws Exception {
        run("show", answers("y"));
        String before = settings();
        // bulkSet is refused with a validation exception, and the settings file reads exactly as
        // it did before.
        CommandValidationException refused = assertThrows(CommandValidationException.class, () -> run("bulkSet", answers("y"), "disable", true));
        assertTrue(refused.getMessage().contains("The 'checks bulkSet' command requires a valid Liquibase Pro license key."));
        assertTrue(before.equals(settings()));
    }

    @Test
    void aCheckThatDoesNotExistIsNamedInTheError() throws Exception {
        run("show", answers("y"));
        for (String command : new String[]{"enable", "disable", "customize", "copy", "delete", "reset"}) {
            // Each command fails the same way for an unknown name, and the command is passed as
            // the assertion message so a failure shows which one it was.
            CommandExecutionException refused = assertThrows(CommandExecutionException.class, () -> run(command, answers(), "checkName", "NoSuchCheck"));
            assertTrue(refused.getMessage().contains("Check 'NoSuchCheck' does not exist."), command);
        }
    }

    @Test
    void aSettingsFileWrittenByHandIsRewrittenWithInfoSeverities() throws Exception {
        run("show", answers("y"));
        run("customize", answers("4"), "checkName", "DropTableWarn");
        // Keeps the file only from the first !!com onward; when show reads it back, the
        // DropTableWarn severity that was customized to 4 reads as 0, and the file is rewritten
        // with its version header first.
        String handWritten = settings().substring(settings().indexOf("!!com"));
        Files.write(SETTINGS.toPath(), handWritten.getBytes());
        assertTrue(row(run("show", answers()), "DropTableWarn", "true", "<None>", "0"));
        assertTrue(settings().startsWith("Quality Checks Version: 1.0"));
    }
}
