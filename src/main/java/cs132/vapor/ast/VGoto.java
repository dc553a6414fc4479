/*
 * Unconditional jump to a code label, named directly or held in a variable.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VGoto extends VInstr {
  public final VAddr<VCodeLabel> target;

  public VGoto(SourcePos sourcePos, VAddr<VCodeLabel> target) {
    super(sourcePos);
    this.target = target;
  }
}
