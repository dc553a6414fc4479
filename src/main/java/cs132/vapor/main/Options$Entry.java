/*
 * Named holders for command-line options. A Flag records whether its option appeared, and an Arg
 * holds the option's text, which stays null unless set.
 */
package cs132.vapor.main;

public abstract class Options$Entry {
  public final String name;
  protected Options$Entry(String name) {
    this.name = name;
  }

  public final static class Flag extends Options$Entry {
    public boolean set = false;
    public Flag(String name) {
      super(name);
    }
  }

  public final static class Arg extends Options$Entry {
    public String value;
    public Arg(String name) {
      super(name);
    }
  }
}
