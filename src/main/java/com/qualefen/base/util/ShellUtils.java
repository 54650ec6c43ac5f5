/*
 * Runs one command through a new sh or su process by writing it, followed by "exit", to the
 * shell's standard input. It then reads all of standard output, then all of standard error, and
 * waits for the exit code. Every outcome becomes a CommandResult. On an I/O error or interrupt,
 * the result is -1 and both messages are null. The process is destroyed in every case.
 */
package com.qualefen.base.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a shell command, as the app (sh) or as root (su).
 */
public class ShellUtils {

    /**
     * Its fields are public and mutable; execCommand fills them once.
     */
    public static class CommandResult {
        /** The shell's exit code, -1 when it could not run. */
        public int result;
        /** The standard output, its lines ending in "\n". */
        public String successMsg;
        public String errorMsg;

        CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            // With isRoot, the command runs under su, so it works only where su exists.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (OutputStream input = process.getOutputStream()) {
                // Closing the stream after "exit" ends the shell's input, so the shell finishes
                // and the reads below reach end of stream.
                input.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            }
            // Output is read to its end before error is read.
            String output = read(process.getInputStream());
            String error = read(process.getErrorStream());
            return new CommandResult(process.waitFor(), output, error);
        } catch (IOException | InterruptedException e) {
            Logger.e("execCommand " + command, e);
            // Callers must check for null messages; DeviceUtil relies on its catch for this.
            return new CommandResult(-1, null, null);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static String read(InputStream stream) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Each line gets "\n" appended, so empty output gives "" and one line "3" gives
                // "3\n".
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
