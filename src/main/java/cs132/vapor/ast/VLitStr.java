package cs132.vapor.ast;

import cs132.util.SourcePos;

/**
 * Not a Static, so a data segment cannot hold one; the interpreter accepts it only as an Error or
 * DebugPrint argument.
 */
public class VLitStr extends VOperand {
  /** The text between the quotes, escapes decoded. */
  public final String value;

  public VLitStr(SourcePos sourcePos, String value) {
    super(sourcePos);
    this.value = value;
  }
}
