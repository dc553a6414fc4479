/*
 * Instruction copying an operand's value into a variable, either a local or a register.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VAssign extends VInstr {
  public final VVarRef dest;
  public final VOperand source;

  public VAssign(SourcePos sourcePos, VVarRef dest, VOperand source) {
    super(sourcePos);
    this.dest = dest;
    this.source = source;
  }
}
