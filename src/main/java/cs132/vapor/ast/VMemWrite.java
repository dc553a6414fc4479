/*
 * Instruction storing an operand's value into a memory word of heap, segment or stack.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VMemWrite extends VInstr {
  public final VMemRef dest;
  public final VOperand source;

  public VMemWrite(SourcePos sourcePos, VMemRef dest, VOperand source) {
    super(sourcePos);
    this.dest = dest;
    this.source = source;
  }
}
