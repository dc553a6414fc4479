package cs132.vapor.ast;

public class VaporProgram {
  /** Register names, indexed as VVarRef.Register.index; empty when registers are not allowed. */
  public final String[] registers;
  /**
   * Each becomes one block before the run starts, so segments may name each other in any order.
   */
  public final VDataSegment[] dataSegments;
  public final VFunction[] functions;

  public VaporProgram(String[] registers, VDataSegment[] dataSegments, VFunction[] functions) {
    this.registers = registers;
    this.dataSegments = dataSegments;
    this.functions = functions;
  }
}
