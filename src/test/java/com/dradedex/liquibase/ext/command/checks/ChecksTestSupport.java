/*
 * Runs a checks subcommand through CommandScope inside a child Liquibase Scope whose UI is
 * AnsweringUI and whose resources come from the working folder, so settings files and changelogs
 * are plain files there. Answers wait in a deque that all runs within one test share, and one
 * answer is popped per prompt. messages collects every UI message and echoed prompt across runs,
 * while output holds only the latest run's command output. Each test starts with no settings file.
 */
package com.dradedex.liquibase.ext.command.checks;

import com.dradedex.liquibase.ext.checks.config.CheckSettingsConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import liquibase.AbstractExtensibleObject;
import liquibase.Scope;
import liquibase.command.CommandScope;
import liquibase.resource.DirectoryResourceAccessor;
import liquibase.ui.InputHandler;
import liquibase.ui.UIService;

import org.junit.jupiter.api.BeforeEach;

/**
 * Runs checks commands as the command line does, in the working folder, answering their prompts
 * from a list as a user at the console would: an answer the prompt refuses is followed by the next.
 */
abstract class ChecksTestSupport {
    /**
     * A path relative to the working folder, the same file the commands read and rewrite.
     */
    static final File SETTINGS = new File(CheckSettingsConfigHelper.LIQUIBASE_CHECKS_SETTINGS_CONF);

    final StringBuilder messages = new StringBuilder();
    /**
     * Answers that one run does not use stay queued for the next run in the same test.
     */
    final Deque<String> answers = new ArrayDeque<>();
    ByteArrayOutputStream output;

    @BeforeEach
    void removeSettings() {
        // Deletes every file in the working folder whose name begins with the settings file's
        // name, so no test reads settings left by an earlier one.
        File[] files = new File(".").listFiles((dir, name) -> name.startsWith(SETTINGS.getName()));
        Arrays.stream(files).forEach(File::delete);
    }

    /**
     * Runs the command with the arguments (name, value, ...) and the answers, and returns what it
     * wrote to its output, which stays in output when it fails.
     */
    String run(String command, String[] answers, Object... arguments) throws Exception {
        this.answers.addAll(Arrays.asList(answers));
        // Assigned before the command runs, so after an exception the test can still read what the
        // failed run wrote.
        ByteArrayOutputStream out = output = new ByteArrayOutputStream();
        Map<String, Object> scope = new HashMap<>();
        scope.put(Scope.Attr.ui.name(), new AnsweringUI());
        scope.put(Scope.Attr.resourceAccessor.name(), new DirectoryResourceAccessor(new File(".")));
        Scope.child(scope, () -> {
            CommandScope commandScope = new CommandScope("checks", command).setOutput(out);
            // Arguments come as name, value pairs; an odd count throws on the missing value.
            for (int i = 0; i < arguments.length; i += 2) {
                commandScope.addArgumentValue((String) arguments[i], arguments[i + 1]);
            }
            commandScope.execute();
        });
        return out.toString();
    }

    static String[] answers(String... answers) {
        return answers;
    }

    static String settings() throws IOException {
        return new String(Files.readAllBytes(SETTINGS.toPath()));
    }

    class AnsweringUI extends AbstractExtensibleObject implements UIService {
        @Override
        public int getPriority() {
            return PRIORITY_SPECIALIZED;
        }

        @Override
        public void sendMessage(String message) {
            messages.append(message).append('\n');
        }

        @Override
        public void sendErrorMessage(String message) {
            sendMessage(message);
        }

        @Override
        public void sendErrorMessage(String message, Throwable exception) {
            sendMessage(message);
        }

        @Override
        public <T> T prompt(String prompt, T valueIfNoEntry, InputHandler<T> inputHandler, Class<T> type) {
            while (true) {
                // pop throws when the deque is empty, so a prompt the test did not answer fails
                // the run instead of waiting for input.
                String answer = answers.pop();
                sendMessage(prompt + " " + answer);
                // An empty answer returns the default when there is one or when the handler allows
                // empty input; otherwise it is parsed like any other answer.
                if (answer.isEmpty() && (valueIfNoEntry != null || inputHandler.shouldAllowEmptyInput())) {
                    return valueIfNoEntry;
                }
                try {
                    return inputHandler.parseInput(answer, type);
                } catch (IllegalArgumentException e) {
                    // A refused answer is logged with the handler's reason, and the loop takes the
                    // next answer, as a console user would type again.
                    sendMessage("Refused: " + e.getMessage());
                }
            }
        }

        @Override
        public void setAllowPrompt(boolean allowPrompt) {
        }

        @Override
        public boolean getAllowPrompt() {
            return true;
        }
    }
}
