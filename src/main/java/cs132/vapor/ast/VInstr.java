/*
 * Common base of every instruction kind the interpreter steps through.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public abstract class VInstr extends Node {
  protected VInstr(SourcePos sourcePos) {
    super(sourcePos);
  }
}
