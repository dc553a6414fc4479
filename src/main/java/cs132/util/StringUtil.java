/*
 * String helpers for messages: joining items with a separator, and quoting text with escapes.
 */
package cs132.util;

public final class StringUtil {
  private StringUtil() {}

  public static String join(Iterable<?> items, String separator) {
    StringBuilder b = new StringBuilder();
    for (Object item : items) {
      // A separator goes before every item but the first, judged by the builder being non-empty,
      // so items whose text is empty add no separator: ["", "a"] joined with "," gives "a".
      if (b.length() > 0) b.append(separator);
      b.append(item);
    }
    return b.toString();
  }

  /** Quotes s in double quotes, so that user text stands out plainly in a message. */
  public static String jq(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"') b.append('\\').append(c);
      else if (c == '\n') b.append("\\n");
      else if (c == '\t') b.append("\\t");
      else if (c == '\r') b.append("\\r");
      else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    return b.append('"').toString();
  }
}
