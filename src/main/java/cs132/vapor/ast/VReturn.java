package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VReturn extends VInstr {
  /** Null for a "ret" with no value. */
  public final VOperand value;

  /**
   * The value goes to the call's dest in the caller; with no value the dest is set to null, and
   * reading it faults.
   */
  public VReturn(SourcePos sourcePos, VOperand value) {
    super(sourcePos);
    this.value = value;
  }
}
