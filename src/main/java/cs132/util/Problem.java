package cs132.util;

import cs132.vapor.main.Options$Entry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A message tied to a source position, optionally with a second, related position. */
public final class Problem {
  private final SourcePos pos;
  private final String message;
  private final SourcePos pos2;
  private final String message2;

  public Problem(SourcePos pos, String message) {
    // pos2 and message2 stay null, so toString prints only the first part.
    this(pos, message, null, null);
  }

  public Problem(SourcePos pos, String message, SourcePos pos2, String message2) {
    this.pos = pos;
    this.message = message;
    this.pos2 = pos2;
    this.message2 = message2;
  }

  @Override public String toString() {
    String s = pos + ": " + message;
    // With positions 3:5 and 1:2 this gives "3:5: message (1:2: message2)".
    if (pos2 != null) s += " (" + pos2 + ": " + message2 + ")";
    return s;
  }

  public static final class Ref {
    private Ref() {}

    /**
     * Reads the options of a sub-command; args[0] is the sub-command itself. "-name" sets a Flag,
     * "-name=value" fills an Arg. Returns the other arguments in order, or null after printing
     * one line on err about the first bad option.
     */
    public static List<String> parse$271509fb(
        PrintWriter err, String[] args, Options$Entry... entries) {
      List<String> rest = new ArrayList<String>();
      Set<String> seen = new HashSet<String>();
      // Starts at 1 because args[0] is the sub-command.
      for (int i = 1; i < args.length; i++) {
        String arg = args[i];
        // Plain arguments may come before, between or after options, and their order is kept.
        if (!arg.startsWith("-")) {
          rest.add(arg);
          continue;
        }
        int eq = arg.indexOf('=');
        // Both "-name" and "-name=value" give the name "name".
        String name = arg.substring(1, eq < 0 ? arg.length() : eq);
        Options$Entry entry = null;
        // There is no break, so if two entries share a name the last one wins.
        for (Options$Entry e : entries)
          if (e.name.equals(name)) entry = e;
        if (entry == null) {
          err.println("Unrecognized option " + StringUtil.jq(arg) + ".");
          // Options read before the bad one stay set in their entries.
          return null;
        }
        // Checked by name, so "-x" followed by "-x=1" also counts as a repeat.
        if (!seen.add(name)) {
          err.println("Option \"-" + name + "\" given more than once.");
          return null;
        }
        if (entry instanceof Options$Entry.Flag) {
          if (eq >= 0) {
            err.println("Option \"-" + name + "\" does not take a value.");
            return null;
          }
          Options$Entry.Flag flag = LangUtil.cast(entry);
          flag.set = true;
        } else {
          if (eq < 0) {
            err.println("Option \"-" + name + "\" needs a value: \"-" + name + "=...\".");
            return null;
          }
          Options$Entry.Arg value = LangUtil.cast(entry);
          // Only the first '=' splits, so "-o=a=b" gives the value "a=b".
          value.value = arg.substring(eq + 1);
        }
      }
      return rest;
    }
  }
}
