package cs132.vapor.main;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StatsTotalTest {
  // A run that shows this needs over 2^31 instructions, so the -stats totals are built directly.
  @Test public void branchTotalsPastTheIntRange() {
    Interpreter.Branch instructions = new Interpreter.Branch("Instructions",
        new Interpreter.Leaf("ALU", 1600000000L),
        new Interpreter.Branch("Control Flow", new Interpreter.Leaf("Branch", 800000000L)));
    // The sum, 2400000000, is past Integer.MAX_VALUE (2147483647), so totals must be kept as long.
    assertEquals(2400000000L, instructions.getValue());
  }
}
