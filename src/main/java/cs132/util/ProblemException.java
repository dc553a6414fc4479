/*
 * Exception holding several Problems; its message is their toString values, one per line.
 */
package cs132.util;

import java.util.List;

public class ProblemException extends Exception {
  public final List<Problem> problems;

  public ProblemException(List<Problem> problems) {
    super(StringUtil.join(problems, "\n"));
    this.problems = problems;
  }
}
