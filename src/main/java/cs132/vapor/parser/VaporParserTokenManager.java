package cs132.vapor.parser;

import java.util.HashMap;
import java.util.Map;

/** Splits the input into the tokens whose kinds VaporParser's switches expect. */
public class VaporParserTokenManager {
  private static final Map<String, Integer> keywords = new HashMap<String, Integer>();
  static {
    String[] words = {"var", "const", "func", "in", "out", "local", "if", "if0", "goto", "call",
                      "ret"};
    // Each kind is the keyword's index in tokenImage, so "var" is 16 and "ret" is 34.
    int[] kinds = {16, 17, 18, 22, 24, 25, 30, 31, 32, 33, 34};
    for (int i = 0; i < words.length; i++)
      keywords.put(words[i], kinds[i]);
  }
  /** Single characters that are tokens by themselves, and their kinds. */
  private static final String punctuation = "\n\r()[,]=+-";
  /**
   * Both "\n" and "\r" are kind 10, the line break.
   */
  private static final int[] punctuationKinds = {10, 10, 19, 20, 21, 23, 26, 27, 28, 29};
  /** Any character that starts no token becomes one token of this kind, which no rule expects. */
  private static final int INVALID = 40;

  private final SimpleCharStream input;
  /** Inside "[ ]" a "-" is the minus of an offset ("[t.1-4]"), never a negative literal. */
  private boolean inBrackets = false;

  public VaporParserTokenManager(SimpleCharStream input) {
    this.input = input;
  }

  public Token getNextToken() {
    // Spaces, tabs and "//" comments separate tokens; the line break that ends a comment does not
    // belong to it.
    for (int c; ; ) {
      c = input.peek(0);
      if (c == ' ' || c == '\t') {
        input.read();
      } else if (c == '/' && input.peek(1) == '/') {
        // The loop stops before the line break, so that break still becomes its own token.
        while ((c = input.peek(0)) != -1 && c != '\n' && c != '\r')
          input.read();
      } else {
        break;
      }
    }
    Token t = new Token();
    t.beginLine = input.line;
    t.beginColumn = input.column;
    int start = input.pos;
    // scan sets image only where it differs from the raw text; otherwise the whole span read is
    // used.
    t.kind = scan(t);
    if (t.image == null) t.image = input.since(start);
    return t;
  }

  /** Reads one token and returns its kind; sets t.image where it differs from the text read. */
  private int scan(Token t) {
    int c = input.peek(0);
    // At the end of input this keeps returning kind 0 with an empty image.
    if (c == -1) return 0;
    if (isDigit(c)) {
      digits();
      return 6;
    }
    if (isIdentStart(c)) {
      t.image = word();
      // A word right after which comes ":" defines a label, even if the word is a keyword. The
      // colon is consumed but left out of the image.
      if (input.peek(0) == ':') {
        input.read();
        return 37;
      }
      Integer keyword = keywords.get(t.image);
      return keyword == null ? 39 : keyword;
    }
    input.read();
    int next = input.peek(0);
    // Outside brackets, "-4" is one negative literal whose image is "4". Inside "[a-4]" the "-" is
    // a separate token.
    if (c == '-' && !inBrackets && isDigit(next)) {
      t.image = digits();
      return 7;
    }
    if (c == '$' && isIdentStart(next)) {
      t.image = word();
      return 36;
    }
    if (c == ':' && isIdentStart(next)) {
      t.image = word();
      return 38;
    }
    if (c == '"') return string(t);
    // "\r\n" is consumed as a single line-break token.
    if (c == '\r' && next == '\n') input.read();
    if (c == '[') inBrackets = true;
    if (c == ']') inBrackets = false;
    int i = punctuation.indexOf(c);
    return i < 0 ? INVALID : punctuationKinds[i];
  }

  /** The rest of a string literal after its opening quote; one left open on its line is invalid. */
  private int string(Token t) {
    StringBuilder b = new StringBuilder();
    for (int c; (c = input.peek(0)) != '"'; ) {
      // A string cut off by a line break or the end of input becomes an INVALID token. No rule
      // expects that kind, so it ends up as a syntax error.
      if (c == -1 || c == '\n' || c == '\r') return INVALID;
      input.read();
      if (c == '\\') {
        c = input.peek(0);
        if (c == -1 || c == '\n' || c == '\r') return INVALID;
        input.read();
        // Only n and t are translated. Any other escaped character stands for itself, so \" yields
        // a quote and \\ a backslash.
        if (c == 'n') c = '\n';
        else if (c == 't') c = '\t';
      }
      b.append((char) c);
    }
    input.read();
    t.image = b.toString();
    return 12;
  }

  private String digits() {
    int start = input.pos;
    while (isDigit(input.peek(0)))
      input.read();
    return input.since(start);
  }

  private String word() {
    int start = input.pos;
    // After the first character, digits and dots are allowed, so "A.f" and "t.1" are each one
    // word.
    for (int c; isIdentStart(c = input.peek(0)) || isDigit(c) || c == '.'; )
      input.read();
    return input.since(start);
  }

  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isIdentStart(int c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
  }
}
