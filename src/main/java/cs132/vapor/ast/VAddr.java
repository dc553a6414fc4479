package cs132.vapor.ast;

/** Where a goto, call or memory reference goes: through a variable's value, or to a label. */
public abstract class VAddr<T extends VTarget> {
  /**
   * The private constructor leaves Var and Label as the only subclasses, so code may treat "not a
   * Label" as a Var.
   */
  private VAddr() {}

  public static final class Var<T extends VTarget> extends VAddr<T> {
    public final VVarRef var;

    public Var(VVarRef var) {
      this.var = var;
    }
  }

  public static final class Label<T extends VTarget> extends VAddr<T> {
    public final VLabelRef<T> label;

    public Label(VLabelRef<T> label) {
      this.label = label;
    }
  }
}
