package cs132.util;

public final class LangUtil {
  private LangUtil() {}

  /** Unchecked cast, for use right after an instanceof test. */
  @SuppressWarnings("unchecked")
  public static <T> T cast(Object o) {
    // Erasure makes this cast a no-op; a wrong T fails only later, where the result is used as a
    // T.
    return (T) o;
  }

  /** The exception for a value of a class the caller does not handle; the caller throws it. */
  public static RuntimeException badType(Object o) {
    // A null value gives "unexpected type: null" instead of a NullPointerException.
    return new IllegalArgumentException(
        "unexpected type: " + (o == null ? "null" : o.getClass().getName()));
  }
}
