/*
 * Base class of every tree node; each carries its source position.
 */
package cs132.vapor.ast;

import cs132.util.SourcePos;

public abstract class Node {
  public final SourcePos sourcePos;

  protected Node(SourcePos sourcePos) {
    this.sourcePos = sourcePos;
  }
}
