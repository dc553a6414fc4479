package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VFunction extends VTarget {
  /**
   * Each parameter's index names its slot in vars, where the caller's arguments are stored.
   */
  public final VVarRef.Local[] params;
  public final Stack stack;
  /** The parser sets these once the body has been read. */
  public VInstr[] body;
  /** Local variable names; each VVarRef.Local's index points into this array. */
  public String[] vars;
  public VCodeLabel[] labels;

  public VFunction(SourcePos sourcePos, String ident, VVarRef.Local[] params, Stack stack) {
    super(sourcePos, ident);
    this.params = params;
    this.stack = stack;
  }

  /** Word counts of the Vapor-M stack regions; all 0 for a function that uses locals. */
  public static final class Stack {
    /**
     * in counts the words read from the caller's out array, which must have at least that many;
     * out and local size this function's own arrays.
     */
    public final int in;
    public final int out;
    public final int local;

    public Stack(int in, int out, int local) {
      this.in = in;
      this.out = out;
      this.local = local;
    }
  }
}
