package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VCodeLabel extends VTarget {
  public final VFunction function;
  /** Index in the function's body of the instruction that follows the label. */
  public final int instrIndex;

  public VCodeLabel(SourcePos sourcePos, String ident, VFunction function, int instrIndex) {
    super(sourcePos, ident);
    this.function = function;
    // A goto or branch to this label continues with body[instrIndex] of its function.
    this.instrIndex = instrIndex;
  }
}
