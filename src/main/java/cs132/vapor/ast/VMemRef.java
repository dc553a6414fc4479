package cs132.vapor.ast;

import cs132.util.SourcePos;

public abstract class VMemRef extends Node {
  /**
   * The private constructor leaves Global and Stack as the only kinds.
   */
  private VMemRef(SourcePos sourcePos) {
    super(sourcePos);
  }

  /** [base+byteOffset], where base is a heap object or a data segment. */
  public static final class Global extends VMemRef {
    public final VAddr<VDataSegment> base;
    /**
     * Added to the base address's own offset; the sum must be a nonnegative multiple of 4 inside
     * the block.
     */
    public final int byteOffset;

    public Global(SourcePos sourcePos, VAddr<VDataSegment> base, int byteOffset) {
      super(sourcePos);
      this.base = base;
      this.byteOffset = byteOffset;
    }
  }

  /** in[index], out[index] or local[index]: a word of the Vapor-M stack. */
  public static final class Stack extends VMemRef {
    public enum Region { In, Out, Local }

    public final Region region;
    /**
     * Counts words, not bytes, and must be below the size of the region.
     */
    public final int index;

    public Stack(SourcePos sourcePos, Region region, int index) {
      super(sourcePos);
      this.region = region;
      this.index = index;
    }
  }
}
