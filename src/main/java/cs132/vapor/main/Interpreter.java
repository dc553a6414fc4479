/*
 * Command-line entry point for a Vapor program tool with two sub-commands: "parse" checks that a
 * file parses, and "run" executes its Main function. Options are declared as Flag and Arg entries
 * and handed to Problem.Ref.parse$271509fb, which fills them in and returns the leftover
 * non-option arguments. Validated values then flow into run, which parses through ParserHelper,
 * builds register input for MIPS mode, calls VaporInterpreter.run and reports statistics on
 * success or the failure details. Statistics are built as a tree of Heading, Branch and Leaf
 * nodes, converted to PlainTree rows with preformatted values, and printed with right-aligned
 * numbers. Errors are written to err and end by throwing the object returned from exit(code)
 * instead of returning.
 */
package cs132.vapor.main;

import cs132.util.CommandLineLauncher;
import cs132.util.LangUtil;
import cs132.util.Problem;
import cs132.util.StringUtil;
import cs132.vapor.ast.VFunction;
import cs132.vapor.ast.VaporProgram;
import cs132.vapor.interpreter.VaporInterpreter;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interpreter extends CommandLineLauncher.TextOutput {
  public static void main(String[] args) {
    CommandLineLauncher.run(new Interpreter(), args);
  }

  /**
   * The whole args array, including the sub-command word, is passed on to the option parser. Exit
   * codes used are 0 after "help", 1 for usage errors, and 2 from ParserHelper for parse and read
   * failures.
   */
  @Override public final void run$10238c6d(
      PrintWriter out, PrintWriter err, String[] args)
      throws CommandLineLauncher.Exit {
    // With no arguments the usage is printed and the method returns normally, whereas "help"
    // prints it and then throws exit(0).
    if (args.length == 0) { printUsage(out); return; }
    String command = args[0];
    if (command.equals("help")) {
      printUsage(out);
      throw exit(0);
    } else if (command.equals("parse")) {
      Options$Entry.Flag mipsFlag = new Options$Entry.Flag("mips");
      Options$Entry.Flag debugFlag = new Options$Entry.Flag("allow-debug-print");
      // The entries are read after this call, so the parser records its results in them. A null
      // result means an option could not be handled.
      List<String> paths = Problem.Ref.parse$271509fb(err, args, mipsFlag, debugFlag);
      if (paths == null) {
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }
      if (paths.size() == 0) {
        err.println("Expecting a path to a Vapor program file.");
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }
      if (paths.size() > 1) {
        err.println("Found too many non-option arguments: " +
            StringUtil.join(paths, " "));
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }

      // Only one path is accepted. ParserHelper.parse throws an exit on any read or parse problem,
      // so reaching the next line means the file parsed.
      ParserHelper.parse(paths.get(0), err, mipsFlag.set, debugFlag.set);

      out.println("Program parsed successfully");
    } else if (command.equals("run")) {
      Options$Entry.Flag statsFlag = new Options$Entry.Flag("stats");
      Options$Entry.Flag mipsFlag = new Options$Entry.Flag("mips");
      Options$Entry.Flag debugFlag = new Options$Entry.Flag("allow-debug-print");
      Options$Entry.Arg maxStackFlag = new Options$Entry.Arg("max-stack");
      Options$Entry.Arg maxHeapFlag = new Options$Entry.Arg("max-heap");
      Options$Entry.Arg argsFlag = new Options$Entry.Arg("args");
      Options$Entry.Arg stackFlag = new Options$Entry.Arg("stack");
      Options$Entry.Arg regsFlag = new Options$Entry.Arg("regs");
      Options$Entry.Flag noTraceError = new Options$Entry.Flag("no-stack-trace-on-explicit-error");

      // A null result means an option could not be handled. In that case the caller prints a hint
      // and exits with code 1.
      List<String> paths = Problem.Ref.parse$271509fb(err, args,
          statsFlag, mipsFlag, debugFlag, maxStackFlag, maxHeapFlag,
          argsFlag, stackFlag, regsFlag, noTraceError);
      if (paths == null) {
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }
      boolean stats = statsFlag.set;
      boolean mips = mipsFlag.set;

      // The default stack depth is 128. A min of 1 makes parseIntArg reject zero and negative
      // depths.
      int maxStack = 128;
      if (maxStackFlag.value != null)
        maxStack = parseIntArg(err, "max-stack", maxStackFlag.value, 1);

      int maxHeap = 1 << 20; // MB
      if (maxHeapFlag.value != null) {
        // The text is lowercased only to test the suffix, so "4M" is accepted. The amount is cut
        // from the original string, which has the same length. For example, "32k" gives the amount
        // "32" and the multiplier 1024, which is 32768 bytes.
        String value = maxHeapFlag.value.toLowerCase();
        String amount;
        int multiplier;
        if (value.endsWith("b")) {
          amount = maxHeapFlag.value.substring(0, value.length() - 1);
          multiplier = 1;
        } else if (value.endsWith("k")) {
          amount = maxHeapFlag.value.substring(0, value.length() - 1);
          multiplier = 1 << 10;
        } else if (value.endsWith("m")) {
          amount = maxHeapFlag.value.substring(0, value.length() - 1);
          multiplier = 1 << 20;
        } else {
          err.println("Invalid value for max-heap: \"" +
              maxHeapFlag.value + "\"");
          err.println("Expecting an integer followed by \"b\", \"k\", " +
              "or \"m\"");
          throw exit(1);
        }
        // The product is formed in long so it cannot wrap before the range check. For example,
        // "2047m" gives 2146435072 and is accepted, while "2048m" gives 2147483648, which is above
        // Integer.MAX_VALUE, and exits.
        long maxHeapl = (long)
            parseIntArg(err, "max-heap", amount, 1) * multiplier;
        if (maxHeapl > Integer.MAX_VALUE) {
          err.println("Invalid value for max-heap: \"" +
              maxHeapFlag.value + "\".");
          err.println("Too many bytes to fit in 32-bit signed integer: " +
              maxHeapl);
          throw exit(1);
        }
        maxHeap = (int) maxHeapl;
      }

      // Entries are comma-separated and may be any int, since the minimum passed is
      // Integer.MIN_VALUE. For example, "-args=3,-1" gives {3, -1}.
      int[] argInput = new int[0];
      if (argsFlag.value != null) {
        String[] entries = argsFlag.value.split(",");
        argInput = new int[entries.length];
        for (int i = 0; i < entries.length; ++i)
          argInput[i] = parseIntArg(err, "arg entry",
              entries[i], Integer.MIN_VALUE);
      }

      int[] stackInput = new int[0];
      if (stackFlag.value != null) {
        String[] entries = stackFlag.value.split(",");
        stackInput = new int[entries.length];
        for (int i = 0; i < entries.length; ++i)
          stackInput[i] = parseIntArg(err, "stack entry",
              entries[i], Integer.MIN_VALUE);
      }

      // Each entry must be "name:integer". For example, "a0:5,t1:-2" maps a0 to 5 and t1 to -2. An
      // entry with no colon or with two colons exits. Register names are only checked against the
      // MIPS list later, in run.
      Map<String, Integer> regs = Collections.emptyMap();
      if (regsFlag.value != null) {
        regs = new HashMap<String, Integer>();
        String[] entries = regsFlag.value.split(",");
        for (int i = 0; i < entries.length; ++i) {
          String[] entry = entries[i].split(":");
          if (entry.length != 2) {
            err.println("Invalid register assignment: \"" +
                entries[i] + "\".");
            err.println("Expecting \"name:integer\".");
            throw exit(1);
          }
          String reg = entry[0];
          int value = parseIntArg(err, "register value",
              entry[1], Integer.MIN_VALUE);
          // Map.put returns the value it replaced, so a repeated name such as "a0:1,a0:2" is
          // caught here.
          Integer duplicate = regs.put(reg, value);
          if (duplicate != null) {
            err.println("Multiple assignments to register \"" +
                reg + "\".");
            throw exit(1);
          }
        }
      }

      // The path count is checked only after every option value has been validated, so option
      // errors are reported before a missing or extra path.
      if (paths.size() == 0) {
        err.println("Expecting a path to a Vapor program file.");
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }
      if (paths.size() > 1) {
        err.println("Found too many non-option arguments: " +
            StringUtil.join(paths, " "));
        err.println("Run \"vapor help\" for more information.");
        throw exit(1);
      }
      String path = paths.get(0);

      if (regs == null) regs = Collections.emptyMap();
      if (maxStack < 0) maxStack = 128;
      if (maxHeap < 0) maxHeap = 1 << 20;
      VaporInterpreter.Settings settings =
          new VaporInterpreter.Settings(maxStack, maxHeap);
      // The stack-trace switch is the inverse of the "no-stack-trace-on-explicit-error" flag.
      run(path, err, out, stats, mips, debugFlag.set,
          argInput, stackInput, regs, settings, !noTraceError.set);
    } else {
      err.println("Unrecognized sub-command " + StringUtil.jq(command));
      throw exit(1);
    }
  }

  /**
   * Integer.parseInt throws NumberFormatException for text that is not an int or is outside the
   * int range. A value below min is routed to the same error path by throwing it as well. The
   * method returns only valid values and otherwise exits with code 1. For example, "0" with a min
   * of 1 prints "Expecting an integer between 1 and 2147483647."
   */
  private static int parseIntArg(
      PrintWriter err, String which, String value, int min) {
    try {
      int i = Integer.parseInt(value);
      if (i < min || i > Integer.MAX_VALUE)
        throw new NumberFormatException();
      return i;
    } catch (NumberFormatException ex) {
    }
    err.println("Invalid value for " + which + ": \"" + value + "\".");
    err.println("Expecting an integer between " + min +
        " and " + Integer.MAX_VALUE + ".");
    throw exit(1);
  }

  private static void run(
      String path, PrintWriter err, PrintWriter out,
      boolean stats, boolean mips, boolean allowDebugPrint,
      int[] argInput, int[] stackInput, Map<String, Integer> regs,
      VaporInterpreter.Settings settings, boolean stackTrace) {
    VaporProgram program =
        ParserHelper.parse(path, err, mips, allowDebugPrint);

    VFunction mainFunction = null;
    // The first function whose identifier is exactly "Main" becomes the entry point.
    for (VFunction function : program.functions) {
      if (function.ident.equals("Main")) {
        mainFunction = function;
        break;
      }
    }
    if (mainFunction == null) {
      err.println("Program has no \"Main\" function.");
      throw exit(1);
    }

    Integer[] registerInput;
    // In MIPS mode, -args is rejected. The register array is indexed by position in MipsRegisters,
    // so a0 goes to slot 2. Registers that are not named in -regs stay null.
    if (mips) {
      if (argInput.length != 0) {
        err.println("Cannot use -args and -mips together.");
        throw exit(1);
      }

      registerInput = new Integer[ParserHelper.MipsRegisters.length];

      for (Map.Entry<String, Integer> entry : regs.entrySet()) {
        String k = entry.getKey();
        int v = entry.getValue();
        Integer index = ParserHelper.MipsRegisterMap.get(k);
        if (index == null) {
          err.println("Invalid register name: \"" + k + "\"");
          throw exit(1);
        } else {
          // Keys in regs are unique, so each index is filled at most once.
          assert registerInput[index] == null;
          registerInput[index] = v;
        }
      }
    } else {
      // Without -mips, both -regs and -stack are refused, and the interpreter gets an empty
      // register array.
      if (regs.size() != 0) {
        err.println("Cannot use -regs without -mips.");
        throw exit(1);
      } else if (stackInput.length != 0) {
        err.println("Cannot use -stack without -mips");
        throw exit(1);
      } else {
        registerInput = new Integer[0];
      }
    }

    // Pending diagnostics are flushed before the program writes to out. Out is flushed afterwards,
    // so program output appears before the statistics or error report written to err.
    err.flush();

    VaporInterpreter.Result result =
        VaporInterpreter.run(out, program, settings,
        mainFunction, argInput, stackInput, registerInput);

    out.flush();

    // The result is either Success or Failure. Any other type is turned into an exception by
    // LangUtil.badType.
    if (result instanceof VaporInterpreter.Result.Success) {
      VaporInterpreter.Result.Success success = LangUtil.cast(result);
      if (stats) {
        err.println("--- Execution Statistics ---");
        VaporInterpreter.Stats s = success.stats;
        // Each Branch shows the sum of its children. For example, Memory is load + store, and
        // Instructions totals every counter below it. Some counters are merged into one Leaf, such
        // as bool + shift. Heading nodes group the heap figures without a total.
        dumpStatTree(err, new StatTree[]{
            new Branch("Instructions", new StatTree.Value[]{
              new Leaf("Assign", s.assign),
              new Leaf("Pass Arg", s.argPass),
              new Branch("Memory", new Leaf[]{
                new Leaf("Load", s.load),
                new Leaf("Store", s.store),
              }),
              new Branch("ALU", new Leaf[]{
                new Leaf("Add/Sub", s.addSub),
                new Leaf("Bool/Shift", s.bool + s.shift),
                new Leaf("Mul", s.mul),
                new Leaf("Div/Rem", s.divRem),
                new Leaf("Eq/Ne", s.cmpEquality),
                new Leaf("Lt/Le/LtS/LeS",
                    s.cmpUnsigned + s.cmpSigned),
              }),
              new Branch("Control Flow", new StatTree.Value[]{
                new Leaf("Branch", s.branchTaken + s.branchNotTaken),
                new Branch("Goto", new Leaf[]{
                  new Leaf("Direct", s.gotoDirect),
                  new Leaf("Indirect", s.gotoIndirect),
                }),
                new Branch("Call", new Leaf[]{
                  new Leaf("Direct", s.callDirect),
                  new Leaf("Indirect", s.callIndirect),
                  new Leaf("Return", s.ret),
                  new Leaf("System", s.syscall),
                }),
              }),
            }),
            new Heading("Heap", new StatTree[]{
              new Leaf("Allocated Bytes", s.allocBytes),
              new Leaf("Allocation Count", s.allocCount),
              new Heading("Garbage Collection", new Leaf[]{
                new Leaf("Runs", s.gcRuns),
                new Leaf("Object Marks", s.gcMarks),
              })
            })
        }, "", "  ");
      }
    } else if (result instanceof VaporInterpreter.Result.Failure) {
      VaporInterpreter.Result.Failure failure = LangUtil.cast(result);
      // The header names the failure cause by its enum constant.
      err.println("--- Error (" + failure.cause.name() + ") ---");
      err.println(failure.message);
      // Stack lines are printed when traces are enabled, or when the cause is anything other than
      // Explicit. This means the option suppresses traces only for Explicit failures, and only
      // when stackLines is present.
      if ((stackTrace ||
           failure.cause != VaporInterpreter.Result.Failure.Cause.Explicit) &&
          failure.stackLines != null) {
        for (String line : failure.stackLines) {
          err.print("  ");
          err.println(line);
        }
      }
    } else {
      throw LangUtil.badType(result);
    }
  }

  /**
   * One printable row of the statistics tree. Value is already-formatted text, or null for a
   * heading with no number. Children is an empty array for leaves, never null when built by
   * resolveTree.
   */
  static final class PlainTree {
    public final String name;
    public final String value;
    public final PlainTree[] children;
    protected PlainTree(String name, String value, PlainTree[] children) {
      this.name = name;
      this.value = value;
      this.children = children;
    }
  }

  /**
   * Each top-level tree is measured separately, so value columns align within a tree but not
   * across trees.
   */
  private static void dumpStatTree(PrintWriter out, StatTree[] trees, String prefix,
      String indent) {
    for (StatTree t : trees) {
      PlainTree pt = resolveTree(t);
      int maxw = calcMaxWidth(pt, indent.length());
      dumpPlainTree(out, pt, prefix, indent, maxw);
    }
  }

  /**
   * A row's width is its name length plus 2 plus its value length. Each nesting level adds
   * indentLen to a child's width. For example, Leaf "Load" with value "5 " is 4 + 2 + 2 = 8, or 10
   * when it sits one level down with an indent of 2.
   */
  private static int calcMaxWidth(PlainTree pt, int indentLen) {
    int max = pt.name.length();
    if (pt.value != null)
      max += 2 + pt.value.length();
    for (PlainTree ch : pt.children) {
      int width = indentLen + calcMaxWidth(ch, indentLen);
      if (width > max) max = width;
    }
    return max;
  }

  /**
   * Padding of maxw minus name and value lengths right-aligns every value to the same column. Each
   * child's prefix grows by the indent, so its maxw shrinks by the same amount to keep that
   * column. For example, with maxw 10 at the root, the child "Load"/"5 " gets maxw 8 and padding
   * 2. The extra 2 in calcMaxWidth leaves at least two spaces before the widest row's value.
   */
  private static void dumpPlainTree(
      PrintWriter out, PlainTree pt, String prefix,
      String indent, int maxw) {
    if (pt == null) return;
    StringBuilder b = new StringBuilder(prefix);
    b.append(pt.name);
    if (pt.value != null) {
      int padding = maxw - (pt.name.length() + pt.value.length());
      for (int i = 0; i < padding; ++i) b.append(' ');
      b.append(pt.value);
    }
    out.println(b.toString());
    for (PlainTree ch : pt.children)
      dumpPlainTree(out, ch, prefix + indent, indent, maxw - indent.length());
  }

  /**
   * A Branch shows its total as "(sum)". A Leaf shows its value followed by a trailing space, so
   * leaf digits end in the same column as a branch's digits before ")". A Heading gets a null
   * value and prints no number.
   */
  private static PlainTree resolveTree(StatTree tree) {
    if (tree instanceof Branch) {
      Branch b = LangUtil.cast(tree);
      PlainTree[] children =
          new PlainTree[b.children.length];
      for (int i = 0; i < children.length; ++i)
        children[i] = resolveTree(b.children[i]);
      return new PlainTree(b.name, "(" + b.sum + ")", children);
    } else if (tree instanceof Leaf) {
      Leaf l = LangUtil.cast(tree);
      return new PlainTree(l.name, l.value + " ", new PlainTree[0]);
    } else if (tree instanceof Heading) {
      Heading h = LangUtil.cast(tree);
      PlainTree[] children =
          new PlainTree[h.children.length];
      for (int i = 0; i < children.length; ++i)
        children[i] = resolveTree(h.children[i]);
      return new PlainTree(h.name, null, children);
    } else {
      throw LangUtil.badType(tree);
    }
  }

  /**
   * Only Value subclasses expose a number, so Branch children must be Values. A Heading, which is
   * not a Value, can appear only under another Heading or at the top level.
   */
  static abstract class StatTree {
    public final String name;
    StatTree(String name) {
      this.name = name;
    }
    public static abstract class Value extends StatTree {
      protected Value(String name) {
        super(name);
      }
      public abstract long getValue();
    }
  }

  static final class Heading extends StatTree {
    public final StatTree[] children;
    public Heading(String name, StatTree... children) {
      super(name);
      this.children = children;
    }
  }

  /**
   * The sum is computed once from the children's getValue when the Branch is built, so a nested
   * Branch contributes its own total.
   */
  static final class Branch extends StatTree.Value {
    public final StatTree.Value[] children;
    public long sum;
    public Branch(String name, StatTree.Value... children) {
      super(name);
      this.children = children;
      long sum = 0;
      for (StatTree.Value v : children)
        sum += v.getValue();
      this.sum = sum;
    }
    @Override public final long getValue() {
      return sum;
    }
  }

  static final class Leaf extends StatTree.Value {
    public final long value;
    Leaf(String name, long value) {
      super(name);
      this.value = value;
    }
    @Override public final long getValue() {
      return value;
    }
  }

  /**
   * The option names printed here must match the names given to the Flag and Arg entries in
   * run$10238c6d.
   */
  private static void printUsage(PrintWriter out) {
    out.println();
    out.println("vapor parse <vapor-file>");
    out.println();
    out.println("  -allow-debug-print");
    out.println("     accept programs that use the DebugPrint built-in");
    out.println("  -mips");
    out.println("     use MIPS registers and a stack instead of locals");
    out.println();
    out.println("vapor run [options] <vapor-file>...");
    out.println();
    out.println("  -stats");
    out.println("     display program and execution statistics at the end.");
    out.println("  -args=i,i,...");
    out.println("     pass arguments to the entrypoint function.");
    out.println("  -allow-debug-print");
    out.println("     accept programs that use the DebugPrint built-in");
    out.println("  -mips");
    out.println("     use MIPS registers and a stack instead of locals");
    out.println("  -regs=r:i,r:i,...");
    out.println("     set the initial value of registers.");
    out.println("  -stack=i,i,...");
    out.println("     set the initial values on the argument stack.");
    out.println("  -max-stack=i (default: 128)");
    out.println("     the size of the stack " +
        "(in terms of function activations).");
    out.println("  -max-heap=size  (ex: 16b, 32k, 4m) (default: 1m)");
    out.println("     the size of the heap " +
        "(in terms of function activations).");
    out.println("  -no-stack-trace-on-explicit-error");
    out.println("     don't print a stack trace when the program is " +
        "terminated by the");
    out.println("     \"Error\" built-in.");
    out.println();
  }
}
