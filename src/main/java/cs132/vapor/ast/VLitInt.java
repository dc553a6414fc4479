/*
 * Integer literal operand; Static, so data segments may hold it too.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public class VLitInt extends VOperand.Static {
  public final int value;

  public VLitInt(SourcePos sourcePos, int value) {
    super(sourcePos);
    this.value = value;
  }
}
