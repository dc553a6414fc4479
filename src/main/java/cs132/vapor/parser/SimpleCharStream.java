package cs132.vapor.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * The whole input, with the line and column of the next character. It is read up front so that a
 * read error surfaces as an IOException from the parser's entry point, not in mid-parse.
 */
public class SimpleCharStream {
  /** A tab moves the column to the next multiple of this, plus one. */
  public int tabSize = 8;
  private final String text;
  int pos = 0;
  int line = 1;
  int column = 1;

  public SimpleCharStream(Reader in) throws IOException {
    StringBuilder b = new StringBuilder();
    char[] buffer = new char[4096];
    for (int n; (n = in.read(buffer)) != -1; )
      b.append(buffer, 0, n);
    text = b.toString();
  }

  /** The character ahead characters from the next one, or -1 past the end. */
  int peek(int ahead) {
    // Characters are never negative, so -1 cannot be mistaken for one.
    return pos + ahead < text.length() ? text.charAt(pos + ahead) : -1;
  }

  int read() {
    int c = peek(0);
    if (c == -1) return -1;
    pos++;
    // "\r\n" is one line break: the "\r" only moves the column, and the "\n" ends the line.
    if (c == '\n' || (c == '\r' && peek(0) != '\n')) {
      line++;
      column = 1;
    } else if (c == '\t') {
      // With tabSize 8, a tab at column 3 adds 8 - 2 = 6 and lands on 9; a tab at column 9 lands
      // on 17.
      column += tabSize - (column - 1) % tabSize;
    } else {
      column++;
    }
    return c;
  }

  /**
   * start must be a position already passed, at most pos.
   */
  String since(int start) {
    return text.substring(start, pos);
  }
}
