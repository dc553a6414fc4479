package cs132.util;

import java.io.PrintWriter;

/**
 * Starts a command-line program on the process's standard streams and turns its Exit into the
 * process's exit code.
 */
public final class CommandLineLauncher {
  private CommandLineLauncher() {}

  /**
   * Output goes through PrintWriters on System.out and System.err; the exit code is 0 unless the
   * program throws Exit.
   */
  public static void run(TextOutput program, String[] args) {
    PrintWriter out = new PrintWriter(System.out);
    PrintWriter err = new PrintWriter(System.err);
    int code = 0;
    // Only Exit is caught, so any other exception skips the flushes and System.exit below.
    try {
      program.run$10238c6d(out, err, args);
    } catch (Exit exit) {
      code = exit.code;
    }
    // Both writers buffer, so nothing reaches the terminal until they are flushed.
    out.flush();
    err.flush();
    // Ends the JVM, so run never returns.
    System.exit(code);
  }

  /** Ends the program with an exit code; thrown so that it unwinds from any depth. */
  public static final class Exit extends RuntimeException {
    public final int code;
    public Exit(int code) {
      super("exit " + code);
      this.code = code;
    }
  }

  public static abstract class TextOutput {
    public abstract void run$10238c6d(PrintWriter out, PrintWriter err, String[] args)
        throws Exit;

    /** Returns the Exit rather than throwing it, so callers write "throw exit(1)". */
    public static Exit exit(int code) {
      return new Exit(code);
    }
  }
}
