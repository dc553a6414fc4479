package cs132.vapor.ast;

import cs132.util.SourcePos;

public abstract class VVarRef extends VOperand {
  public final String ident;
  /** Slot in the function's vars for a Local, in the program's registers for a Register. */
  public final int index;

  protected VVarRef(SourcePos sourcePos, String ident, int index) {
    super(sourcePos);
    this.ident = ident;
    this.index = index;
  }

  /**
   * Locals live in each activation's own vars array and vanish when it returns.
   */
  public static final class Local extends VVarRef {
    public Local(SourcePos sourcePos, String ident, int index) {
      super(sourcePos, ident, index);
    }
  }

  /**
   * Registers form one array for the whole run, so their values survive calls and returns.
   */
  public static final class Register extends VVarRef {
    public Register(SourcePos sourcePos, String ident, int index) {
      super(sourcePos, ident, index);
    }
  }
}
