/*
 * Exercises the command-line front end through Cli, which keeps the exit code and both outputs,
 * and also exercises the option reader on its own. Usage goes to out with code 0, while each
 * option mistake gives code 1, a message on err and nothing on out.
 */
package cs132.vapor;

import cs132.util.Problem;
import cs132.vapor.main.Options$Entry;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommandLineTest {
  @Test public void helpAndNoArgumentsPrintUsage() {
    Cli help = Cli.run("help");
    assertEquals(0, help.code);
    assertTrue(help.out.contains("vapor run [options] <vapor-file>"));
    // Running with no arguments at all must print the same usage as "help".
    assertEquals(help.out, Cli.run().out);
  }

  @Test public void optionMistakesPrintTheirMessageAndExitOne() throws Exception {
    String f = Cli.file("func Main()", "  ret");
    // Each row holds an expected message fragment, then the arguments; f is a valid program, so
    // only the options can be at fault.
    String[][] cases = {
      {"Invalid value for max-stack: \"0\"", "run", "-max-stack=0", f},
      {"Expecting an integer followed by", "run", "-max-heap=12q", f},
      {"Unrecognized option \"-bogus\"", "run", "-bogus", f},
      {"Option \"-stats\" does not take a value", "run", "-stats=1", f},
      {"Expecting a path to a Vapor program file", "parse"},
      {"Found too many non-option arguments: a.vapor b.vapor", "parse", "a.vapor", "b.vapor"},
      {"Cannot use -regs without -mips", "run", "-regs=a0:1", f},
      {"Unrecognized sub-command \"frob\"", "frob"},
    };
    for (String[] c : cases) {
      Cli r = Cli.run(Arrays.copyOfRange(c, 1, c.length));
      assertEquals(Arrays.toString(c), 1, r.code);
      assertTrue(r.err, r.err.contains(c[0]));
      assertEquals("", r.out);
    }
  }

  @Test public void optionReaderSetsEntriesAndKeepsOtherArguments() {
    Options$Entry.Flag flag = new Options$Entry.Flag("mips");
    Options$Entry.Arg arg = new Options$Entry.Arg("args");
    // The leading "run" is consumed, and the plain arguments come back in order whether options
    // sit before, between or after them.
    List<String> rest = Problem.Ref.parse$271509fb(new PrintWriter(new StringWriter()),
        new String[] {"run", "a", "-args=1,2", "b", "-mips"}, flag, arg);
    assertEquals(Arrays.asList("a", "b"), rest);
    assertTrue(flag.set);
    assertEquals("1,2", arg.value);
  }

  @Test public void optionReaderRefusesMissingValueAndRepeats() {
    String[][] cases = {
      {"needs a value", "run", "-args"},
      {"given more than once", "run", "-mips", "-mips"},
    };
    // A refused command line returns null and writes its message to the writer; fresh entries are
    // built for each case because entries record what was set.
    for (String[] c : cases) {
      StringWriter err = new StringWriter();
      assertNull(Problem.Ref.parse$271509fb(new PrintWriter(err, true),
          Arrays.copyOfRange(c, 1, c.length),
          new Options$Entry.Flag("mips"), new Options$Entry.Arg("args")));
      assertTrue(err.toString(), err.toString().contains(c[0]));
    }
  }
}
