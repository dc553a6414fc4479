package cs132.vapor;

import cs132.util.CommandLineLauncher;
import cs132.vapor.main.Interpreter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs the command line as main does, minus the JVM exit, and keeps what it printed. */
final class Cli {
  final int code;
  final String out;
  final String err;

  private Cli(int code, String out, String err) {
    this.code = code;
    this.out = out;
    this.err = err;
  }

  static Cli run(String... args) {
    StringWriter out = new StringWriter();
    StringWriter err = new StringWriter();
    int code = 0;
    try {
      // Exit is thrown where main would end the JVM; a plain return means code 0.
      new Interpreter().run$10238c6d(new PrintWriter(out, true), new PrintWriter(err, true), args);
    } catch (CommandLineLauncher.Exit exit) {
      code = exit.code;
    }
    return new Cli(code, out.toString(), err.toString());
  }

  /** Writes the lines to a new temporary file and returns its path. */
  static String file(String... lines) throws IOException {
    File f = File.createTempFile("prog", ".vapor");
    // The temporary file is removed when the test JVM exits.
    f.deleteOnExit();
    // Each line, the last one included, ends in "\n".
    Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }
}
