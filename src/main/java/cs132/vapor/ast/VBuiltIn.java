/*
 * A call of a built-in operation with its operands and an optional result variable; each Op is a
 * single fixed instance, so ops are compared by identity, as isError does.
 */
package cs132.vapor.ast;

import cs132.util.LangUtil;
import cs132.util.SourcePos;

public class VBuiltIn extends VInstr {
  public final Op op;
  public final VOperand[] args;
  /** Null when the result is not kept. */
  public final VVarRef dest;

  public VBuiltIn(SourcePos sourcePos, Op op, VOperand[] args, VVarRef dest) {
    super(sourcePos);
    this.op = op;
    this.args = args;
    this.dest = dest;
  }

  /** A call of the Error built-in may end a function, as goto and ret do. */
  public static boolean isError(VInstr instr) {
    if (!(instr instanceof VBuiltIn)) return false;
    VBuiltIn builtIn = LangUtil.cast(instr);
    // Identity comparison works since Op's constructor is private and each op exists once.
    return builtIn.op == Op.Error;
  }

  public static final class Op {
    public final String name;
    /** -1: any number of arguments. */
    public final int numParams;

    /**
     * Private, so the constants below are the only Ops.
     */
    private Op(String name, int numParams) {
      this.name = name;
      this.numParams = numParams;
    }

    public static final Op Add = new Op("Add", 2);
    public static final Op Sub = new Op("Sub", 2);
    public static final Op MulS = new Op("MulS", 2);
    public static final Op Eq = new Op("Eq", 2);
    public static final Op Lt = new Op("Lt", 2);
    public static final Op Le = new Op("Le", 2);
    public static final Op LtS = new Op("LtS", 2);
    public static final Op LeS = new Op("LeS", 2);
    /**
     * One-argument ops that print, allocate zeroed heap memory or stop the program.
     */
    public static final Op PrintIntS = new Op("PrintIntS", 1);
    public static final Op HeapAllocZ = new Op("HeapAllocZ", 1);
    public static final Op Error = new Op("Error", 1);
    public static final Op DebugPrint = new Op("DebugPrint", -1);
  }
}
