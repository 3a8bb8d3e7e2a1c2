/*
 * Holds a list of command-line options and answers questions about it by option name, such as
 * whether "--db" or "--collection" is present and what argument goes with it. The constructor, add
 * and addAll fill the list, and every query scans it in insertion order. toMap and fromMap turn
 * the options into a map with a version entry and back again.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import app.utils.CommandOption;

public class CommandLineOptions {

  protected final List<CommandOption> options = new ArrayList<>();

  /**
   * A null collection leaves the list empty. Each element is passed to the CommandOption
   * constructor that takes a CommandOption, and the new object is stored.
   */
  public CommandLineOptions(Collection options) {
    if (options == null) return;
    for (CommandOption opt : (Collection<CommandOption>) options) {
      this.options.add(new CommandOption(opt));
    }
  }

  public List getOptions() {
    return new ArrayList<>(this.options);
  }

  public void addAll(Collection options) {
    this.options.addAll(options);
  }

  public void add(CommandOption option) {
    this.options.add(option);
  }

  public boolean isArchive() {
    return hasOption("--archive");
  }

  public boolean isCollection() {
    return hasOption("--collection");
  }

  public boolean isDatabase() {
    // Database mode needs "--db" without "--collection". With both present, only isCollection is
    // true.
    return hasOption("--db") && !isCollection();
  }

  public boolean isServer() {
    // Server mode is simply the absence of "--db", whatever other options are set.
    return !hasOption("--db");
  }

  public String getCollection() {
    return (String) getArgumentOf("--collection").orElse(null);
  }

  public String getDatabase() {
    return (String) getArgumentOf("--db").orElse(null);
  }

  public boolean isStopOnError() {
    return hasOption("--stopOnError");
  }

  protected boolean hasOption(String option) {
    // Matching with option::equals means an option whose name is null never matches and never
    // throws.
    return options.stream().map(CommandOption::getName).anyMatch(option::equals);
  }

  private Optional getArgumentOf(String option) {
    return getOption(option).map(CommandOption::getArgument);
  }

  public Optional<CommandOption> getOption(String option) {
    // With duplicate names the first added option wins, so getDatabase reads the argument of the
    // earliest "--db".
    return options.stream().filter(o -> option.equals(o.getName())).findFirst();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof CommandLineOptions) {
      return Objects.equals(options, ((CommandLineOptions) other).options);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(options);
  }

  public Map toMap() {
    Map properties = new HashMap<>();
    properties.put("version", "1.0");
    // The live list goes into the map, so options added later are visible to a caller that still
    // holds the map.
    properties.put("options", options);
    return properties;
  }

  public static CommandLineOptions fromMap(Map properties) {
    // A map with no "options" entry gives null here, which the constructor turns into an empty
    // option list.
    List options = (List) properties.get("options");
    return new CommandLineOptions(options);
  }
}
