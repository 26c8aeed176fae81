package cern.fesa.utils.process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external programs.
 */
public final class ProcessUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

    private ProcessUtils() {
    }

    /**
     * Runs the command, split at white space, in the working directory and waits for it. A null
     * environment keeps this program's own. The command's output is logged; a non-zero exit code
     * throws IOException with that output.
     */
    public static void launchProcessWithEnvironment(String command, Map<String, String> environment, File workingDirectory)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder();
        StringTokenizer tokens = new StringTokenizer(command);
        while (tokens.hasMoreTokens()) {
            builder.command().add(tokens.nextToken());
        }
        if (environment != null) {
            builder.environment().clear();
            builder.environment().putAll(environment);
        }
        builder.directory(workingDirectory).redirectErrorStream(true);
        LOGGER.debug("Running {}", command);
        Process process = builder.start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int exitCode = process.waitFor();
        LOGGER.debug("{}", output);
        if (exitCode != 0) {
            throw new IOException("Command " + command + " ended with exit code " + exitCode + ": " + output);
        }
    }
}
