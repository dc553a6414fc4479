package cs132.util;

/** A place in a source file; line and column both count from 1. */
public final class SourcePos {
  public final int line;
  public final int column;

  public SourcePos(int line, int column) {
    this.line = line;
    this.column = column;
  }

  @Override public String toString() {
    // Prints as "line:column", for example "12:5", the form used at the head of messages.
    return line + ":" + column;
  }
}
