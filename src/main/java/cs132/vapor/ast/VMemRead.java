/*
 * Instruction loading a memory word, heap, segment or stack, into a variable.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VMemRead extends VInstr {
  public final VVarRef dest;
  public final VMemRef source;

  public VMemRead(SourcePos sourcePos, VVarRef dest, VMemRef source) {
    super(sourcePos);
    this.dest = dest;
    this.source = source;
  }
}
