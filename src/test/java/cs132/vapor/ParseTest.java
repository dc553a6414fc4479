/*
 * Checks the parser in two ways: through the "parse" sub-command, where every problem prints as
 * "line:column: message" in source order with exit code 2, and as a library call that returns the
 * program tree. FULL covers data segments, memory offsets, direct and indirect calls, branches,
 * code labels, labels used as values and string escapes.
 */
package cs132.vapor;

import cs132.util.ProblemException;
import cs132.vapor.ast.VAddr;
import cs132.vapor.ast.VAssign;
import cs132.vapor.ast.VBuiltIn;
import cs132.vapor.ast.VCall;
import cs132.vapor.ast.VFunction;
import cs132.vapor.ast.VLabelRef;
import cs132.vapor.ast.VLitInt;
import cs132.vapor.ast.VLitStr;
import cs132.vapor.ast.VMemRead;
import cs132.vapor.ast.VMemRef;
import cs132.vapor.ast.VMemWrite;
import cs132.vapor.ast.VaporProgram;
import cs132.vapor.parser.VaporParser;

import org.junit.Test;

import java.io.StringReader;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ParseTest {
  /**
   * Labels take no slot in a body, so in Main the direct call is body[11], Error is body[12] and
   * "yes:" points at instruction 9; vmt_A is dataSegments[0] and counts is [1]. Inside brackets
   * "-4" lexes as a minus and a literal, which gives byte offset -4.
   */
  private static final String[] FULL = {
    "const vmt_A  // a method table",
    "  :A.f",
    "var counts",
    "  0 -1 :vmt_A",
    "",
    "func Main()",
    "  a = HeapAllocZ(8)",
    "  [a] = :vmt_A",
    "  [a-4] = 3",
    "  f = [a+4]",
    "  f = [f]",
    "  r = call f(a 2)",
    "  if r goto :yes",
    "  if0 r goto :yes",
    "  goto :yes",
    "yes:",
    "  l = :yes",
    "  goto l",
    "  call :A.f(a \"text\")",
    "  Error(\"bad\\n\")",
    "",
    "func A.f(this n)",
    "  ret n",
  };

  private static VaporProgram parse(String... lines) throws Exception {
    // The built-in list names the operations that FULL and the limit tests use, and the trailing
    // "\n" ends the last line with a line break.
    return VaporParser.run$480c54d5(new StringReader(String.join("\n", lines) + "\n"),
        Arrays.asList(VBuiltIn.Op.Add, VBuiltIn.Op.HeapAllocZ, VBuiltIn.Op.Error),
        true, null, false);
  }

  /**
   * Returns the whole problem text, one problem per line; a program that parses cleanly fails the
   * test instead.
   */
  private static String problems(String... lines) throws Exception {
    try {
      parse(lines);
    } catch (ProblemException ex) {
      return ex.getMessage();
    }
    throw new AssertionError("parsed without problems");
  }

  @Test public void parseAcceptsAProgram() throws Exception {
    Cli r = Cli.run("parse", Cli.file(FULL));
    assertEquals(r.err, 0, r.code);
    assertEquals("Program parsed successfully\n", r.out);
  }

  @Test public void parseListsEveryProblemAndExitsTwo() throws Exception {
    Cli r = Cli.run("parse", Cli.file(
        "func Main()", "  x = Add(1)", "L:", "  DebugPrint(x)", "L:", "  ret"));
    assertEquals(2, r.code);
    // The arity problem points at the call in column 7, and a duplicate label is reported at its
    // second definition with the first one in parentheses.
    assertEquals("2:7: built-in operation \"Add\": expected args: 2, given: 1\n"
        + "4:3: unknown built-in function \"DebugPrint\"\n"
        + "5:1: duplicate label 'L' (3:1: original occurrence)\n", r.err);
    // A file that cannot be read exits with 1, not 2.
    assertEquals(1, Cli.run("parse", "/no/such/file.vapor").code);
  }

  @Test public void debugPrintNeedsItsFlag() throws Exception {
    String f = Cli.file("func Main()", "  DebugPrint(1 2)", "  ret");
    assertEquals(2, Cli.run("parse", f).code);
    assertEquals(0, Cli.run("parse", "-allow-debug-print", f).code);
  }

  @Test public void mipsAllowsRegistersAndStackButNoLocals() throws Exception {
    // Under -mips a function header declares its in, out and local stack sizes, and registers,
    // stack slots and an indirect call through a register that holds a label are all allowed.
    String m = Cli.file("func F [in 1, out 2, local 3]",
        "  $t0 = in[0]", "  out[1] = $t0", "  local[2] = 5", "  $t1 = :F", "  call $t1",
        "  ret");
    assertEquals(0, Cli.run("parse", "-mips", m).code);
    Cli r = Cli.run("parse", "-mips", Cli.file(
        "func F [in 0, out 0, local 3]", "  x = 1", "  local[5] = 1", "  ret"));
    // Named variables are refused, and local[5] is out of range for a region of size 3.
    assertEquals("2:3: local variables not allowed in current mode\n"
        + "3:9: index too large: 5; stack region \"local\" has size 3\n", r.err);
    r = Cli.run("parse", m);
    assertEquals(2, r.code);
    // Without -mips the stack header is refused at its "[" (1:8), and the first register is
    // refused at 2:3.
    assertTrue(r.err, r.err.startsWith("1:8: stack memory not allowed in current mode\n"
        + "2:3: registers aren't allowed in current mode\n"));
  }

  @Test public void libraryCallReturnsTheTreeWithLabelsResolved() throws Exception {
    VaporProgram p = parse(FULL);
    assertEquals(2, p.functions.length);
    VFunction main = p.functions[0];
    VCall direct = (VCall) main.body[11];
    assertSame(p.functions[1], ((VAddr.Label<VFunction>) direct.addr).label.target);
    assertSame(p.dataSegments[0], ((VLabelRef<?>) p.dataSegments[1].values[2]).target);
    assertEquals(-1, ((VLitInt) p.dataSegments[1].values[1]).value);
    assertEquals(-4, ((VMemRef.Global) ((VMemWrite) main.body[2]).dest).byteOffset);
    assertEquals("bad\n", ((VLitStr) ((VBuiltIn) main.body[12]).args[0]).value);
    assertEquals(Arrays.asList("a", "f", "r", "l"), Arrays.asList(main.vars));
    assertSame(main, main.labels[0].function);
    assertEquals(9, main.labels[0].instrIndex);
  }

  @Test public void integerLimitsHoldForLiteralsAndOffsets() throws Exception {
    VFunction f = parse("func Main()", "  x = -2147483648", "  y = [x-2147483648]", "  ret")
        .functions[0];
    assertEquals(Integer.MIN_VALUE, ((VLitInt) ((VAssign) f.body[0]).source).value);
    assertEquals(Integer.MIN_VALUE,
        ((VMemRef.Global) ((VMemRead) f.body[1]).source).byteOffset);
    // -2147483648 fits both as a literal and as a negative offset, while one more in magnitude is
    // refused, as is 2147483648 as a positive offset at 4:10.
    assertEquals("2:7: negative integer literal too large: -2147483649\n"
        + "3:7: integer literal too large: 2147483648, v = 2147483648\n"
        + "4:10: memory offset too large: 2147483648",
        problems("func Main()", "  x = -2147483649", "  x = 2147483648", "  y = [x+2147483648]",
            "  ret"));
  }

  @Test public void strayCharactersAndOpenStringsAreSyntaxErrors() throws Exception {
    // "@" starts no token, and a string left open on its line also lexes as an invalid token; no
    // rule expects either one.
    assertEquals("2:1: syntax error", problems("func Main()", "@ x = 1", "  ret"));
    assertEquals("2:3: syntax error", problems("func Main()", "  Error(\"open", "  ret"));
  }

  @Test public void labelsMustNameTheRightKindOfTarget() throws Exception {
    // The empty first line puts Main's name at 2:6. A branch may not target another function's
    // code label, a call needs a function, and a memory reference needs a data segment.
    assertEquals("3:8: undefined label: \"nowhere\"\n"
        + "5:13: label \"M\" is a code label of function \"F\" (10:1: definition)\n"
        + "6:8: label \"L\" is not a function (4:1: definition)\n"
        + "7:8: label \"Main\" is not a data segment (2:6: definition)",
        problems("", "func Main()", "  goto :nowhere", "L:", "  if 1 goto :M", "  call :L",
            "  x = [:Main]", "  ret", "func F()", "M:", "  ret"));
  }
}
