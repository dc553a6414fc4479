/*
 * Runs Vapor programs through the "run" sub-command and checks their output, error reports with
 * traces of the active functions, -stats totals, heap collection and arithmetic. Program output
 * goes to out, while errors and statistics go to err.
 */
package cs132.vapor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RunTest {
  /**
   * Prints 10! through an indirect call of Fac.compute taken from a const method table, then
   * prints each integer from the first argument up to, but not including, the second.
   */
  private static final String[] FAC = {
    "const vmt_Fac",
    "  :Fac.compute",
    "func Main(a b)",
    "  o = HeapAllocZ(4)",
    "  [o] = :vmt_Fac",
    "  m = [o]",
    "  m = [m]",
    "  r = call m(o 10)",
    "  PrintIntS(r)",
    "  i = a",
    "loop:",
    "  c = LtS(i b)",
    "  if0 c goto :done",
    "  PrintIntS(i)",
    "  i = Add(i 1)",
    "  goto :loop",
    "done:",
    "  ret",
    "func Fac.compute(this n)",
    "  small = LtS(n 1)",
    "  if0 small goto :rec",
    "  ret 1",
    "rec:",
    "  m = Sub(n 1)",
    "  f = call :Fac.compute(this m)",
    "  f = MulS(n f)",
    "  ret f",
  };

  private static String program(String... body) throws Exception {
    String[] lines = new String[body.length + 1];
    lines[0] = "func Main()";
    System.arraycopy(body, 0, lines, 1, body.length);
    return Cli.file(lines);
  }

  @Test public void runPassesArgumentsAndPrints() throws Exception {
    String f = Cli.file(FAC);
    Cli r = Cli.run("run", "-args=3,5", f);
    assertEquals(r.err, 0, r.code);
    assertEquals("3628800\n3\n4\n", r.out);
    // With only one argument, Main's arity check fails at 3:6, where its name starts.
    r = Cli.run("run", "-args=3", f);
    assertTrue(r.err, r.err.startsWith("--- Error (Runtime) ---\n"
        + "3:6: function \"Main\" takes 2 arguments, given 1\n"));
  }

  @Test public void mipsRunSharesOutWithTheCalleesIn() throws Exception {
    String f = Cli.file(
        "func Main [in 2, out 2, local 1]",
        "  PrintIntS($t0)", "  $t2 = in[1]", "  local[0] = $t2",
        "  out[0] = 30", "  out[1] = 12", "  call :Sum", "  PrintIntS($v0)",
        "  $t1 = out[1]", "  PrintIntS($t1)", "  $t1 = local[0]", "  PrintIntS($t1)", "  ret",
        "func Sum [in 2, out 0, local 0]",
        "  $t0 = in[0]", "  $t1 = in[1]", "  $v0 = Add($t0 $t1)", "  in[1] = 0", "  ret");
    // -regs=t0:5 presets $t0 and -stack=7,8 fills Main's in region, so local[0] ends up as 8. Sum
    // reads Main's out slots as its own in slots, which gives 42, and its write of 0 to in[1]
    // shows up in Main's out[1].
    Cli r = Cli.run("run", "-mips", "-regs=t0:5", "-stack=7,8", f);
    assertEquals(r.err, "5\n42\n0\n8\n", r.out);
  }

  @Test public void statsCountWhatRan() throws Exception {
    Cli r = Cli.run("run", "-stats", "-args=0,2", Cli.file(FAC));
    // Counted by hand: 11 calls of Fac.compute with 2 arguments each, 3 turns of the loop.
    assertEquals("3628800\n0\n1\n", r.out);
    // The 105 instructions break down as 1 assign, 22 arguments, 3 memory, 36 ALU (10 Sub, 2 Add,
    // 10 MulS, 11 LtS in Fac.compute and 3 in the loop) and 43 control flow. The 12 returns are 11
    // from Fac.compute plus Main's own, and the 4 system calls are HeapAllocZ and three PrintIntS.
    assertEquals(
        "--- Execution Statistics ---\n" +
        "Instructions     (105)\n" +
        "  Assign            1 \n" +
        "  Pass Arg         22 \n" +
        "  Memory           (3)\n" +
        "    Load            2 \n" +
        "    Store           1 \n" +
        "  ALU             (36)\n" +
        "    Add/Sub        12 \n" +
        "    Bool/Shift      0 \n" +
        "    Mul            10 \n" +
        "    Div/Rem         0 \n" +
        "    Eq/Ne           0 \n" +
        "    Lt/Le/LtS/LeS  14 \n" +
        "  Control Flow    (43)\n" +
        "    Branch         14 \n" +
        "    Goto           (2)\n" +
        "      Direct        2 \n" +
        "      Indirect      0 \n" +
        "    Call          (27)\n" +
        "      Direct       10 \n" +
        "      Indirect      1 \n" +
        "      Return       12 \n" +
        "      System        4 \n" +
        "Heap\n" +
        "  Allocated Bytes   4 \n" +
        "  Allocation Count  1 \n" +
        "  Garbage Collection\n" +
        "    Runs            0 \n" +
        "    Object Marks    0 \n", r.err);
  }

  @Test public void errorsReportCauseMessageAndActiveFunctions() throws Exception {
    String f = Cli.file("func Main()", "  call :F()", "  ret", "func F()", "  Error(\"boom\")");
    // The trace lists the active functions innermost first, each at the statement it is running;
    // the flag keeps only the message.
    assertEquals("--- Error (Explicit) ---\nboom\n  F (5:3)\n  Main (2:3)\n",
        Cli.run("run", f).err);
    assertEquals("--- Error (Explicit) ---\nboom\n",
        Cli.run("run", "-no-stack-trace-on-explicit-error", f).err);
    // Each row holds the expected message, then the body lines. An 8-byte object has words at
    // offsets 0 and 4 only, so offset 8 lies past it.
    String[][] cases = {
      {"2:13: variable \"y\" has no value", "  PrintIntS(y)"},
      {"2:3: cannot write to const segment :c", "  [:c] = 1"},
      {"3:10: offset 8 is not a word inside heap object 1, which has 8 bytes",
          "  a = HeapAllocZ(8)\n  b = [a+8]"},
      {"2:3: function \"Main\" takes 0 arguments, given 1", "  call :Main(1)"},
    };
    for (String[] c : cases) {
      // Each body is followed by "ret" and a const segment c, so :c exists; a runtime error still
      // exits with 0.
      Cli r = Cli.run("run", program(c[1], "  ret", "const c", "  1"));
      assertEquals(0, r.code);
      assertTrue(r.err, r.err.startsWith("--- Error (Runtime) ---\n" + c[0] + "\n  Main ("));
    }
  }

  @Test public void deepCallsOverflowTheStackLimit() throws Exception {
    // Each R frame in the trace stops at its own recursive call, at 5:3.
    Cli r = Cli.run("run", "-max-stack=10",
        program("  call :R()", "  ret", "func R()", "  call :R()", "  ret"));
    // Main and nine activations of R are active when the tenth call of R is refused.
    assertEquals("--- Error (StackOverflow) ---\n"
        + "Stack overflow: more than 10 active functions.\n"
        + String.join("", java.util.Collections.nCopies(9, "  R (5:3)\n")) + "  Main (2:3)\n",
        r.err);
  }

  private static String allocLoop(String keep) throws Exception {
    // Each of the 50 turns allocates 100 bytes into o, runs keep, then clears o, so only what keep
    // stores can hold the object.
    return program("  i = 0", "  k = 0", "loop:", "  c = LtS(i 50)", "  if0 c goto :end",
        "  o = HeapAllocZ(100)", keep, "  o = 0", "  i = Add(i 1)", "  goto :loop", "end:", "  PrintIntS(i)",
        "  ret", "var root", "  0");
  }

  @Test public void collectorKeepsOnlyWhatIsReachable() throws Exception {
    // Only the newest object stays reachable, and only through a var segment: each collection
    // keeps it.
    Cli r = Cli.run("run", "-stats", "-max-heap=1k", allocLoop("  [:root] = o"));
    // Ten objects fill 1000 of the 1024 bytes, so keeping one object across each collection puts
    // the collections at allocations 11, 20, 29, 38 and 47: five runs with one mark each.
    assertEquals("50\n", r.out);
    assertTrue(r.err, r.err.contains("    Runs              5 \n    Object Marks      5 \n"));
    // A chain held by a local keeps every object alive, so the heap runs out.
    r = Cli.run("run", "-max-heap=1k", allocLoop("  [o] = k\n  k = o"));
    // Each object's first word points at the previous one and k holds the newest, so the eleventh
    // allocation fails at HeapAllocZ, 7:7.
    assertEquals("--- Error (OutOfMemory) ---\n"
        + "Out of memory: cannot allocate 100 bytes; 1000 of 1024 bytes are in use.\n"
        + "  Main (7:7)\n", r.err);
  }

  @Test public void arithmeticOnIntsAndAddresses() throws Exception {
    Cli r = Cli.run("run", "-allow-debug-print", program(
        "  p = Add(:d 8)", "  p = Sub(p 4)", "  w = [p+4]", "  v = [p-4]", "  x = Add(2147483647 1)",
        "  q = Eq(p :d)", "  DebugPrint(w v x p q)", "  e = Eq(:d :d)", "  f = Eq(:d 0)", "  u = Lt(-1 1)",
        "  s = LtS(-1 1)", "  l = Le(2 2)", "  m = LeS(1 -1)", "  DebugPrint(e f u s l m)",
        "  if p goto :t", "  ret", "t:", "  DebugPrint(\"address is true\")", "  ret",
        "var d", "  10 20 30"));
    // :d holds 10 20 30, so p is :d+4 and the two reads give 30 and 10, and Add wraps past the int
    // maximum. Lt finds -1 not below 1 while LtS does, and an address prints as :d+4 and counts as
    // true in a branch.
    assertEquals("30 10 -2147483648 :d+4 0\n1 0 0 1 1 0\naddress is true\n", r.out);
  }
}
