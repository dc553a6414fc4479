package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VLabelRef<T extends VTarget> extends VOperand.Static {
  public final String ident;
  /** Set when the parser resolves the label, after the whole program is read. */
  public T target;

  /**
   * The interpreter reads target at run time, so every reference must be resolved before a run.
   */
  public VLabelRef(SourcePos sourcePos, String ident) {
    super(sourcePos);
    this.ident = ident;
  }
}
