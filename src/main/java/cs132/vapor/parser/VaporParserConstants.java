package cs132.vapor.parser;

/**
 * Printable names of the token kinds that VaporParserTokenManager produces. Kinds the lexer never
 * produces keep a slot so that each kind's number is its index.
 */
public interface VaporParserConstants {
  /**
   * Index 10 is the line break, 36 a register, 37 a label definition and 38 a label reference. The
   * numbers in the lexer must match these indexes.
   */
  String[] tokenImage = {
    "<EOF>", "<UNUSED>", "<UNUSED>", "<UNUSED>", "<UNUSED>", "<UNUSED>",
    "<INTEGER>", "<NEGATIVE_INTEGER>", "<UNUSED>", "<UNUSED>", "<EOL>", "<UNUSED>",
    "<STRING>", "<UNUSED>", "<UNUSED>", "<UNUSED>",
    "\"var\"", "\"const\"", "\"func\"", "\"(\"", "\")\"", "\"[\"", "\"in\"", "\",\"",
    "\"out\"", "\"local\"", "\"]\"", "\"=\"", "\"+\"", "\"-\"",
    "\"if\"", "\"if0\"", "\"goto\"", "\"call\"", "\"ret\"", "<UNUSED>",
    "<REGISTER>", "<CODE_LABEL>", "<LABEL_REF>", "<IDENTIFIER>", "<INVALID>",
  };
}
