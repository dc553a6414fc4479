package cs132.vapor.parser;

public class Token {
  /** One of the kinds listed in VaporParserConstants.tokenImage. */
  public int kind;
  public int beginLine;
  public int beginColumn;
  /**
   * Strings, registers, labels and negative integers keep no quotes, "$", ":" or minus sign.
   */
  public String image;
  /** The following token, once the parser has read that far. */
  public Token next;
}
