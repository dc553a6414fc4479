package cs132.vapor.parser;

import cs132.util.LangUtil;
import cs132.util.Problem;
import cs132.vapor.ast.VCodeLabel;
import cs132.vapor.ast.VDataSegment;
import cs132.vapor.ast.VFunction;
import cs132.vapor.ast.VLabelRef;
import cs132.vapor.ast.VTarget;

/**
 * Ties a label reference to its definition once the whole program is read. Each kind of use wants
 * a kind of target: a call wants a function, a memory reference a data segment, a branch or goto
 * a code label of its own function; an operand takes any label.
 */
abstract class LabelResolver<T extends VTarget> {
  final VLabelRef<T> ref;
  private final Class<T> kind;
  private final String kindName;

  private LabelResolver(VLabelRef<T> ref, Class<T> kind, String kindName) {
    this.ref = ref;
    this.kind = kind;
    this.kindName = kindName;
  }

  /** Returns null after setting ref.target, or the problem at the reference. */
  Problem resolve(VTarget target) {
    // An exact kind check also lets the Generic resolver accept every target, since every target
    // is a VTarget.
    if (!kind.isInstance(target))
      return mismatch(target, "is not " + kindName);
    // ref.target is set only on a match; after a mismatch it keeps whatever it held.
    ref.target = kind.cast(target);
    return null;
  }

  /**
   * The problem sits at the reference and cites the definition, as in "(4:1: definition)".
   */
  Problem mismatch(VTarget target, String what) {
    return new Problem(ref.sourcePos, "label \"" + ref.ident + "\" " + what,
                       target.sourcePos, "definition");
  }

  static final class Function extends LabelResolver<VFunction> {
    Function(VLabelRef<VFunction> ref) {
      super(ref, VFunction.class, "a function");
    }
  }

  static final class Data extends LabelResolver<VDataSegment> {
    Data(VLabelRef<VDataSegment> ref) {
      super(ref, VDataSegment.class, "a data segment");
    }
  }

  static final class Generic extends LabelResolver<VTarget> {
    Generic(VLabelRef<VTarget> ref) {
      super(ref, VTarget.class, "a label");
    }
  }

  static final class Code extends LabelResolver<VCodeLabel> {
    private final VFunction function;

    Code(VLabelRef<VCodeLabel> ref, VFunction function) {
      super(ref, VCodeLabel.class, "a code label");
      this.function = function;
    }

    @Override Problem resolve(VTarget target) {
      // A code label of another function is named with its function before the plain kind check
      // runs; any other target falls through to "is not a code label".
      if (target instanceof VCodeLabel) {
        VCodeLabel label = LangUtil.cast(target);
        if (label.function != function)
          return mismatch(target, "is a code label of function \"" + label.function.ident + "\"");
      }
      return super.resolve(target);
    }
  }
}
