/*
 * Turns Vapor source read from a Reader into a VaporProgram by recursive descent, recording each
 * problem it finds and throwing them all together as a ProblemException. run$480c54d5 builds the
 * built-in operation and register tables and hands them to a fresh parser, whose run method reads
 * data segments and functions until end of input. Each rule method peeks at the next token kind
 * with jj_ntk and consumes tokens with jj_consume_token. Instructions are told apart by scanning
 * ahead over the whole line through the jj_2_* and jj_3_* methods. Label references are queued
 * while parsing and resolved only after the input ends, against one map shared by data segments,
 * functions and code labels.
 */
package cs132.vapor.parser;

import cs132.util.Problem;
import cs132.util.ProblemException;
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

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VaporParser implements VaporParserConstants {

  /**
   * Each call builds a new parser, so no label, variable or error state carries over between
   * inputs. supportedOps decides which built-in names BuiltIn accepts. A null registers array
   * makes every register reference an error. allowLocals gates parameters and local variables, and
   * allowStack gates stack headers and stack references; when a flag is off, each use is reported
   * rather than rejected outright.
   */
  public static VaporProgram run$480c54d5(Reader in, 
                                   Iterable<VBuiltIn.Op> supportedOps,
                                   boolean allowLocals, 
                                   String[] registers,
                                   boolean allowStack) 
  throws IOException, ProblemException {
    Map<String,VBuiltIn.Op> opMap = new HashMap<String,VBuiltIn.Op>();
    for (VBuiltIn.Op o : supportedOps) {
      // Ops are keyed by their name field, which is the same text BuiltIn looks up. A repeated
      // name would replace the earlier op, and the assertion catches that only when assertions are
      // enabled.
      VBuiltIn.Op previous = opMap.put(o.name, o);
      assert previous == null;
    } 
    // Stays null when registers is null; VarRef reads a null map as register use being forbidden
    // in the current mode.
    Map<String,Integer> registerMap = null;
    if (registers != null) {
      registerMap = new HashMap<String,Integer>();
      // Maps each register name to its position in the array, and that position becomes the index
      // of any VVarRef.Register that names it. A repeated name throws before any input is read:
      // for {"a","b","a"}, the third entry fails because "a" already maps to 0.
      for (int i = 0; i < registers.length; i++)
        if (registerMap.put(registers[i], i) != null)
        	throw new IllegalArgumentException(
        			"duplicate entry in 'registers' array: "
        			+ StringUtil.jq(registers[i]));
    }
    final SimpleCharStream scs = new SimpleCharStream(in);
    // Sets the tab width used for token columns to 1, so a tab advances the column by one, like
    // any other character, in every reported SourcePos.
    scs.tabSize = 1;
    VaporParserTokenManager tokman = new VaporParserTokenManager(scs);
    VaporParser parser = new VaporParser(tokman);
    // These fields must be set before run, because the grammar methods read them while parsing.
    parser.opMap = opMap;
    parser.allowLocals = allowLocals;
    parser.registers = registers;
    parser.registerMap = registerMap;
    parser.allowStack = allowStack;
    return parser.run();
  }
  
  //////////////////////////////////////////////////////
  ////////////// PRIVATE STATE MANAGEMENT //////////////
  ////////////////////////////////////////////////////// 
  
  private VaporParser(VaporParserTokenManager tm) {
    // Starts from an empty placeholder token whose next link receives the first real token. jj_ntk
    // of -1 means the kind of the next token has not been fetched yet.
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // Marks all 29 choice points as never visited. generateParseException only counts a choice
    // point whose entry equals the current jj_gen, and jj_gen starts at 0.
    for (int i = 0; i < 29; i++) jj_la1[i] = -1;
    // One lookahead record per syntactic lookahead site; jj_save reuses these records and
    // jj_rescan_token replays them.
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }
  
  /**
   * Problems accumulate here instead of stopping the parse, so one run can report many of them;
   * run throws them together.
   */
  private final List<Problem> errors = new ArrayList<Problem>();
  private Map<String,VBuiltIn.Op> opMap;
  private boolean allowLocals;
  private String[] registers;
  private Map<String,Integer> registerMap;
  private boolean allowStack;
  
  /**
   * A position is the line and column where the token begins.
   */
  private static SourcePos spos(Token t) {
    return new SourcePos(t.beginLine, t.beginColumn);
  }
  
  private void addErr(Token t, String m) {
    errors.add(new Problem(spos(t), m));
  }
  
  private void addErr(SourcePos p, String m) {
    errors.add(new Problem(p, m));
  }
  
  /**
   * Two-position form, used to point at both a duplicate and its earlier occurrence.
   */
  private void addErr(SourcePos p1, String m1, SourcePos p2, String m2) {
	    errors.add(new Problem(p1, m1, p2, m2));
	  }
  
  /**
   * Caught in run, which then reports the errors collected so far; a halt with no recorded error
   * becomes a RuntimeException.
   */
  static final private class HaltParse extends RuntimeException {}
  
  /**
   * A single namespace for data segments, functions and code labels. checkLabel fills it as each
   * one is parsed, and the resolution pass in run reads it.
   */
  private final Map<String,VTarget> allLabels =
      new HashMap<String,VTarget>();
  private void checkLabel(VTarget label) {
    // The first definition of a name wins. A later one with the same ident is only reported,
    // citing both positions, and is not stored.
    VTarget existing = allLabels.get(label.ident);
    if (existing == null) allLabels.put(label.ident, label);
    else addErr(label.sourcePos,
                "duplicate label '" + label.ident + "'",
                existing.sourcePos,
                "original occurrence");
  }

  /**
   * A reference can name a label defined later in the input, so each one is queued here and
   * matched against allLabels only after all input has been read.
   */
  private ArrayList<LabelResolver<?>> resolvers =
      new ArrayList<LabelResolver<?>>();
  private void resolveLater(LabelResolver<?> labelResolver) {
    resolvers.add(labelResolver);
  }
  
  /**
   * Per-function state. vars maps each local name to its index in order of first use; Function
   * replaces it for every function and sets it to null afterwards, and does the same with
   * currentFunction, which code label references capture.
   */
  private Map<String,Integer> vars;
  private int functionIndex = 0;
  private int dataSegmentIndex = 0;
  private VFunction currentFunction;
  /* These track the size of the current function's stack memory regions. */
  private int stackInSize = 0;
  /**
   * A value of -1 means parseNat rejected the declared size, which turns off the index bound check
   * in MemRef. All three return to 0 after each function, so a function without a stack header
   * gets empty regions.
   */
  private int stackOutSize = 0;
  private int stackLocalSize = 0;
  
  //////////////////////////////////////////////////////
  /////////////// MANUAL PARSING EXTRAS ////////////////
  ////////////////////////////////////////////////////// 
  
  static final class TokenizerException extends RuntimeException {
    /**
     * The token at which run reports the exception's message.
     */
    public Token token;
  }
  
  // Parses decimal digits; stops early once the value exceeds Integer.MAX_VALUE + 1.
  private static long parseInt(String toParse) {
    long v = 0;
    for (int i = 0; i < toParse.length(); i++) {
      char c = toParse.charAt(i);
      assert c >= '0' && c <= '9' : c;
      // The loop stops once the value passes 2147483648, so the long cannot overflow.
      // "99999999999" stops after ten digits at 9999999999, while "2147483648" ends exactly at the
      // bound and is returned whole. Each caller compares the result against its own limit.
      v = v*10 + (c-'0');
      if (v > ((long)Integer.MAX_VALUE)+1) 
        break;
    }
    return v;
  }
  
  // Returns -1 (after reporting an error) if the number doesn't fit in an int.
  private int parseNat(Token t) {
    String toParse = t.image;
    int v = 0;
    for (int i = 0; i < toParse.length(); i++) {
      char c = toParse.charAt(i);
      assert c >= '0' && c <= '9' : c;
      // Testing v against Integer.MAX_VALUE/10 before multiplying keeps the product in range, and
      // the next test catches the last digit. For "2147483648", nine digits give 214748364, which
      // passes the first test; 2147483648 then exceeds Integer.MAX_VALUE, so -1 is returned.
      // Digits alone never give a negative value, so -1 cannot be a real result.
      if (v > Integer.MAX_VALUE/10) {
        addErr(t, "number too large");
        return -1;
      }
      long next = (long)v*10 + (c-'0');
      if (next > Integer.MAX_VALUE) {
        addErr(t, "number too large");
        return -1;
      }
      v = (int)next;
    }
    return v;
  }
  
/******************************************
 * THE VAPOR LANGUAGE GRAMMAR STARTS HERE *
 ******************************************/

/*
 * Program is the parser's starting point. It reads a program from the
 * input stream.
 */
  private VaporProgram run() throws ProblemException {
        // Top-level rule: an optional run of line ends, then any mix of data segments and
        // functions in input order, then end of input. Only after that does it build the program
        // and run the checks that need the whole input.
        List<VFunction> functions = new ArrayList<VFunction>();
        List<VDataSegment> dataSegments = new ArrayList<VDataSegment>();
    try {
    // Kind 10 is the token kind Eol consumes, so leading blank lines are skipped.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 10:{
      Eol();
      break;
      }
    default:
      jj_la1[0] = jj_gen;
      ;
    }
      label_1:
      while (true) {
        // The loop continues only while the next token can start a data segment (kinds 16 and 17)
        // or a function (kind 18).
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 16:
        case 17:
        case 18:{
          ;
          break;
          }
        default:
          jj_la1[1] = jj_gen;
          break label_1;
        }
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 16:
        case 17:{
          dataSegments.add(DataSegment());
          break;
          }
        case 18:{
          functions.add(Function());
          break;
          }
        default:
          jj_la1[2] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
      }
      // Kind 0 must come next, so a trailing token that begins neither form ends in a syntax
      // error.
      jj_consume_token(0);
// A null registers array yields an empty register list in the program.
VaporProgram ret = new VaporProgram(
    registers == null ? new String[0] : registers,
    dataSegments.toArray(new VDataSegment[dataSegments.size()]),
    functions.toArray(new VFunction[functions.size()]));
// Stops before label resolution when parsing found problems, so resolution only runs on input that
// parsed without any.
if (!errors.isEmpty()) throw new ProblemException(errors);

// resolve
for (LabelResolver<?> r : resolvers) {
  // Every resolver looks up its name in the same map, so a reference can reach a data segment, a
  // function or a code label. Whether that target is acceptable is left to the resolver's resolve
  // method; a non-null Problem it returns is recorded.
  VTarget target = allLabels.get(r.ref.ident);
  if (target == null) {
    addErr(r.ref.sourcePos, "undefined label: \"" + r.ref.ident + "\"");
    // An undefined name is reported and skipped, so every such reference appears in one report.
    continue;
  }
  Problem err = r.resolve(target);
  if (err != null) errors.add(err);
}

// Both checks run for every function even after earlier errors in this loop, and all their
// problems are thrown together at the end. A body ending in, say, an assignment is reported at
// that assignment. A label whose instrIndex equals the body length came after the last
// instruction.
for (VFunction f : ret.functions) {
  // the missing-goto-at-end-of-function check
  if (f.body.length == 0)
    addErr(f.sourcePos, "functions cannot be empty");
  else {
    VInstr lastInstr = f.body[f.body.length-1];
    if (!(lastInstr instanceof VGoto)
        && !(lastInstr instanceof VReturn)
        && !VBuiltIn.isError(lastInstr))
      addErr(lastInstr.sourcePos, 
             "the last instruction in a function must be "
             + "either \"goto\", \"ret\", or the built-in \"Error\"");
  }
  
  // label-should-be-before-an-instruction check
  for (VCodeLabel l : f.labels)
    if (l.instrIndex >= f.body.length)
      addErr(l.sourcePos,
             "cannot have a label after the last instruction of a function");
}

// done.
if (!errors.isEmpty()) throw new ProblemException(errors);
return ret;
    } catch (ParseException e) {
      // e.currentToken is the last token consumed, so the syntax error is placed at the first
      // token that did not fit.
      addErr(e.currentToken.next, "syntax error");
      throw new ProblemException(errors);
    } catch (TokenizerException e) {
      // Lexical errors carry their own message and position.
      addErr(e.token, e.getMessage());
      throw new ProblemException(errors);
    } catch (HaltParse p) {
      if (errors.isEmpty())
        throw new RuntimeException("internal error; halted parser but no errors to report");
      throw new ProblemException(errors);
    }
  }

/*
 * Data is the entry point for a data segment
 */
  private final VDataSegment DataSegment() throws ParseException {
  // Parses a data segment: kind 16 or 17 (kind 17 sets isConst), a name, a line end, then values.
  // Each value is an integer literal or a label reference, with any number of values per line.
  Token name;
        List<VOperand.Static> values = new ArrayList<VOperand.Static>();
        boolean isConst;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 16:{
      jj_consume_token(16);
                   isConst = false;
      break;
      }
    case 17:{
      jj_consume_token(17);
                   isConst = true;
      break;
      }
    default:
      jj_la1[3] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    name = Ident();
    Eol();
    label_2:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 6:
      case 7:
      case 38:{
        ;
        break;
        }
      default:
        jj_la1[4] = jj_gen;
        break label_2;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 6:
      case 7:{
        values.add(LitInt());
        break;
        }
      case 38:{
        values.add(LabelRef());
        break;
        }
      default:
        jj_la1[20] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      // After each value, another value on the same line continues the loop; otherwise an Eol is
      // required before the loop checks for more values.
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 6:
      case 7:
      case 38:{
        break;
        }
      default:
        jj_la1[5] = jj_gen;
        Eol();
        continue;
      }
    }
                // Data segments are numbered from 0 in input order across the whole program, and
                // each name goes through checkLabel like functions and code labels.
                int index = dataSegmentIndex++;
                VDataSegment ret =
                    new VDataSegment(spos(name), name.image, index, isConst,
                                     values.toArray(
                                         new VOperand.Static[values.size()]));
                checkLabel(ret);
                return ret;
  }

/*
 * Function is the entry point for a function
 */
  private final VFunction Function() throws ParseException {
  // Parses a function header and body. Order matters here. vars is reset before the parameters, so
  // they take indices 0, 1, ... in order. The function is created and stored in currentFunction
  // before the body, so code labels and their references can point at it.
  VVarRef.Local param;
        Map<String,VVarRef.Local> args =
            new LinkedHashMap<String,VVarRef.Local>();
        Token name;
        SourcePos srcStart;
        List<VCodeLabel> labels = new ArrayList<VCodeLabel>();
        List<VInstr> instrs = new ArrayList<VInstr>();
        int instrIndex = 0;
        VInstr instr;
    jj_consume_token(18);
    name = Ident();
          srcStart = spos(name);
          functionIndex++;
          VCodeLabel currentLabel = null;
          vars = new LinkedHashMap<String,Integer>();
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 19:{
      Token tok = jj_consume_token(19);
      label_3:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 16:
        case 17:
        case 18:
        case 22:
        case 24:
        case 25:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 36:
        case 39:{
          ;
          break;
          }
        default:
          jj_la1[6] = jj_gen;
          break label_3;
        }
        param = VarRefNoReg("as function parameters");
                        String vname = param.ident;
            // A duplicate parameter is reported against its first definition and not added again,
            // so it keeps the first index that VarRef gave it.
            if (args.containsKey(vname))
                addErr(param.sourcePos, "duplicate parameter identifier \""+vname+"\"", args.get(vname).sourcePos,  "original definition");
            else
                args.put(vname, param);
      }
      jj_consume_token(20);
      // The parameter list is still parsed when locals are off, so its contents are checked, and
      // one extra error is reported at the opening token.
      if (!allowLocals)
        addErr(tok, "function parameters not allowed in current mode");
      break;
      }
    default:
      jj_la1[7] = jj_gen;
      ;
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 21:{
      Token f = jj_consume_token(21);
      jj_consume_token(22);
      Token in = jj_consume_token(6);
      jj_consume_token(23);
      // The three sizes come from parseNat, which yields -1 on overflow. That -1 stays in the
      // fields while the body is parsed and is clamped to 0 only in the VFunction.Stack built
      // below.
      stackInSize = parseNat(in);
      jj_consume_token(24);
      Token out = jj_consume_token(6);
      jj_consume_token(23);
      stackOutSize = parseNat(out);
      jj_consume_token(25);
      Token local = jj_consume_token(6);
      stackLocalSize = parseNat(local);
      jj_consume_token(26);
      // The stack header is fully parsed even when stack memory is not allowed, so the rest of the
      // function can still be checked.
      if (!allowStack)
        addErr(f, "stack memory not allowed in current mode");
      break;
      }
    default:
      jj_la1[8] = jj_gen;
      ;
    }
    Eol();
          VFunction.Stack stack =
              new VFunction.Stack(
                  Math.max(0, stackInSize),
                  Math.max(0, stackOutSize),
                  Math.max(0, stackLocalSize));
          VFunction ret =
              new VFunction(srcStart, name.image,
                            args.values().toArray(
                                new VVarRef.Local[args.size()]), stack);
          checkLabel(ret);
          currentFunction = ret;
    label_4:
    while (true) {
      // Full-depth syntactic lookahead decides whether a label or an instruction follows. When
      // neither fits, the body ends and control returns to run.
      if (jj_2_1(Integer.MAX_VALUE)) {
        ;
      } else {
        break label_4;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 16:
      case 17:
      case 18:
      case 21:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 39:{
        instr = Instr();
         instrIndex++;
                              instrs.add(instr);
        break;
        }
      case 37:{
        Token labelTok = jj_consume_token(37);
         // instrIndex counts the instructions parsed so far, so a label points at the next
         // instruction. A label seen after three instructions gets index 3, even when it stands
         // alone on its line. A label at the very end gets the body length, which run reports.
         currentLabel =
                          new VCodeLabel(spos(labelTok), labelTok.image, currentFunction, instrIndex);
                      checkLabel(currentLabel);
                      labels.add(currentLabel);
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 16:
        case 17:
        case 18:
        case 21:
        case 22:
        case 24:
        case 25:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 36:
        case 39:{
          instr = Instr();
           instrIndex++;
                        instrs.add(instr);
          break;
          }
        case 10:{
          Eol();
          break;
          }
        default:
          jj_la1[9] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        break;
        }
      default:
        jj_la1[10] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
         // The body, variable names and labels are frozen into arrays. vars hands out indices in
         // insertion order, so ret.vars[i] is the name with index i.
         ret.body =  instrs.toArray(new VInstr[instrs.size()]);
         instrs = null;
         ret.vars =  vars.keySet().toArray(new String[vars.size()]);
         vars = null;
         ret.labels =
             labels.toArray(new VCodeLabel[labels.size()]);
         labels = null;
         // Resetting the sizes keeps the next function, if it has no stack header, from inheriting
         // this function's sizes.
         stackInSize = 0;
         stackOutSize = 0;
         stackLocalSize = 0;
         currentFunction = null;
    return ret;
  }

/*
 * Instr is the entry point for an instruction
 */
  private final VInstr Instr() throws ParseException {
  VVarRef dest, lhs;
  VMemRef ref;
  VOperand src;
  boolean isNz;
  VLabelRef<VCodeLabel> branchTarget;
  VAddr callAddr;
  VOperand arg;
        VInstr ret;
    // The alternatives are tried in this order, each by scanning the whole line ahead, and the
    // first whose shape matches wins. A memory read (variable, separator token, memory reference)
    // is tried before a plain assignment because both begin with a variable and the separator.
    if (jj_2_2(Integer.MAX_VALUE)) {
      Token retTok = jj_consume_token(34);
      src = null;
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 6:
      case 7:
      case 12:
      case 16:
      case 17:
      case 18:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 38:
      case 39:{
        // The returned value is optional. A register there is reported, but the operand is still
        // used.
        src = OperandNoReg("in \"ret\"");
        break;
        }
      default:
        jj_la1[19] = jj_gen;
        ;
      }
      Eol();
        ret = new VReturn(spos(retTok), src);
    } else if (jj_2_3(Integer.MAX_VALUE)) {
      dest = VarRef();
      // Reads, writes and assignments take their source position from the token that separates the
      // two sides.
      Token eq = jj_consume_token(27);
      ref = MemRef();
      Eol();
        ret = new VMemRead(spos(eq), dest, ref);
    } else if (jj_2_4(Integer.MAX_VALUE)) {
      ref = MemRef();
      Token eq = jj_consume_token(27);
      src = Operand();
      Eol();
        ret = new VMemWrite(spos(eq), ref, src);
    } else if (jj_2_5(Integer.MAX_VALUE)) {
      lhs = VarRef();
      Token eq = jj_consume_token(27);
      src = Operand();
      Eol();
      ret = new VAssign(spos(eq), lhs, src);
    } else if (jj_2_6(Integer.MAX_VALUE)) {
      Token branchTok;
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 30:{
        branchTok = jj_consume_token(30);
        // Kind 30 produces a branch with isNz true and kind 31 one with isNz false. The target
        // must be a code label reference, queued for resolution along with currentFunction.
        isNz = true;
        break;
        }
      case 31:{
        branchTok = jj_consume_token(31);
        isNz = false;
        break;
        }
      default:
        jj_la1[15] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      src = Operand();
      jj_consume_token(32);
      branchTarget = CodeLabelRef();
      Eol();
        ret = new VBranch(spos(branchTok),
                              isNz, src, branchTarget);
    } else if (jj_2_7(Integer.MAX_VALUE)) {
      // A goto target is either a variable or a code label reference; only the label form is
      // queued for resolution.
      Token goto_ = jj_consume_token(32);
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 16:
      case 17:
      case 18:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 39:{
        dest = VarRef();
          callAddr = new VAddr.Var<VCodeLabel>(dest);
        break;
        }
      case 38:{
        VLabelRef<VCodeLabel> label = CodeLabelRef();
          callAddr = new VAddr.Label<VCodeLabel>(label);
        break;
        }
      default:
        jj_la1[22] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      Eol();
        ret = new VGoto(spos(goto_), callAddr);
    } else if (jj_2_8(Integer.MAX_VALUE)) {
          VVarRef.Local resultVar = null;
          List<VOperand> args = new ArrayList<VOperand>();
      if (jj_2_10(Integer.MAX_VALUE)) {
        // The optional result variable is only taken when lookahead sees a variable followed by
        // the separator token. A register there is reported and replaced by a placeholder local.
        resultVar = VarRefNoReg("to store the result of a function call");
        jj_consume_token(27);
      } else {
        ;
      }
      Token callTok = jj_consume_token(33);
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 16:
      case 17:
      case 18:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 39:{
        dest = VarRef();
            callAddr = new VAddr.Var<VFunction>(dest);
        break;
        }
      case 38:{
        Token label = jj_consume_token(38);
        VLabelRef<VFunction> funcRef = new VLabelRef<VFunction>(spos(label), label.image);
            // A label target here is queued as a function reference, whereas goto and branch queue
            // code label references.
            resolveLater(new LabelResolver.Function(funcRef));
            callAddr = new VAddr.Label<VFunction>(funcRef);
        break;
        }
      default:
        jj_la1[24] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      // The argument list is optional; without it the call has no arguments. Registers among the
      // arguments are reported.
      label_5:
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 19:{
        jj_consume_token(19);
        label_6:
        while (true) {
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 6:
          case 7:
          case 12:
          case 16:
          case 17:
          case 18:
          case 22:
          case 24:
          case 25:
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 36:
          case 38:
          case 39:{
            ;
            break;
            }
          default:
            jj_la1[16] = jj_gen;
            break label_6;
          }
          arg = OperandNoReg("as function call arguments");
                                                                 args.add(arg);
        }
        jj_consume_token(20);
        break;
        }
      default:
        jj_la1[17] = jj_gen;
        break label_5;
      }
      Eol();
        ret = new VCall(spos(callTok), callAddr,
                            args.toArray(new VOperand[args.size()]), resultVar);
    } else {
      // Anything that fits none of the forms above must be a built-in call, or it is a syntax
      // error.
      if (!jj_2_9(Integer.MAX_VALUE)) {
        jj_consume_token(-1);
        throw new ParseException();
      }
      ret = BuiltIn();
    }
    return ret;
  }

  /**
   * Parses one of two forms. A global reference has a variable or data label base and an optional
   * signed offset. A stack reference names a region and an index.
   */
  private final VMemRef MemRef() throws ParseException {
        VMemRef ret;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 21:{
      Token t = jj_consume_token(21);
      VAddr dataAddr;
                int offset = 0;
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 16:
      case 17:
      case 18:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 39:{
        VVarRef base = VarRef();
          dataAddr = new VAddr.Var<VDataSegment>(base);
        break;
        }
      case 38:{
        Token label = jj_consume_token(38);
        VLabelRef<VDataSegment> dataRef = new VLabelRef<VDataSegment>(spos(label), label.image);
            resolveLater(new LabelResolver.Data(dataRef));
            dataAddr = new VAddr.Label<VDataSegment>(dataRef);
        break;
        }
      default:
        jj_la1[23] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 28:
      case 29:{
        boolean negate;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 28:{
          jj_consume_token(28);
                                   negate = false;
          break;
          }
        case 29:{
          jj_consume_token(29);
                                   negate = true;
          break;
          }
        default:
          jj_la1[13] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        t = jj_consume_token(6);
        String digits = t.image;
                    long v = parseInt(digits);
                    // The bound allows one more on the negative side. With negation, 2147483648
                    // passes and becomes Integer.MIN_VALUE; without it, the same digits are
                    // reported and the offset stays 0.
                    if (v > Integer.MAX_VALUE + (negate ? 1L : 0L)) {
                      addErr(t, "memory offset too large: " + digits);
                    }
                    else {
                      if (negate) {
                        v = -v;
                        assert v >= Integer.MIN_VALUE;
                      }
                      offset = (int)v;
                    }
                
        break;
        }
      default:
        jj_la1[14] = jj_gen;
        ;
      }
      jj_consume_token(26);
        // The position is that of the last token assigned to t: the offset digits when an offset
        // is present, the opening token otherwise.
        ret = new VMemRef.Global(spos(t), dataAddr, offset);
      break;
      }
    case 22:
    case 24:
    case 25:{
      Token region_ = null;
      VMemRef.Stack.Region region = null;
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 22:{
        region_ = jj_consume_token(22);
                region = VMemRef.Stack.Region.In;
        break;
        }
      case 24:{
        region_ = jj_consume_token(24);
                region = VMemRef.Stack.Region.Out;
        break;
        }
      case 25:{
        region_ = jj_consume_token(25);
                region = VMemRef.Stack.Region.Local;
        break;
        }
      default:
        jj_la1[12] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      jj_consume_token(21);
      Token intTok = jj_consume_token(6);
      jj_consume_token(26);
        // When stack memory is off, or the index overflows, a placeholder Local reference at index
        // 0 is returned so parsing can continue after the error.
        if (!allowStack) {
          addErr(region_, "stack memory not allowed in current mode");
          ret =
              new VMemRef.Stack(spos(region_), VMemRef.Stack.Region.Local, 0);
        }
        else {
          int idx = parseNat(intTok);
          if (idx == -1) ret =
              new VMemRef.Stack(spos(region_), VMemRef.Stack.Region.Local, 0);
          else {
            int size = -1;
            switch (region) {
            case In: size = stackInSize; break;
            case Out: size = stackOutSize; break;
            case Local: size = stackLocalSize; break;
            default: throw new AssertionError("bad type");
            }
            // The bound check is skipped when a size is -1 from a rejected header. Otherwise the
            // index must be below the size: size 2 allows indices 0 and 1 and reports 2. A
            // function without a stack header has sizes of 0, so any index into it is reported.
            if (size >= 0 && size <= idx)
              addErr(intTok,
                     "index too large: " + idx
                     + "; stack region \"" + region_.image + "\" "
                     + "has size " + size);
            ret = new VMemRef.Stack(spos(region_), region, idx);
          }
        }
      break;
      }
    default:
      jj_la1[11] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
        return ret;
  }

/*
 * BuiltIn is the entry point for a built-in function call
 */
  private final VBuiltIn BuiltIn() throws ParseException {
  VOperand arg;
        VBuiltIn ret;
        Token builtinToken;
          VVarRef dest = null;
          List<VOperand> args = new ArrayList<VOperand>();
          VBuiltIn.Op op;
    // The optional destination is parsed only when lookahead sees a variable followed by the
    // separator token. Unlike the result of a call, the destination here may be a register.
    if (jj_2_11(Integer.MAX_VALUE)) {
      dest = VarRef();
      jj_consume_token(27);
    } else {
      ;
    }
    builtinToken = Ident();
    jj_consume_token(19);
    label_7:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 6:
      case 7:
      case 12:
      case 16:
      case 17:
      case 18:
      case 22:
      case 24:
      case 25:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 36:
      case 38:
      case 39:{
        ;
        break;
        }
      default:
        jj_la1[18] = jj_gen;
        break label_7;
      }
      arg = Operand();
                         args.add(arg);
    }
    jj_consume_token(20);
    Eol();
    // An unknown name is reported and replaced by DebugPrint so a node can still be built. A
    // numParams of -1 accepts any count; otherwise the count must match, so an op expecting 2 that
    // is given 3 is reported as "expected args: 2, given: 3".
    if ((op = opMap.get(builtinToken.image)) == null) {
      addErr(builtinToken, "unknown built-in function \""
                           + builtinToken.image + "\"");
      op = VBuiltIn.Op.DebugPrint;
    } else if (op.numParams != -1)
      if (args.size() != op.numParams) {
        addErr(spos(builtinToken),
               "built-in operation \"" + op.name + "\": expected args: "
               + op.numParams + ", given: " + args.size());
      }
    ret = new VBuiltIn(spos(builtinToken), op,
                     args.toArray(new VOperand[args.size()]), dest);
    return ret;
  }

/*
 * Operand is the entry point for an operand (a value)
 */
  private final VOperand Operand() throws ParseException {
  VLitInt lit;
  VVarRef v;
  VLabelRef<VTarget> t;
        VOperand ret;
    // Chooses by the next token kind alone: integer literal, string literal, variable or register,
    // or label reference.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 6:
    case 7:{
      lit = LitInt();
            ret = lit;
      break;
      }
    case 12:{
      Token strLit = jj_consume_token(12);
            // The string node keeps the token's image unchanged.
            ret = new VLitStr(spos(strLit), strLit.image);
      break;
      }
    case 16:
    case 17:
    case 18:
    case 22:
    case 24:
    case 25:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 36:
    case 39:{
      v = VarRef();
            ret = v;
      break;
      }
    case 38:{
      t = LabelRef();
            ret = t;
      break;
      }
    default:
      jj_la1[21] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return ret;
  }

  private final VLabelRef<VTarget> LabelRef() throws ParseException {
  Token t;
        VLabelRef<VTarget> ret;
    t = jj_consume_token(38);
        ret = new VLabelRef<VTarget>(spos(t), t.image);
        // Queued with the Generic resolver, unlike the Code, Function and Data resolvers used for
        // branch and goto targets, call targets and memory bases.
        resolveLater(new LabelResolver.Generic(ret));
        return ret;
  }

  private final VLabelRef<VCodeLabel> CodeLabelRef() throws ParseException {
  Token t;
        VLabelRef<VCodeLabel> ret;
    t = jj_consume_token(38);
        ret = new VLabelRef<VCodeLabel>(spos(t), t.image);
        // The resolver captures the function being parsed together with the reference.
        resolveLater(new LabelResolver.Code(ret, currentFunction));
        return ret;
  }

  private final VVarRef VarRef() throws ParseException {
  Token t;
        VVarRef ret;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 16:
    case 17:
    case 18:
    case 22:
    case 24:
    case 25:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 39:{
      t = Ident();
          int i;
          // A local gets its index from its first use within the current function: for a, b, a,
          // the indices are 0, 1, 0. When locals are off, the reference is reported and given
          // index 0.
          if (!allowLocals) {
            addErr(t, "local variables not allowed in current mode");
            i = 0;
          }
          else {
            Integer ii = vars.get(t.image);
            if (ii == null) {
              i = vars.size();
              vars.put(t.image, i);
            } else
              i = ii;
          }
          ret = new VVarRef.Local(spos(t), t.image, i);
      break;
      }
    case 36:{
      t = jj_consume_token(36);
                Integer ii;
                int i;
                // A register index is the name's position in the registers array given to
                // run$480c54d5. A null map or an unknown name is reported, and index 0 is used so
                // parsing continues.
                if (registerMap == null) {
                  addErr(spos(t), "registers aren't allowed in current mode");
                  i = 0;
                }
                else if ((ii = registerMap.get(t.image)) == null) {
                  addErr(spos(t), "no register named \"" + t.image + "\" in current mode");
                  i = 0;
                }
                else i = ii;
                ret = new VVarRef.Register(spos(t), t.image, i);
      break;
      }
    default:
      jj_la1[25] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return ret;
  }

  private final VVarRef.Local VarRefNoReg(String site) throws ParseException {
    VVarRef v;
    v = VarRef();
    // A register here is reported and replaced by a Local named "error placeholder" with index 0,
    // so callers always get a Local.
    if (v instanceof VVarRef.Register) {
      addErr(v.sourcePos, "registers cannot be used "+site);
      return new VVarRef.Local(v.sourcePos, "error placeholder", 0);
    }
    return (VVarRef.Local)v;
  }

  private final VOperand OperandNoReg(String site) throws ParseException {
    VOperand o;
    o = Operand();
    // Unlike VarRefNoReg, this returns the register operand unchanged after reporting it.
    if (o instanceof VVarRef.Register) 
      addErr(o.sourcePos, "registers cannot be used "+site);
    return o;
  }

  private final VLitInt LitInt() throws ParseException {
  Token t;
        boolean neg;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 6:{
      t = jj_consume_token(6);
                neg = false;
      break;
      }
    case 7:{
      t = jj_consume_token(7);
                neg = true;
      break;
      }
    default:
      jj_la1[26] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
        long v;
        String digits = t.image;
        // Kind 7 marks a negative literal. The positive limit is Integer.MAX_VALUE and the
        // negative one Integer.MIN_VALUE: "2147483648" alone is reported and becomes 0, while the
        // same digits with negation give Integer.MIN_VALUE. Because parseInt stops early, very
        // long digit strings are still caught by these bounds.
        if ((v = parseInt(digits)) > Integer.MAX_VALUE && !neg) {
          addErr(t, "integer literal too large: " + digits + ", v = " + v);
          return new VLitInt(spos(t), 0);
        }
        if (neg && (v = -v) < Integer.MIN_VALUE) {
          addErr(t, "negative integer literal too large: -" + digits);
          return new VLitInt(spos(t), 0);
        }
          return new VLitInt(spos(t), (int)v);
  }

  private final Token Ident() throws ParseException {
  Token t;
    // Accepts kinds 16 to 18, 22, 24, 25 and 30 to 34, which other rules treat as keywords, as
    // well as kind 39. Such words can therefore also name variables, labels, functions and
    // built-ins.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 16:{
      t = jj_consume_token(16);
      break;
      }
    case 17:{
      t = jj_consume_token(17);
      break;
      }
    case 18:{
      t = jj_consume_token(18);
      break;
      }
    case 22:{
      t = jj_consume_token(22);
      break;
      }
    case 24:{
      t = jj_consume_token(24);
      break;
      }
    case 25:{
      t = jj_consume_token(25);
      break;
      }
    case 30:{
      t = jj_consume_token(30);
      break;
      }
    case 31:{
      t = jj_consume_token(31);
      break;
      }
    case 32:{
      t = jj_consume_token(32);
      break;
      }
    case 33:{
      t = jj_consume_token(33);
      break;
      }
    case 34:{
      t = jj_consume_token(34);
      break;
      }
    case 39:{
      t = jj_consume_token(39);
      break;
      }
    default:
      jj_la1[27] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return t;
  }

  private final void Eol() throws ParseException {
    label_8:
    while (true) {
      // Consumes one or more kind 10 tokens, so blank lines between statements are absorbed.
      jj_consume_token(10);
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 10:{
        ;
        break;
        }
      default:
        jj_la1[28] = jj_gen;
        break label_8;
      }
    }
  }

/******************************************
 * THE VAPOR LANGUAGE GRAMMAR ENDS HERE  *
 ******************************************/

  // Syntactic lookahead: each jj_3* method returns true when the scan fails.

  private boolean jj_2_1(int xla)
 {
    // Each jj_2_N starts a scan at the current token with budget xla and inverts the jj_3_N
    // result, so true means the form matched; a LookaheadSuccess throw also counts as a match.
    // Every attempt is recorded with jj_save for error reporting.
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_1()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(0, xla); }
  }

  private boolean jj_2_2(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_2()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(1, xla); }
  }

  private boolean jj_2_3(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_3()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(2, xla); }
  }

  private boolean jj_2_4(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_4()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(3, xla); }
  }

  private boolean jj_2_5(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_5()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(4, xla); }
  }

  private boolean jj_2_6(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_6()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(5, xla); }
  }

  private boolean jj_2_7(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_7()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(6, xla); }
  }

  private boolean jj_2_8(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_8()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(7, xla); }
  }

  private boolean jj_2_9(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_9()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(8, xla); }
  }

  private boolean jj_2_10(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_10()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(9, xla); }
  }

  private boolean jj_2_11(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return (!jj_3_11()); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(10, xla); }
  }

  private boolean jj_3_11()
 {
    // Shape of a built-in destination: a variable or register followed by the separator token.
    if (jj_3R_20()) return true;
    if (jj_scan_token(27)) return true;
    return false;
  }

  private boolean jj_3R_18()
 {
    Token xsp;
    xsp = jj_scanpos;
    // The destination is optional, and when it does not match the scan position is restored. A
    // built-in then needs an identifier, kind 19, any operands, kind 20 and a line end.
    if (jj_3R_20() || jj_scan_token(27)) jj_scanpos = xsp;
    if (jj_3R_35()) return true;
    if (jj_scan_token(19)) return true;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_26()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(20)) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_10()
 {
    if (jj_3R_19()) return true;
    if (jj_scan_token(27)) return true;
    return false;
  }

  private boolean jj_3R_17()
 {
    Token xsp;
    xsp = jj_scanpos;
    // Call shape: an optional result, the call token, a label or variable target, an optional
    // argument list, then a line end.
    if (jj_3R_19() || jj_scan_token(27)) jj_scanpos = xsp;
    if (jj_scan_token(33)) return true;
    xsp = jj_scanpos;
    if (jj_3R_29()) {
    jj_scanpos = xsp;
    if (jj_3R_20()) return true;
    }
    xsp = jj_scanpos;
    if (jj_scan_token(19)) {
    jj_scanpos = xsp;
    } else {
    Token xsp2;
    while (true) {
      xsp2 = jj_scanpos;
      if (jj_3R_47()) { jj_scanpos = xsp2; break; }
    }
    if (jj_scan_token(20)) jj_scanpos = xsp;
    }
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_1()
 {
    Token xsp;
    xsp = jj_scanpos;
    // Matches a code label token or any instruction shape, tried in the same order as Instr. It
    // reports failure only when every alternative fails.
    if (jj_scan_token(37)) {
    jj_scanpos = xsp;
    if (jj_3R_11()) {
    jj_scanpos = xsp;
    if (jj_3R_12()) {
    jj_scanpos = xsp;
    if (jj_3R_13()) {
    jj_scanpos = xsp;
    if (jj_3R_14()) {
    jj_scanpos = xsp;
    if (jj_3R_15()) {
    jj_scanpos = xsp;
    if (jj_3R_16()) {
    jj_scanpos = xsp;
    if (jj_3R_17()) {
    jj_scanpos = xsp;
    if (jj_3R_18()) {
    return true; }
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_47()
 {
    if (jj_3R_26()) return true;
    return false;
  }

  private boolean jj_3R_16()
 {
    if (jj_scan_token(32)) return true;
    Token xsp;
    xsp = jj_scanpos;
    // Goto shape: a label reference or a variable, then a line end.
    if (jj_3R_29()) {
    jj_scanpos = xsp;
    if (jj_3R_20()) return true;
    }
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3R_19()
 {
    if (jj_3R_20()) return true;
    return false;
  }

  private boolean jj_3R_15()
 {
    Token xsp;
    xsp = jj_scanpos;
    // Branch shape: kind 30 or 31, an operand, kind 32, a label reference and a line end.
    if (jj_scan_token(30)) {
    jj_scanpos = xsp;
    if (jj_scan_token(31)) return true;
    }
    if (jj_3R_26()) return true;
    if (jj_scan_token(32)) return true;
    if (jj_3R_29()) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3R_20()
 {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_35()) {
    jj_scanpos = xsp;
    if (jj_scan_token(36)) return true;
    }
    return false;
  }

  private boolean jj_3R_14()
 {
    if (jj_3R_20()) return true;
    if (jj_scan_token(27)) return true;
    if (jj_3R_26()) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3R_29()
 {
    if (jj_scan_token(38)) return true;
    return false;
  }

  private boolean jj_3R_24()
 {
    // Line-end shape: at least one kind 10, then as many more as follow.
    if (jj_scan_token(10)) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_scan_token(10)) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_25()
 {
    Token xsp;
    xsp = jj_scanpos;
    // stack reference: (in | out | local) [ INTEGER ]
    boolean stackFailed;
    if (jj_scan_token(22)) {
    jj_scanpos = xsp;
    if (jj_scan_token(24)) {
    jj_scanpos = xsp;
    stackFailed = jj_scan_token(25);
    } else stackFailed = false;
    } else stackFailed = false;
    // If any of the three stack steps fails, stackFailed sends the scan back to its start to try
    // the global form instead.
    if (!stackFailed)
      stackFailed = jj_scan_token(21) || jj_scan_token(6) || jj_scan_token(26);
    if (stackFailed) {
    // global reference: [ address (+|- INTEGER)? ]
    jj_scanpos = xsp;
    if (jj_scan_token(21)) return true;
    Token xsp2;
    xsp2 = jj_scanpos;
    if (jj_scan_token(38)) {
    jj_scanpos = xsp2;
    if (jj_3R_20()) return true;
    }
    xsp2 = jj_scanpos;
    boolean offsetFailed;
    if (jj_scan_token(28)) {
    jj_scanpos = xsp2;
    offsetFailed = jj_scan_token(29) || jj_scan_token(6);
    } else offsetFailed = jj_scan_token(6);
    // A partial offset is rolled back so the closing token is checked at the right position.
    if (offsetFailed) jj_scanpos = xsp2;
    if (jj_scan_token(26)) return true;
    }
    return false;
  }

  private boolean jj_3R_26()
 {
    Token xsp;
    xsp = jj_scanpos;
    // Operand shape, covering the same set as Operand: label reference, either integer literal
    // kind, string literal, or variable.
    if (jj_scan_token(38)) {
    jj_scanpos = xsp;
    if (jj_scan_token(6)) {
    jj_scanpos = xsp;
    if (jj_scan_token(7)) {
    jj_scanpos = xsp;
    if (jj_scan_token(12)) {
    jj_scanpos = xsp;
    if (jj_3R_20()) return true;
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_13()
 {
    if (jj_3R_25()) return true;
    if (jj_scan_token(27)) return true;
    if (jj_3R_26()) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_9()
 {
    if (jj_3R_18()) return true;
    return false;
  }

  private boolean jj_3_8()
 {
    if (jj_3R_17()) return true;
    return false;
  }

  private boolean jj_3R_12()
 {
    if (jj_3R_20()) return true;
    if (jj_scan_token(27)) return true;
    if (jj_3R_25()) return true;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_7()
 {
    if (jj_3R_16()) return true;
    return false;
  }

  private boolean jj_3R_35()
 {
    Token xsp;
    xsp = jj_scanpos;
    // Identifier shape; accepts the same twelve kinds as Ident.
    if (jj_scan_token(39)) {
    jj_scanpos = xsp;
    if (jj_scan_token(18)) {
    jj_scanpos = xsp;
    if (jj_scan_token(16)) {
    jj_scanpos = xsp;
    if (jj_scan_token(17)) {
    jj_scanpos = xsp;
    if (jj_scan_token(22)) {
    jj_scanpos = xsp;
    if (jj_scan_token(24)) {
    jj_scanpos = xsp;
    if (jj_scan_token(25)) {
    jj_scanpos = xsp;
    if (jj_scan_token(30)) {
    jj_scanpos = xsp;
    if (jj_scan_token(31)) {
    jj_scanpos = xsp;
    if (jj_scan_token(32)) {
    jj_scanpos = xsp;
    if (jj_scan_token(34)) {
    jj_scanpos = xsp;
    if (jj_scan_token(33)) return true;
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3_6()
 {
    if (jj_3R_15()) return true;
    return false;
  }

  private boolean jj_3_5()
 {
    if (jj_3R_14()) return true;
    return false;
  }

  private boolean jj_3_4()
 {
    if (jj_3R_13()) return true;
    return false;
  }

  private boolean jj_3R_11()
 {
    if (jj_scan_token(34)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_47()) jj_scanpos = xsp;
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_3()
 {
    if (jj_3R_12()) return true;
    return false;
  }

  private boolean jj_3_2()
 {
    if (jj_3R_11()) return true;
    return false;
  }

  private VaporParserTokenManager token_source;
  /**
   * token is the last consumed token; jj_nt is the token after it, as fetched by jj_ntk.
   */
  private Token token, jj_nt;
  private int jj_ntk;
  private Token jj_scanpos, jj_lastpos;
  private int jj_la;
  private int jj_gen;
  /**
   * For each choice point, the jj_gen value at which it last fell to its default branch;
   * generateParseException reads it.
   */
  final private int[] jj_la1 = new int[29];
  static private int[] jj_la1_0;
  static private int[] jj_la1_1;
  static {
          // For each of the 29 choice points, bit j of jj_la1_0 marks token kind j as one the
          // point accepts, and bit j of jj_la1_1 marks kind 32 + j; generateParseException reads
          // them this way.
          jj_la1_0 = new int[] {1024,458752,458752,196608,192,192,-1018757120,524288,2097152,-1016658944,-1016659968,56623104,54525952,805306368,805306368,-1073741824,-1018752832,524288,-1018752832,-1018752832,192,-1018752832,-1018757120,-1018757120,-1018757120,-1018757120,192,-1018757120,1024,};
          jj_la1_1 = new int[] {0x0,0x0,0x0,0x0,0x40,0x40,0x97,0x0,0x0,0x97,0xb7,0x0,0x0,0x0,0x0,0x0,0xd7,0x0,0xd7,0xd7,0x40,0xd7,0xd7,0xd7,0xd7,0x97,0x0,0x87,0x0,};
  }
  final private JJCalls[] jj_2_rtns = new JJCalls[11];
  private boolean jj_rescan = false;
  /**
   * Counts successful consumes between clean-ups of the lookahead records.
   */
  private int jj_gc = 0;

  private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    // Reuses a token that lookahead already fetched, and asks the token manager only when none is
    // waiting, so tokens scanned ahead are not lost.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      // jj_gen counts consumed tokens; comparing against it tells which choice points and
      // lookahead records are current.
      jj_gen++;
      // On every 101st successful consume, lookahead records from earlier generations drop their
      // start token.
      if (++jj_gc > 100) {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    // On a mismatch the position is restored, so the exception refers to the last good token, and
    // the expected kind is kept for the message.
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  @SuppressWarnings("serial")
  static private final class LookaheadSuccess extends java.lang.Error { }
  /**
   * One shared instance is thrown, because a scan that runs out of depth at the frontier signals
   * success by throwing rather than by returning.
   */
  final private LookaheadSuccess jj_ls = new LookaheadSuccess();
  private boolean jj_scan_token(int kind) {
    // Advances the scan by one token, pulling from the token manager only at the frontier, where
    // jj_la counts down the remaining depth.
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    // During rescans, the token's distance from the current token is passed to jj_add_error_token
    // to build the expected sequences.
    if (jj_rescan) {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    // Returns true on a mismatch. A match that uses up the depth exactly at the frontier ends the
    // whole scan as a success by throwing jj_ls.
    if (jj_scanpos.kind != kind) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
    return false;
  }

  private int jj_ntk() {
    // Peeks at the next token's kind, fetching it if needed, and caches the result until the next
    // consume resets jj_ntk to -1.
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private java.util.List<int[]> jj_expentries = new java.util.ArrayList<int[]>();
  private int[] jj_expentry;
  private int jj_kind = -1;
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  private void jj_add_error_token(int kind, int pos) {
    // Positions of 100 or more are ignored, matching the size of jj_lasttokens. A kind at the
    // position right after the current end extends the sequence.
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) {
      jj_lasttokens[jj_endpos++] = kind;
    } else if (jj_endpos != 0) {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) {
        jj_expentry[i] = jj_lasttokens[i];
      }
      for (int[] oldentry : jj_expentries) {
        if (oldentry.length == jj_expentry.length) {
          boolean isMatched = true;
          for (int i = 0; i < jj_expentry.length; i++) {
            if (oldentry[i] != jj_expentry[i]) {
              isMatched = false;
              break;
            }
          }
          if (isMatched) {
            jj_expentries.add(jj_expentry);
            break;
          }
        }
      }
      if (pos != 0) {
        jj_lasttokens[(jj_endpos = pos) - 1] = kind;
      }
    }
  }

  private ParseException generateParseException() {
    jj_expentries.clear();
    boolean[] la1tokens = new boolean[41];
    // The kind jj_consume_token failed to match is listed as expected, then cleared.
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 29; i++) {
      // Only choice points visited since the last consumed token contribute the kinds they accept.
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 41; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.add(jj_expentry);
      }
    }
    jj_endpos = 0;
    // Rescans the saved lookaheads so multi-token expectations are added, then closes the last
    // sequence with jj_add_error_token(0, 0).
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = jj_expentries.get(i);
    }
    // The exception carries the last consumed token, and run reports the error at the token after
    // it.
    return new ParseException(token, exptokseq, tokenImage);
  }

  private void jj_rescan_token() {
    jj_rescan = true;
    for (int i = 0; i < 11; i++) {
    try {
      JJCalls p = jj_2_rtns[i];
      do {
        // Only lookaheads whose recorded generation lies beyond jj_gen, meaning they scanned past
        // the current token, are replayed from their saved start and depth.
        if (p.gen > jj_gen) {
          jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
          switch (i) {
            case 0: jj_3_1(); break;
            case 1: jj_3_2(); break;
            case 2: jj_3_3(); break;
            case 3: jj_3_4(); break;
            case 4: jj_3_5(); break;
            case 5: jj_3_6(); break;
            case 6: jj_3_7(); break;
            case 7: jj_3_8(); break;
            case 8: jj_3_9(); break;
            case 9: jj_3_10(); break;
            case 10: jj_3_11(); break;
          }
        }
        p = p.next;
      } while (p != null);
      } catch(LookaheadSuccess ls) { }
    }
    jj_rescan = false;
  }

  private void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    // Reuses the first record in the chain that is not ahead of jj_gen, or appends a new one. gen
    // becomes jj_gen plus the new tokens scanned: with xla at Integer.MAX_VALUE and three new
    // tokens scanned, jj_la is Integer.MAX_VALUE - 3, so gen is jj_gen + 3.
    while (p.gen > jj_gen) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One saved lookahead: its generation limit, start token and depth, linked to the next record
   * for the same site.
   */
  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

}
