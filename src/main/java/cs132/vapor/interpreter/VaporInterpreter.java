/*
 * run builds an instance, which turns each data segment into a Block, pushes a frame for main,
 * then steps the top frame's current instruction until the frame stack empties. step dispatches on
 * the instruction's class, reading operands through value and read and memory through load, store
 * and global. A call pushes a frame whose in array is the caller's out array; a return pops it and
 * delivers the value to the caller's pending VCall. HeapAllocZ goes through allocate, which may
 * run a mark collection first. Any Fault stops the loop and becomes a Failure listing the active
 * frames.
 */
package cs132.vapor.interpreter;

import cs132.util.LangUtil;
import cs132.util.SourcePos;
import cs132.util.StringUtil;
import cs132.vapor.ast.VAddr;
import cs132.vapor.ast.VAssign;
import cs132.vapor.ast.VBranch;
import cs132.vapor.ast.VBuiltIn;
import cs132.vapor.ast.VCall;
import cs132.vapor.ast.VCodeLabel;
import cs132.vapor.ast.VDataSegment;
import cs132.vapor.ast.VFunction;
import cs132.vapor.ast.VGoto;
import cs132.vapor.ast.VInstr;
import cs132.vapor.ast.VLabelRef;
import cs132.vapor.ast.VLitInt;
import cs132.vapor.ast.VLitStr;
import cs132.vapor.ast.VMemRead;
import cs132.vapor.ast.VMemRef;
import cs132.vapor.ast.VMemWrite;
import cs132.vapor.ast.VOperand;
import cs132.vapor.ast.VReturn;
import cs132.vapor.ast.VTarget;
import cs132.vapor.ast.VVarRef;
import cs132.vapor.ast.VaporProgram;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes a parsed program from its Main function. Activations live on a frame stack of this
 * class's own, not on the Java stack, so -max-stack alone bounds the depth of recursion.
 *
 * A word is an Integer, an Address, or null where nothing was ever stored. One instance serves the
 * functions of both modes: locals live in Frame.vars, and Vapor-M's registers and in/out/local
 * arrays are simply empty for a program that uses locals.
 */
public final class VaporInterpreter {
  /**
   * Limits checked during execution: maxStack by call, maxHeap by allocate.
   */
  public static final class Settings {
    /** The most function activations that may be active at once. */
    public final int maxStack;
    /** The most bytes that live heap objects may take. */
    public final int maxHeap;

    public Settings(int maxStack, int maxHeap) {
      this.maxStack = maxStack;
      this.maxHeap = maxHeap;
    }
  }

  /**
   * Outcome of run: Success with the counters, or Failure; the private constructor keeps these the
   * only two kinds.
   */
  public static abstract class Result {
    private Result() {}

    public static final class Success extends Result {
      public final Stats stats;
      private Success(Stats stats) {
        this.stats = stats;
      }
    }

    public static final class Failure extends Result {
      /**
       * Explicit comes from the Error built-in, StackOverflow and OutOfMemory from the two limits,
       * and Runtime from every other check, all raised through fault.
       */
      public enum Cause { Explicit, StackOverflow, OutOfMemory, Runtime }

      public final Cause cause;
      public final String message;
      /** One line per active function, innermost first. */
      public final List<String> stackLines;
      private Failure(Cause cause, String message, List<String> stackLines) {
        this.cause = cause;
        this.message = message;
        this.stackLines = stackLines;
      }
    }
  }

  /** How often each kind of instruction ran. bool, shift and divRem have no op in Vapor. */
  public static final class Stats {
    /**
     * Bumped as instructions run; allocBytes totals every successful allocation over the run,
     * objects later collected included.
     */
    public long assign, argPass, load, store;
    public long addSub, bool, shift, mul, divRem, cmpEquality, cmpUnsigned, cmpSigned;
    public long branchTaken, branchNotTaken, gotoDirect, gotoIndirect;
    public long callDirect, callIndirect, ret, syscall;
    public long allocBytes, allocCount, gcRuns, gcMarks;
  }

  /** Words of memory: a heap object, or a data segment when segment is set. */
  private static final class Block {
    /**
     * Null for a heap object; a segment's block stays in segments for the whole run.
     */
    final VDataSegment segment;
    final int id;
    final int bytes;
    final Object[] words;
    /** The collection that last found this object alive. */
    long mark = 0;

    Block(VDataSegment segment, int id, int bytes) {
      this.segment = segment;
      this.id = id;
      this.bytes = bytes;
      // Rounds bytes up to whole words: 10 bytes give (10+3)/4 = 3 words, 0 bytes give none.
      this.words = new Object[(bytes + 3) / 4];
    }

    @Override public String toString() {
      return segment != null ? ":" + segment.ident : "heap object " + id;
    }
  }

  /** The address of a Block, a VFunction or a VCodeLabel, plus a byte offset. */
  private static final class Address {
    final Object target;
    final int offset;

    Address(Object target, int offset) {
      this.target = target;
      this.offset = offset;
    }

    /**
     * Equal only for the same target object, compared by identity, at the same offset; the Eq
     * built-in relies on this.
     */
    @Override public boolean equals(Object o) {
      if (!(o instanceof Address)) return false;
      Address a = LangUtil.cast(o);
      return a.target == target && a.offset == offset;
    }

    @Override public int hashCode() {
      // Identity hash matches equals, which compares targets by identity.
      return System.identityHashCode(target) + offset;
    }

    @Override public String toString() {
      String base = target instanceof VTarget
          ? ":" + LangUtil.<VTarget>cast(target).ident : target.toString();
      // A negative offset already carries its minus sign, so only a positive one needs "+": offset
      // 8 prints "heap object 3+8", offset -4 prints "heap object 3-4".
      return offset == 0 ? base : base + (offset > 0 ? "+" : "") + offset;
    }
  }

  private static final class Frame {
    final VFunction function;
    final Object[] vars;
    /** The caller's out array: Vapor-M passes arguments there. */
    final Object[] in;
    final Object[] out;
    final Object[] local;
    /** The instruction running now; a caller stays at its call until the callee returns. */
    int pc = 0;

    /**
     * vars, out and local are sized from the function's declarations and start all null, which
     * read and load report as having no value.
     */
    Frame(VFunction function, Object[] in) {
      this.function = function;
      this.vars = new Object[function.vars.length];
      this.in = in;
      this.out = new Object[function.stack.out];
      this.local = new Object[function.stack.local];
    }
  }

  /**
   * Thrown from any depth of the interpreter and caught only in run, which turns it into a
   * Failure.
   */
  private static final class Fault extends RuntimeException {
    final Result.Failure.Cause cause;
    Fault(Result.Failure.Cause cause, String message) {
      super(message);
      this.cause = cause;
    }
  }

  private final PrintWriter out;
  private final Settings settings;
  private final Stats stats = new Stats();
  private final Object[] registers;
  /**
   * One Block per data segment, keyed by the segment; value maps a label of a segment to its Block
   * here.
   */
  private final Map<VDataSegment, Block> segments = new HashMap<VDataSegment, Block>();
  /**
   * The frame stack; the last element is the running activation.
   */
  private final List<Frame> frames = new ArrayList<Frame>();
  /** Bytes of the heap objects allocated since the last collection or found alive by it. */
  private long heapBytes = 0;

  private VaporInterpreter(PrintWriter out, VaporProgram program, Settings settings,
      Integer[] registers) {
    this.out = out;
    this.settings = settings;
    // Copies the given values into an array of program.registers.length, dropping extras or
    // padding with null, which reads as unset.
    this.registers = Arrays.copyOf(registers, program.registers.length, Object[].class);
    // Every block exists before any is filled, since a segment may name a later one.
    for (VDataSegment s : program.dataSegments)
      segments.put(s, new Block(s, s.index, 4 * s.values.length));
    // Static operands are only literals and labels, so value never touches the frame and null can
    // stand in for it.
    for (VDataSegment s : program.dataSegments)
      for (int i = 0; i < s.values.length; i++)
        segments.get(s).words[i] = value(null, s.values[i]);
  }

  /**
   * Runs main with args as its parameters (locals mode) or stack as its in array (Vapor-M), and
   * registers, indexed as program.registers, as the first register values (null: not set).
   */
  public static Result run(PrintWriter out, VaporProgram program, Settings settings,
      VFunction main, int[] args, int[] stack, Integer[] registers) {
    VaporInterpreter vm = new VaporInterpreter(out, program, settings, registers);
    try {
      vm.start(main, args, stack);
      // Each pass runs exactly one instruction of the innermost frame; the loop ends normally when
      // main's ret pops the last frame.
      while (!vm.frames.isEmpty()) {
        Frame f = vm.frames.get(vm.frames.size() - 1);
        vm.step(f, f.function.body[f.pc]);
      }
      return new Result.Success(vm.stats);
    } catch (Fault fault) {
      List<String> lines = new ArrayList<String>();
      // Walks from the innermost frame outward; a caller's pc still rests on its call, so each
      // caller's line names its call site.
      for (int i = vm.frames.size() - 1; i >= 0; i--) {
        Frame f = vm.frames.get(i);
        lines.add(f.function.ident + " (" + f.function.body[f.pc].sourcePos + ")");
      }
      return new Result.Failure(fault.cause, fault.getMessage(), lines);
    }
  }

  private void start(VFunction main, int[] args, int[] stack) {
    // Locals-mode arguments must match main's parameter count exactly.
    if (args.length != main.params.length)
      throw fault(main.sourcePos, "function \"" + main.ident + "\" takes " + main.params.length
          + " arguments, given " + args.length);
    // Fewer stack words than main's in area are allowed; the remaining in words stay null.
    if (stack.length > main.stack.in)
      throw fault(main.sourcePos, "function \"" + main.ident + "\" has " + main.stack.in
          + " \"in\" words, given " + stack.length);
    Object[] in = new Object[main.stack.in];
    for (int i = 0; i < stack.length; i++)
      in[i] = stack[i];
    Frame f = new Frame(main, in);
    for (int i = 0; i < args.length; i++)
      f.vars[main.params[i].index] = args[i];
    frames.add(f);
  }

  /**
   * Executes one instruction of frame f and moves its pc past it or to a jump target; a call
   * leaves the caller's pc unchanged and the matching return advances it.
   */
  private void step(Frame f, VInstr instr) {
    if (instr instanceof VAssign) {
      VAssign a = LangUtil.cast(instr);
      stats.assign++;
      write(f, a.dest, value(f, a.source));
      f.pc++;
    } else if (instr instanceof VMemRead) {
      VMemRead r = LangUtil.cast(instr);
      stats.load++;
      write(f, r.dest, load(f, r.source));
      f.pc++;
    } else if (instr instanceof VMemWrite) {
      VMemWrite w = LangUtil.cast(instr);
      stats.store++;
      store(f, w.dest, value(f, w.source));
      f.pc++;
    } else if (instr instanceof VBranch) {
      VBranch b = LangUtil.cast(instr);
      Object v = value(f, b.value);
      // Any address counts as nonzero.
      boolean nonzero = !(v instanceof Integer) || (Integer) v != 0;
      // positive jumps on nonzero, if0 on zero: for value 0 with positive false, nonzero is false,
      // false == false, so the branch is taken.
      if (nonzero == b.positive) {
        stats.branchTaken++;
        f.pc = b.target.target.instrIndex;
      } else {
        stats.branchNotTaken++;
        f.pc++;
      }
    } else if (instr instanceof VGoto) {
      VGoto g = LangUtil.cast(instr);
      if (g.target instanceof VAddr.Label) stats.gotoDirect++;
      else stats.gotoIndirect++;
      Object target = jumpTarget(f, g.target);
      // Only labels of the running function are valid goto targets; a label of another function, a
      // function or a data address faults.
      if (!(target instanceof VCodeLabel)
          || LangUtil.<VCodeLabel>cast(target).function != f.function)
        throw fault(instr.sourcePos, "goto target is not a code label of function \""
            + f.function.ident + "\": " + target);
      f.pc = LangUtil.<VCodeLabel>cast(target).instrIndex;
    } else if (instr instanceof VCall) {
      call(f, LangUtil.<VCall>cast(instr));
    } else if (instr instanceof VReturn) {
      VReturn r = LangUtil.cast(instr);
      stats.ret++;
      Object v = r.value == null ? null : value(f, r.value);
      frames.remove(frames.size() - 1);
      // Returning from main ends the run; its value is dropped.
      if (frames.isEmpty()) return;
      Frame caller = frames.get(frames.size() - 1);
      // The caller's pc still points at the call that created the popped frame, so this cast
      // holds.
      VCall c = LangUtil.cast(caller.function.body[caller.pc]);
      // Written straight into vars, as a call's dest is always a Local; a ret with no value stores
      // null, which a later read reports as unset.
      if (c.dest != null) caller.vars[c.dest.index] = v;
      caller.pc++;
    } else if (instr instanceof VBuiltIn) {
      VBuiltIn b = LangUtil.cast(instr);
      Object v = builtIn(f, b);
      if (b.dest != null) write(f, b.dest, v);
      f.pc++;
    } else {
      throw LangUtil.badType(instr);
    }
  }

  /**
   * Every check runs before the new frame is pushed, so a fault leaves the caller on top, at its
   * call.
   */
  private void call(Frame f, VCall c) {
    if (c.addr instanceof VAddr.Label) stats.callDirect++;
    else stats.callIndirect++;
    Object target = jumpTarget(f, c.addr);
    if (!(target instanceof VFunction))
      throw fault(c.sourcePos, "call target is not a function: " + target);
    VFunction callee = LangUtil.cast(target);
    if (c.args.length != callee.params.length)
      throw fault(c.sourcePos, "function \"" + callee.ident + "\" takes "
          + callee.params.length + " arguments, given " + c.args.length);
    // The callee's in array is this caller's out array, so it must hold at least as many words as
    // the callee reads.
    if (f.out.length < callee.stack.in)
      throw fault(c.sourcePos, "function \"" + callee.ident + "\" reads " + callee.stack.in
          + " \"in\" words, but the caller has " + f.out.length + " \"out\" words");
    // size counts the caller too: with maxStack 3 and 3 frames active, one more call overflows.
    if (frames.size() >= settings.maxStack)
      throw new Fault(Result.Failure.Cause.StackOverflow,
          "Stack overflow: more than " + settings.maxStack + " active functions.");
    // Shares f.out rather than copying it, so the out words the caller stored are the callee's in
    // words.
    Frame g = new Frame(callee, f.out);
    for (int i = 0; i < c.args.length; i++) {
      stats.argPass++;
      // Arguments are evaluated in the caller's frame, left to right.
      g.vars[callee.params[i].index] = value(f, c.args[i]);
    }
    frames.add(g);
  }

  /** A goto's or call's target: what a label names, or what a variable's address points at. */
  private Object jumpTarget(Frame f, VAddr<?> addr) {
    if (addr instanceof VAddr.Label) {
      VAddr.Label<?> l = LangUtil.cast(addr);
      return l.label.target;
    }
    VAddr.Var<?> v = LangUtil.cast(addr);
    Object value = read(f, v.var);
    // Only an address at offset 0 resolves to its target; any other value is returned as is and
    // fails the caller's type check.
    if (value instanceof Address && LangUtil.<Address>cast(value).offset == 0)
      return LangUtil.<Address>cast(value).target;
    return value;
  }

  private Object builtIn(Frame f, VBuiltIn b) {
    String op = b.op.name;
    if (op.equals("Add") || op.equals("Sub")) {
      stats.addSub++;
      Object x = value(f, b.args[0]);
      Object y = value(f, b.args[1]);
      int sign = op.equals("Add") ? 1 : -1;
      // int arithmetic wraps on overflow, e.g. Add of 2147483647 and 1 gives -2147483648.
      if (x instanceof Integer && y instanceof Integer)
        return (Integer) x + sign * (Integer) y;
      // An address plus or minus an int is the same object at another offset.
      if (x instanceof Address && y instanceof Integer) {
        Address a = LangUtil.cast(x);
        return new Address(a.target, a.offset + sign * (Integer) y);
      }
      // An int plus an address is allowed only for Add; int minus address, and any two addresses,
      // fall through to the fault.
      if (sign == 1 && x instanceof Integer && y instanceof Address) {
        Address a = LangUtil.cast(y);
        return new Address(a.target, a.offset + (Integer) x);
      }
      throw fault(b.sourcePos, "cannot " + op + " " + x + " and " + y);
    } else if (op.equals("MulS")) {
      stats.mul++;
      return integer(f, b.args[0]) * integer(f, b.args[1]);
    } else if (op.equals("Eq")) {
      stats.cmpEquality++;
      // Integer.equals and Address.equals both return false across kinds, so an address never
      // equals an int.
      return value(f, b.args[0]).equals(value(f, b.args[1])) ? 1 : 0;
    } else if (op.equals("Lt") || op.equals("Le")) {
      stats.cmpUnsigned++;
      // Unsigned comparison: Lt of -1 and 1 gives 0, since -1 is the largest unsigned value, while
      // LtS of the same gives 1.
      int c = Integer.compareUnsigned(integer(f, b.args[0]), integer(f, b.args[1]));
      return (op.equals("Lt") ? c < 0 : c <= 0) ? 1 : 0;
    } else if (op.equals("LtS") || op.equals("LeS")) {
      stats.cmpSigned++;
      int c = Integer.compare(integer(f, b.args[0]), integer(f, b.args[1]));
      return (op.equals("LtS") ? c < 0 : c <= 0) ? 1 : 0;
    }
    // Every op past the arithmetic and comparisons counts as a syscall, Error included.
    stats.syscall++;
    if (op.equals("PrintIntS")) {
      out.println(integer(f, b.args[0]));
      return null;
    } else if (op.equals("HeapAllocZ")) {
      return allocate(b.sourcePos, integer(f, b.args[0]));
    } else if (op.equals("Error")) {
      // The Error text is carried as is, with no position prefix, unlike messages built by fault.
      throw new Fault(Result.Failure.Cause.Explicit, text(f, b.args[0]));
    } else if (op.equals("DebugPrint")) {
      List<String> texts = new ArrayList<String>();
      for (VOperand a : b.args)
        texts.add(text(f, a));
      out.println(StringUtil.join(texts, " "));
      return null;
    }
    throw LangUtil.badType(b.op);
  }

  /**
   * Returns offset 0 of a new zeroed heap Block, charging its bytes against maxHeap.
   */
  private Address allocate(SourcePos pos, int bytes) {
    if (bytes < 0) throw fault(pos, "cannot allocate " + bytes + " bytes");
    // Collects only when the request would pass the limit, then checks again against the bytes
    // found live.
    if (heapBytes + bytes > settings.maxHeap) collect();
    if (heapBytes + bytes > settings.maxHeap)
      throw new Fault(Result.Failure.Cause.OutOfMemory, "Out of memory: cannot allocate "
          + bytes + " bytes; " + heapBytes + " of " + settings.maxHeap + " bytes are in use.");
    stats.allocCount++;
    stats.allocBytes += bytes;
    heapBytes += bytes;
    // Ids count allocations from 1, so each is unique over the run and names the object in
    // messages.
    Block b = new Block(null, (int) stats.allocCount, bytes);
    // Fills with Integer 0, so every word of a new object reads as zero rather than unset.
    Arrays.fill(b.words, 0);
    return new Address(b, 0);
  }

  /**
   * Marks the heap objects reachable from every activation, the registers and the var segments,
   * and counts only their bytes as in use. An object left unmarked is unreachable and so dropped.
   */
  private void collect() {
    // Each collection gets a new number starting at 1, so marks need no clearing: a block is live
    // this time only if its mark equals run, which the initial 0 never does.
    long run = ++stats.gcRuns;
    // Rebuilt from zero by mark as live blocks are found.
    heapBytes = 0;
    Deque<Block> work = new ArrayDeque<Block>();
    mark(registers, run, work);
    // A frame's in array is its caller's out array, so some arrays are scanned twice; the mark
    // check makes that harmless.
    for (Frame f : frames) {
      mark(f.vars, run, work);
      mark(f.in, run, work);
      mark(f.out, run, work);
      mark(f.local, run, work);
    }
    // Const segments are skipped: they hold only their initial literals and labels, and store
    // refuses writes to them, so they cannot point at a heap object.
    for (Block b : segments.values())
      if (!b.segment.isConst) mark(b.words, run, work);
    // A work list rather than recursion, so a long chain of objects cannot overflow the stack.
    while (!work.isEmpty())
      mark(work.pop().words, run, work);
  }

  private void mark(Object[] words, long run, Deque<Block> work) {
    for (Object w : words) {
      // Ints, addresses of functions or code labels, and unset null words are not heap pointers.
      if (!(w instanceof Address) || !(LangUtil.<Address>cast(w).target instanceof Block))
        continue;
      Block b = LangUtil.cast(LangUtil.<Address>cast(w).target);
      // Segment blocks are never counted or freed; a block already marked this run has already
      // been pushed.
      if (b.segment != null || b.mark == run) continue;
      b.mark = run;
      stats.gcMarks++;
      heapBytes += b.bytes;
      // An address at any offset keeps its whole block alive.
      work.push(b);
    }
  }

  private Object load(Frame f, VMemRef ref) {
    if (ref instanceof VMemRef.Stack) {
      VMemRef.Stack s = LangUtil.cast(ref);
      // An unset stack word faults here rather than yield null.
      Object v = stackRegion(f, s)[s.index];
      if (v == null) throw fault(s.sourcePos, stackName(s) + " has no value");
      return v;
    }
    Address a = global(f, LangUtil.<VMemRef.Global>cast(ref));
    // global has already checked the offset, so offset/4 is a valid word index.
    return LangUtil.<Block>cast(a.target).words[a.offset / 4];
  }

  private void store(Frame f, VMemRef ref, Object v) {
    if (ref instanceof VMemRef.Stack) {
      VMemRef.Stack s = LangUtil.cast(ref);
      stackRegion(f, s)[s.index] = v;
      return;
    }
    VMemRef.Global g = LangUtil.cast(ref);
    Address a = global(f, g);
    Block b = LangUtil.cast(a.target);
    // Heap objects and non-const segments are writable; a const segment faults.
    if (b.segment != null && b.segment.isConst)
      throw fault(g.sourcePos, "cannot write to const segment " + b);
    b.words[a.offset / 4] = v;
  }

  private Object[] stackRegion(Frame f, VMemRef.Stack s) {
    Object[] words = s.region == VMemRef.Stack.Region.In ? f.in
        : s.region == VMemRef.Stack.Region.Out ? f.out : f.local;
    // e.g. local[2] with a 2-word local area faults, as its indexes run 0 to 1.
    if (s.index >= words.length)
      throw fault(s.sourcePos, stackName(s) + " is past the " + words.length + " words there");
    return words;
  }

  private static String stackName(VMemRef.Stack s) {
    // Builds names such as in[0], out[1] or local[2] for messages.
    return s.region.name().toLowerCase() + "[" + s.index + "]";
  }

  /** The checked address of [base+offset]: a word-aligned offset inside a block. */
  private Address global(Frame f, VMemRef.Global g) {
    Object base;
    if (g.base instanceof VAddr.Var) {
      // A variable base must be set; read faults otherwise.
      base = read(f, LangUtil.<VAddr.Var<?>>cast(g.base).var);
    } else {
      // A label base yields offset 0 of its segment's Block, or of a function or code label, which
      // then fails the check below.
      base = value(f, LangUtil.<VAddr.Label<?>>cast(g.base).label);
    }
    if (!(base instanceof Address) || !(LangUtil.<Address>cast(base).target instanceof Block))
      throw fault(g.sourcePos, "not the address of a heap object or data segment: " + base);
    Address a = LangUtil.cast(base);
    Block b = LangUtil.cast(a.target);
    int offset = a.offset + g.byteOffset;
    // For a 10-byte block of 3 words, offset 8 is word 2 and passes; offset 12 is word 3 and
    // offset 6 is misaligned, so both fault.
    if (offset < 0 || offset % 4 != 0 || offset / 4 >= b.words.length)
      throw fault(g.sourcePos, "offset " + offset + " is not a word inside " + b
          + ", which has " + b.bytes + " bytes");
    return new Address(b, offset);
  }

  private Object value(Frame f, VOperand o) {
    // A label of a segment maps to its Block, any other label to the function or code label
    // itself.
    if (o instanceof VLitInt) return LangUtil.<VLitInt>cast(o).value;
    if (o instanceof VVarRef) return read(f, LangUtil.<VVarRef>cast(o));
    if (o instanceof VLabelRef) {
      VTarget t = LangUtil.<VLabelRef<?>>cast(o).target;
      return new Address(t instanceof VDataSegment ? segments.get(t) : t, 0);
    }
    // Of the operand kinds, only VLitStr reaches here; text handles it for Error and DebugPrint.
    throw fault(o.sourcePos, "a string can only be passed to Error or DebugPrint");
  }

  private int integer(Frame f, VOperand o) {
    Object v = value(f, o);
    if (!(v instanceof Integer)) throw fault(o.sourcePos, "expecting an integer, found " + v);
    return (Integer) v;
  }

  private String text(Frame f, VOperand o) {
    if (o instanceof VLitStr) return LangUtil.<VLitStr>cast(o).value;
    // Other operands print through toString: an int as digits, an address as ":name" or "heap
    // object N" plus its offset.
    return value(f, o).toString();
  }

  private Object read(Frame f, VVarRef v) {
    // Registers are shared by the whole run; locals belong to the frame.
    Object value = (v instanceof VVarRef.Register ? registers : f.vars)[v.index];
    // null marks a slot that holds no value yet.
    if (value == null) throw fault(v.sourcePos, varName(v) + " has no value");
    return value;
  }

  private void write(Frame f, VVarRef v, Object value) {
    (v instanceof VVarRef.Register ? registers : f.vars)[v.index] = value;
  }

  private static String varName(VVarRef v) {
    return v instanceof VVarRef.Register ? "register $" + v.ident : "variable \"" + v.ident + "\"";
  }

  private static Fault fault(SourcePos pos, String message) {
    // Position first, so messages read "line:column: text".
    return new Fault(Result.Failure.Cause.Runtime, pos + ": " + message);
  }
}
