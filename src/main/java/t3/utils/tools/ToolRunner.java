package t3.utils.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import app.utils.CommandOption;
import t3.utils.connman.ConnectionEntry;
import t3.utils.export.formatoptions.CommandLineOptions;

/**
 * Builds the command line of a MongoDB tool for a connection and runs it.
 */
public final class ToolRunner {

    private ToolRunner() {
    }

    /**
     * executable --host h --port p [--username u] options... positional... ; an option with an
     * argument is written as name=argument.
     */
    public static List<String> command(String executable, ConnectionEntry entry, CommandLineOptions options,
                                       String... positional) {
        List<String> command = new ArrayList<>(List.of(executable, "--host", entry.getHost(), "--port",
                String.valueOf(entry.getPort())));
        if (StringUtils.isNotEmpty(entry.getUserName())) {
            command.add("--username=" + entry.getUserName());
        }
        for (Object o : options.getOptions()) {
            CommandOption option = (CommandOption) o;
            command.add(option.getArgument() == null ? option.getName() : option.getName() + "=" + option.getArgument());
        }
        command.addAll(List.of(positional));
        return command;
    }

    public static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Hands each line the tool prints to output until it ends.
     *
     * @return The tool's exit code.
     */
    public static int waitFor(Process process, Consumer<String> output) throws IOException, InterruptedException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.accept(line);
            }
        }
        return process.waitFor();
    }
}
