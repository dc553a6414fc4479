package cs132.vapor.ast;

import cs132.util.SourcePos;

/**
 * Base of literals, label references, variables and strings; only Static ones may fill a data
 * segment.
 */
public abstract class VOperand extends Node {
  protected VOperand(SourcePos sourcePos) {
    super(sourcePos);
  }

  /** An operand that a data segment may hold: an integer literal or a label reference. */
  public static abstract class Static extends VOperand {
    protected Static(SourcePos sourcePos) {
      super(sourcePos);
    }
  }
}
