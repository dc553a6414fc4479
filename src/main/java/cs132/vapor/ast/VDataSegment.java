package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VDataSegment extends VTarget {
  public final int index;
  /** True for a "const" segment, which the program may not write. */
  public final boolean isConst;
  /**
   * One word per value, so the segment takes 4 * values.length bytes; 3 values give 12.
   */
  public final VOperand.Static[] values;

  public VDataSegment(SourcePos sourcePos, String ident, int index, boolean isConst,
      VOperand.Static[] values) {
    super(sourcePos, ident);
    this.index = index;
    this.isConst = isConst;
    this.values = values;
  }
}
