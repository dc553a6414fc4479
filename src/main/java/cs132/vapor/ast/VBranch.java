package cs132.vapor.ast;

import cs132.util.SourcePos;

/** "if value goto :target" when positive, "if0 value goto :target" otherwise. */
public class VBranch extends VInstr {
  /**
   * The interpreter counts any address as nonzero; true jumps on nonzero, false jumps on zero.
   */
  public final boolean positive;
  public final VOperand value;
  public final VLabelRef<VCodeLabel> target;

  public VBranch(SourcePos sourcePos, boolean positive, VOperand value,
      VLabelRef<VCodeLabel> target) {
    super(sourcePos);
    this.positive = positive;
    this.value = value;
    this.target = target;
  }
}
