package cs132.vapor.ast;

import cs132.util.SourcePos;

/** Something a label names: a function, a data segment or a code label. */
public abstract class VTarget extends Node {
  /**
   * Printed after a colon, as ":name", in addresses.
   */
  public final String ident;

  protected VTarget(SourcePos sourcePos, String ident) {
    super(sourcePos);
    this.ident = ident;
  }
}
