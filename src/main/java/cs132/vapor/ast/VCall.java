package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VCall extends VInstr {
  /**
   * A Label calls its function directly; a Var calls whatever function the variable's address
   * points at, which must be at offset 0.
   */
  public final VAddr<VFunction> addr;
  public final VOperand[] args;
  /** Where the callee's return value goes; null when the call has no "x =". */
  public final VVarRef.Local dest;

  public VCall(SourcePos sourcePos, VAddr<VFunction> addr, VOperand[] args, VVarRef.Local dest) {
    super(sourcePos);
    this.addr = addr;
    this.args = args;
    this.dest = dest;
  }
}
