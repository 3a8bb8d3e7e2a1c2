/*
 * Holds one option of a mongo tool as an immutable value, a name with an argument or null for a
 * flag, with equality over both fields.
 */
package app.utils;

import java.util.Objects;

/** One command-line option of a mongo tool: its name and its argument, or null for a flag. */
public class CommandOption {

    private final String name;

    private final String argument;

    public CommandOption(String name) {
        this(name, null);
    }

    public CommandOption(String name, String argument) {
        this.name = name;
        this.argument = argument;
    }

    /**
     * Copies another option's name and argument.
     */
    public CommandOption(CommandOption other) {
        this(other.name, other.argument);
    }

    public String getName() {
        return name;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public boolean equals(Object other) {
        // A flag with a null argument differs from the same name with an empty argument.
        return other instanceof CommandOption && Objects.equals(name, ((CommandOption) other).name)
                && Objects.equals(argument, ((CommandOption) other).argument);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, argument);
    }
}
