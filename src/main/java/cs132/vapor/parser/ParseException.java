package cs132.vapor.parser;

/** A syntax error; the parser reports it at currentToken.next. */
public class ParseException extends Exception {
  /** The last token that was read successfully. */
  public Token currentToken;

  public ParseException() {
    super("syntax error");
  }

  /**
   * The expected sequences and token names are ignored, so every message reads "syntax error".
   */
  public ParseException(Token currentToken, int[][] expectedTokenSequences,
      String[] tokenImage) {
    super("syntax error");
    this.currentToken = currentToken;
  }
}
