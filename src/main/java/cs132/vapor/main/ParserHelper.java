/*
 * Parses a Vapor file with a fixed set of built-in operations, configured either for local
 * variables or for MIPS mode. In MIPS mode, locals are disabled and the parser receives the
 * MipsRegisters names and is allowed a stack. MipsRegisterMap maps each register name to its array
 * index for callers that build register inputs. An unreadable file exits with code 1, and parse
 * problems or read errors during parsing exit with code 2, after the details are printed to err.
 */
package cs132.vapor.main;

import cs132.util.CommandLineLauncher;
import cs132.util.Problem;
import cs132.util.ProblemException;
import cs132.vapor.ast.VBuiltIn;
import cs132.vapor.ast.VaporProgram;
import cs132.vapor.parser.VaporParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParserHelper {
  public static final String[] MipsRegisters = {
    "v0", "v1",
    "a0", "a1", "a2", "a3",
    "t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7",
    "s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7",
    "t8", "t9",
  };

  /**
   * Built once from MipsRegisters. The assert checks that no register name is listed twice.
   */
  static final Map<String, Integer> MipsRegisterMap =
      new HashMap<String, Integer>();
  static {
    for (int i = 0; i < MipsRegisters.length; ++i) {
      Integer previous = MipsRegisterMap.put(MipsRegisters[i], i);
      assert previous == null;
    }
  }

  public static VaporProgram parse(
      String path, java.io.PrintWriter err,
      boolean mips, boolean allowDebugPrint) {
    // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size, and
    // the DebugPrint add below would fail on it.
    List<VBuiltIn.Op> builtinops = new ArrayList<VBuiltIn.Op>(Arrays.asList(
        VBuiltIn.Op.Add,
        VBuiltIn.Op.Sub,
        VBuiltIn.Op.MulS,
        VBuiltIn.Op.Eq,
        VBuiltIn.Op.Lt,
        VBuiltIn.Op.Le,
        VBuiltIn.Op.LtS,
        VBuiltIn.Op.LeS,
        VBuiltIn.Op.PrintIntS,
        VBuiltIn.Op.HeapAllocZ,
        VBuiltIn.Op.Error));
    if (allowDebugPrint) {
      builtinops.add(VBuiltIn.Op.DebugPrint);
    }
    boolean allowLocals = !mips;
    String[] registers = mips ? MipsRegisters : null;
    boolean allowStack = mips;

    java.io.InputStream is;
    try {
      is = new java.io.FileInputStream(path);
    } catch (java.io.IOException ioe) {
      err.println("Error reading from file \"" + path + "\": " +
          ioe.getMessage());
      throw CommandLineLauncher.TextOutput.exit(1);
    }
    try {
      return VaporParser.run$480c54d5(new java.io.InputStreamReader(is),
          builtinops, allowLocals, registers, allowStack);
    } catch (ProblemException prex) {
      for (Problem p : prex.problems) {
        err.println(p);
      }
      throw CommandLineLauncher.TextOutput.exit(2);
    } catch (java.io.IOException ex) {
      err.println("Error reading from file \"" + path + "\": " +
          ex.getMessage());
      throw CommandLineLauncher.TextOutput.exit(2);
    } finally {
      // The stream is closed in finally even when a catch block throws an exit. Errors while
      // closing are ignored.
      try {
        is.close();
      } catch (java.io.IOException ignore) {
      }
    }
  }
}
