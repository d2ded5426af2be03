/*
 * Builds the syntax tree for the parser's grammar actions out of PObject nodes, all of them made
 * through the parser's factory gp.m_pof. When gp.m_addLimits is set, each node is also tagged with
 * start and end line/column attributes. Most helpers build a node through the base createLanguage,
 * createCall or createFunction forms and then stamp positions through addLimits; getStartLine and
 * the other getters read those positions back. Several passes rewrite nodes after they are built:
 * comment wrappers are unwrapped or moved onto function bodies, and a brace block's standalone
 * else statements are merged into the preceding if by the recursive mergeElse. The arguments of
 * .Call, .Internal and .S calls are also reordered. Problems go to gp.report_error with a start
 * position, and most such paths still return a value, such as a placeholder name or a missing
 * object.
 */
package com.dorvilix.splus.parser;

import java.util.Vector;

public class ParserUtil {
    /**
     * Attribute keys under which addLimits stores a position as a one-element double and from
     * which getIntAttribute reads it back.
     */
    public static final String START_LINE_ATTRIBUTE   = "start.line";
    public static final String START_COLUMN_ATTRIBUTE = "start.column";
    public static final String END_LINE_ATTRIBUTE     = "end.line";
    public static final String END_COLUMN_ATTRIBUTE   = "end.column";

    /**
     * Mode strings compared against poGetMode(). MODE_CALL_WITH_THREE_DOTS is the wrapper
     * createCall puts around a call whose arguments include the name "...".
     */
    public static final String MODE_CALL_WITH_THREE_DOTS = "call with ...";
    public static final String MODE_LEFT_ARROW           = "<-";
    public static final String MODE_DOUBLE_LEFT_ARROW    = "<<-";
    public static final String MODE_LEFT_BRACE           = "{";

    public static final String MODE_EQUALS_ASSIGN        = "=";
    public static final String MODE_LEFT_PAR             = "(";

    /**
     * Mode of a two-element node: element 0 holds the comment lines as a string vector and element
     * 1 holds the expression they annotate.
     */
    public static final String MODE_COMMENT_EXPRESSION   =
        "comment expression";

    @SuppressWarnings("unused")
    public static class Pos {
        /**
         * A coordinate of -1 means unknown. line2/col2 are the end position, and
         * createName/createString derive the end from the text length when these are negative.
         */
        public int line = -1;
        public int col = -1;
        public int line2 = -1;
        public int col2 = -1;
        /**
         * Token payload. createName(gp, Pos) and createString(gp, Pos) cast it to String.
         */
        public Object val = null;

        /**
         * Start-only position. The end stays -1, so createName and createString later compute the
         * end column from the length of the text.
         */
        public Pos(int pline, int pcol, Object pval) {
            this (pline, pcol, -1, -1, pval);
        }

        public Pos(int pline, int pcol, int pline2, int pcol2, Object pval) {
            line = pline;
            col = pcol;
            line2 = pline2;
            col2 = pcol2;
            val = pval;
        }
    }

    public static Pos createPos(int pline, int pcol, Object pval) {
        return new Pos(pline, pcol, pval);
    }

    public static Pos createPos(int pline, int pcol, int pline2, int pcol2, Object pval) {
        return new Pos(pline, pcol, pline2, pcol2, pval);
    }

    /**
     * Each element is cast unchecked, so an element that is not a PObject throws
     * ClassCastException.
     */
    public static PObject[] vectorToPObjectArray(Vector v) {
        PObject[] exprs = new PObject[v.size()];
        for (int i = 0; i < exprs.length; ++i)
            exprs[i] = (PObject)v.get(i);
        return exprs;
    }

    /**
     * A list holding exactly one missing argument, possibly inside a comment wrapper, becomes an
     * empty vector, because addToVector ignores the null passed to createVector. Any other list is
     * returned as the same instance.
     */
    public static Vector removeSingleMissingArgList(GenParser gp, Vector v) {
        if (v.size() != 1) return v;
        if (!extractCommentExpr((PObject)v.get(0)).poIsMissing()) return v;
        return createVector(null);
    }

    public static String[] extractNames (
        GenParser gp,
        Vector v,
        boolean requireNames) {
        // Builds one name per argument, parallel to what extractExprs returns for the same vector.
        // A "name = value" argument yields its name. When requireNames is set, as for formal
        // arguments, a bare name or a one-element string is itself the name.
        String[] names = new String [v.size()];
        for (int i = 0; i < names.length; ++i) {
            String str = "";
            PObject obj = extractCommentExpr((PObject)v.get(i));
            if (obj != null) {
                // An "=" node whose left side is not a name leaves str as "", so the argument
                // counts as unnamed.
                if (obj.poGetMode().equals(MODE_EQUALS_ASSIGN)) {
                    if (obj.poGetElement(0).poIsName())
                        str = obj.poGetElement(0).poGetName();
                }
                else if (requireNames) {
                    if (obj.poIsName())
                        str = obj.poGetName();
                    else if (obj.poIsString() && obj.poGetLength() == 1)
                        str = obj.poGetStringElement(0);
                }
            }

            // When names are required and none was found, an error is reported at the argument's
            // start (-1 if obj is null). A placeholder name is then used so that the array stays
            // aligned with the expressions.
            if (requireNames && (str == null || str.equals(""))) {
                addParseError(gp, "function arg name required", getStartLine(obj), getStartColumn(obj));
                str = "dummyArgName";
            }

            names[i] = str;
        }
        return names;
    }

    public static PObject[] extractExprs(
        GenParser gp,
        Vector v,
        boolean inFormals
    ) {
        // Factory used below for the null and missing placeholders.
        PObjectFactory pof = gp.m_pof;

        // Gives each argument's value. A null entry becomes the factory's null object and "name =
        // value" yields the value. In formals, a bare name or one-element string means an argument
        // with no default, so it yields a missing object. For example, formals (a, b = 2) give
        // {missing, 2}.
        PObject[] exprs = new PObject[v.size()];
        try {
            for (int i = 0; i < exprs.length; ++i) {
                PObject obj = extractCommentExpr((PObject)v.get(i));

                if (obj == null) {
                    obj = pof.pofCreateNull();
                }
                else if (obj.poGetMode().equals(MODE_EQUALS_ASSIGN)) {
                    if (obj.poGetElement(0).poIsName())
                        obj = obj.poGetElement(1);
                }
                else if (inFormals) {
                    if (obj.poIsName())
                        obj = pof.pofCreateMissing();
                    else if (obj.poIsString() && obj.poGetLength() == 1)
                        obj = pof.pofCreateMissing();
                }

                exprs[i] = obj;
            }
        }
        catch (Exception e) {
            // Any exception is printed, and the array is returned with null in every slot not yet
            // filled.
            e.printStackTrace();
        }
        return exprs;
    }

    public static PObject createBracketCall(
        GenParser gp,
        String name,
        PObject first,
        String[] argnames,
        PObject[] argexprs,
        int line,
        int col,
        int line2,
        int col2

        )
    {
        // Prepends the indexed object as a first, unnamed argument. For x[i, j] with argnames {"",
        // ""}, the result is names {"", "", ""} and exprs {x, i, j}; createCall then adds the
        // function name in front.
        String[] names = new String [argnames.length+1];
        System.arraycopy(argnames, 0, names, 1, argnames.length);
        names[0] = "";

        PObject[] exprs = new PObject [argexprs.length+1];
        System.arraycopy(argexprs, 0, exprs, 1, argexprs.length);
        exprs[0] = first;

        // The operator name is positioned at (line, col), and its end column is derived from the
        // length of the name.
        return createCall(gp, createName(gp, name, line, col), names, exprs, line, col, line2, col2);
    }

    public static PObject vectorToExpression(GenParser gp, Vector v) {
        PObject[] exprs = vectorToPObjectArray(v);
        // Comment wrappers are dropped from every statement before the statements are combined.
        for(int i = 0; i < exprs.length; i++)
            exprs[i] = extractCommentExpr(exprs[i]);

        // A single statement is returned bare, with no "expression" wrapper and no new limits.
        if (exprs.length == 1)
            return exprs[0];

        PObject result = createLanguage(gp, "expression", exprs);
        // With position tracking off, the unpositioned node is returned. Otherwise the node is
        // stamped below with a span from the start of the first statement to the end of the last
        // one.
        if (!gp.m_addLimits) return result;

        // When v is empty, both ends are null, and the getters return -1 for every coordinate.
        PObject ele0 =                   exprs.length < 1 ? null : exprs[0];
        PObject eleN = exprs.length < 1 ? null : exprs[exprs.length-1];

        return
          addLimits(
            gp,
            createLanguage(gp, "expression", exprs),
            getStartLine(ele0),
            getStartColumn(ele0),
            getEndLine(eleN),
            getEndColumn(eleN)
          );
    }

    public static String getNameOrStringAsString(PObject obj) {
        // Gives the text of a name or of a one-element string. Any other object, including a
        // string vector with several elements, gives null.
        if (obj == null)
            return null;
        if (obj.poIsName())
            return obj.poGetName();
        else if (obj.poIsString() && obj.poGetLength() == 1)
            return obj.poGetStringElement(0);
        return null;
    }

    public static boolean objectIsNameOrStringEqualTo(PObject obj, String str) {
        String local = getNameOrStringAsString(obj);
        // A null str matches only objects that are neither names nor one-element strings.
        return (str == null ? local == null : str.equals(local));
    }

    public static void addToVector(Vector v, Object o) {
        // Flattens: the elements of a Vector argument are appended one by one, and null is
        // ignored. Grammar actions can therefore pass either a single item or an already-built
        // list.
        if (o != null) {
            if (o instanceof Vector)
                v.addAll((Vector)o);
            else
                v.add(o);
        }
    }

    public static Vector createVector(Object o1) {
        // createVector(null) yields an empty vector.
        Vector v = new Vector();

        addToVector(v, o1);

        return v;
    }

    public static Vector createVector(Object o1, Object o2) {
        Vector v = new Vector();

        addToVector(v, o1);
        addToVector(v, o2);

        return v;
    }

    public static PObject createDouble(GenParser gp, Object o, int line, int col) {
        // Unparsable text, or a token that is not a String, gives 0.
        double value = 0;
        // Token width used for the end column: "3.25" at column 10 ends at column 10 + 4 - 1 = 13.
        // A token that is not a String is taken as one character wide.
        int mlen = 1;
        if (o != null && o instanceof String) {
            String str = (String) o;
            mlen = str.length();
            try {
                value = Double.parseDouble(str);
            }
            catch (NumberFormatException e) {}
        }

        return addLimits(gp, gp.m_pof.pofCreateDouble(value), line, col, line, col+mlen-1);
    }

    public static PObject createComplex(GenParser gp, Object o, int line, int col) {
        PObject obj = null;
        int mlen = 1;
        if (o != null && o instanceof String) {
            String str = (String) o;
            mlen = str.length();
            // The imaginary suffix is stripped before parsing, so "2.5i" becomes complex(0, 2.5).
            // mlen keeps the original length including the 'i', so the span still covers the
            // suffix.
            if (str.endsWith("i"))
                str = str.substring(0, mlen-1);
            try {
                double i = Double.parseDouble(str);
                obj = createComplex(gp, 0, i);
            }
            catch (Exception e) {}
        }

        // When parsing fails, the result is the plain double 0, not a complex value.
        if (obj == null)
            obj = gp.m_pof.pofCreateDouble(0);

        return addLimits(gp, obj, line, col, line, col+mlen-1);
    }

    /**
     * Rewrites the buffer in place: first all carriage returns are removed, then each backslash
     * escape is replaced by the character it denotes. count mirrors buf.length() throughout.
     */
    public static void interpretStringCharacters(StringBuffer buf) {
        char ch;
        int count = buf.length();
        int i = 0;

        // remove \r, but not \n, chars
        while ((i = buf.indexOf("\r", i)) >= 0) {
            // i is not advanced, because the next character shifts into position i.
            buf.deleteCharAt(i);
            --count;
        }

        // process \ escapes
        for (i = 0; 0 <= (i = buf.indexOf("\\", i)); ) {
            // A backslash that is the last character has nothing to escape.
            if (i+1 >= count) {
                // a lone trailing backslash is dropped
                buf.deleteCharAt(i);
                --count;
                break;
            }
            // ch becomes the replacement character. Escapes not listed fall to default with ch
            // unchanged, so "\q" becomes "q" and "\"" becomes a quote.
            switch (ch = buf.charAt(i+1)) {
            // standard escape codes
            case 'b': ch = '\b'; break;
            case 'n': ch = '\n'; break;
            case 'r': ch = '\r'; break;
            case 't': ch = '\t'; break;

            // octal escapes
            case '0': case '1': case '2': case '3':
            case '4': case '5': case '6': case '7':
                // Needs three characters after the backslash and computes d1*64 + d2*8 + d3; for
                // example, "\101" gives 65. With fewer characters left, ch stays the digit itself,
                // so a trailing "\7" becomes "7".
                if (i+3 < count) {
                    ch =
                        (char)
                            ((ch - '0') * 8 * 8
                                +(buf.charAt(i+2) - '0') * 8
                                +(buf.charAt(i+3) - '0'));
                    // Removes the second and third digits here, so the shared deletions below
                    // remove the backslash and the first digit.
                    buf.deleteCharAt(i);
                    --count;
                    buf.deleteCharAt(i);
                    --count;
                }
                break;

            default:
                break;
            }
            // Replaces the two-character escape, or what is left of an octal escape, with the
            // single resulting character at the same index.
            buf.deleteCharAt(i); --count;
            buf.deleteCharAt(i); --count;
            buf.insert(i, ch); ++count;
            // Steps past the inserted character, so an escaped backslash ("\\\\") yields one
            // backslash that is not read again as the start of an escape.
            ++i;
        }
    }

    public static PObject createString(GenParser gp, String str, int line, int col, int line2, int col2) {
        // A null string is treated as empty.
        if (str == null)
            str = "";

        // A negative end is derived: the end line defaults to the start line, and the end column
        // becomes col + length - 1. For example, "abc" at column 5 ends at column 7, and "" at
        // column 5 ends at column 4.
        return addLimits(gp, gp.m_pof.pofCreateString(new String[] {str}), line, col, line2 < 0 ? line : line2, col2 < 0? col + str.length()-1 : col2);
    }

    public static PObject createString(GenParser gp, Pos p) {
        // p.val must be a String, or the cast throws ClassCastException.
        return createString(gp, (String)p.val, p.line, p.col, p.line2, p.col2);
    }

    public static PObject createName(GenParser gp, String str, int line, int col, int line2, int col2) {
        if (str == null)
            str = "";

        // Same end derivation as createString: name "foo" at column 2 ends at column 4 unless an
        // explicit col2 is given.
        return addLimits(gp, gp.m_pof.pofCreateName(str), line, col, line2 < 0 ? line : line2, col2 < 0 ? col + str.length()-1 : col2);
    }

    public static PObject createName(GenParser gp, String name, int line, int col) {
        // Passing -1 for the end makes the end column derive from the length of the name.
        return createName(gp, name, line, col, -1, -1);
    }

    public static PObject createName(GenParser gp, Pos p) {
        return createName(gp, (String)p.val, p.line, p.col, p.line2, p.col2);
    }

    public static PObject createLanguage(GenParser gp, String mode, PObject obj1, int line, int col, int line2, int col2) {
        // The one-, two- and three-operand forms only box their operands into an array for the
        // array form.
        return createLanguage(gp, mode, new PObject[] {obj1}, line, col, line2, col2);
    }

    public static PObject createLanguage(GenParser gp, String mode, PObject obj1, PObject obj2, int line, int col, int line2, int col2) {
        return createLanguage(gp, mode, new PObject[] {obj1, obj2}, line, col, line2, col2);
    }

    public static PObject createLanguage(GenParser gp, String mode, PObject obj1, PObject obj2, PObject obj3, int line, int col, int line2, int col2) {
        return createLanguage(gp, mode, new PObject[] {obj1, obj2, obj3}, line, col, line2, col2);
    }

    public static PObject createLanguage(GenParser gp, String mode, PObject[] objs, int line, int col, int line2, int col2) {
        // Builds the unnamed node first, then stamps it with the given span.
        return addLimits(gp, createLanguage(gp, mode, objs), line, col, line2, col2);
    }

    public static PObject createAssignment(GenParser gp, String mode, PObject left, PObject right, int line, int col, int line2, int col2) {
        // A one-element string on the left, as in "x" <- 1, is turned into the name x, and the
        // string's recorded positions are kept.
        if (left != null && left.poIsString() && left.poGetLength() == 1) {
            String str = left.poGetStringElement(0);
            left = addLimits(gp, gp.m_pof.pofCreateName(str), getStartLine(left), getStartColumn(left), getEndLine(left), getEndColumn(left));
        }

        // if right is a funtion, with a comment attached, attach it to the
        // ... function directly
        if (right.poGetMode().equals(MODE_COMMENT_EXPRESSION)) {
            PObject comm = right.poGetElement(0);
            PObject expr = right.poGetElement(1);
            // A function node holds its formals first and its body as the last element, the layout
            // createFunction builds.
            if (expr.poGetMode().equals("function")) {
                PObject block = expr.poGetElement(expr.poGetLength()-1);
                // Collects the formal names and default values, which exclude the trailing body.
                String[] subnames = new String[expr.poGetLength()-1];
                for (int i = 0; i < subnames.length; ++i) {
                    subnames[i] = expr.poGetName(i);
                }
                PObject[] subeles = new PObject[expr.poGetLength()-1];
                for (int i = 0; i < subeles.length; ++i) {
                    subeles[i] = expr.poGetElement(i);
                }
                // construct repackaged comment/function expression
                PObject o1 =
                        createLanguage(
                            gp,
                            MODE_COMMENT_EXPRESSION,
                            comm,
                            block,
                            getStartLine(expr),
                            getStartColumn(expr),
                            getEndLine(expr),
                            getEndColumn(expr)
                        );
                // createFunction appends the commented body after the formals again, rebuilding an
                // equivalent function with the comment inside.
                PObject o2 =
                        createFunction(gp, subnames, subeles, o1);
                right =
                    addLimits(gp, o2, getStartLine(expr), getStartColumn(expr), getEndLine(expr), getEndColumn(expr));
            }
            else
                right = expr;
        }

        return createLanguage(gp, mode, new PObject[] {left, right}, line, col, line2, col2);
    }

    public static PObject createLeftBrace(GenParser gp, Vector commentVector, PObject[] exprs, int line, int col, int line2, int col2) {
        // The block's leading comment lines go onto the first statement; with no statements they
        // are dropped. The caller's exprs array is modified in place.
        if (exprs.length > 0) {
            exprs[0] = createComment(gp, commentVector, exprs[0]);
        }

        return
            createLanguage(
                gp,
                MODE_LEFT_BRACE,
                mergeLeftBraceElseObjects(gp, exprs),
                line,
                col,
                line2,
                col2
            );
    }

    /**
     * Splits a comment into lines, treating both \n and \r as breaks and dropping empty lines. For
     * example, "a\r\n\r\nb" gives ["a", "b"]. A null comment gives an empty vector.
     */
    public static Vector commentStringToVector(String comment) {
        String str;
        Vector lines = new Vector();
        if (comment == null)
            return lines;
        // The appended newline ensures the last line is flushed by the loop.
        str = comment + "\n";
        int n = str.length();

        // si is -1 between lines, and otherwise holds the index where the current line began.
        int si = -1;    // comment start index
        for (int i = 0; i < n; ++i) {
            char ch = str.charAt(i);
            boolean eol = ch == '\n' || ch == '\r';
            if (si < 0) {
                if (!eol)
                    si = i;
            }
            else if (eol) {
                lines.addElement(str.substring(si, i));
                si = -1;
            }
        }
        return lines;
    }

    public static PObject createComment(GenParser gp, String str, PObject content) {
        // The comment text is split into lines first.
        return createComment(gp, commentStringToVector(str), content);
    }

    public static PObject createComment(GenParser gp, Vector lines, PObject content) {
        // With no lines, the content is returned unchanged, and no wrapper is added.
        if (lines == null || lines.size() < 1)
            return content;

        String[] strs = new String[lines.size()];
        for(int i = 0; i < strs.length; ++i) {
            strs[i] = (String) lines.get(i);
        }

        // A null content becomes a missing object, so the wrapper always has an expression to
        // annotate.
        if (content == null) {
            content = gp.m_pof.pofCreateMissing();
        } else if (content.poGetMode().equals(MODE_COMMENT_EXPRESSION)) {
            PObject oldComm = content.poGetElement(0);
            String[] newStrs = new String[oldComm.poGetLength()+strs.length];
            int i;
            for(i = 0; i < strs.length; ++i) {
                newStrs[i] = strs[i];
            }
            for(i = 0; i < oldComm.poGetLength(); ++i) {
                newStrs[i+strs.length] = oldComm.poGetStringElement(i);
            }
            strs = newStrs;

            content = content.poGetElement(1);
        }

        PObject comment = gp.m_pof.pofCreateString(strs);

        // The wrapper takes the span of the annotated expression, not of the comment text.
        return
            addLimits(
                gp,
                createLanguage(
                    gp,
                    MODE_COMMENT_EXPRESSION,
                    new PObject[]{comment, content}
                ),
                getStartLine(content),
                getStartColumn(content),
                getEndLine(content),
                getEndColumn(content)
            );
    }

    @SuppressWarnings("Duplicates")
    public static PObject addLimits(GenParser gp, PObject obj, int line, int col, int line2, int col2) {
        // When positions are off, obj is returned untouched. Otherwise obj itself is modified and
        // returned, not a copy.
        if (!gp.m_addLimits) return obj;
        obj.poSetAttribute(START_LINE_ATTRIBUTE, gp.m_pof.pofCreateDouble(line));
        obj.poSetAttribute(START_COLUMN_ATTRIBUTE, gp.m_pof.pofCreateDouble(col));
        obj.poSetAttribute(END_LINE_ATTRIBUTE, gp.m_pof.pofCreateDouble(line2));
        obj.poSetAttribute(END_COLUMN_ATTRIBUTE, gp.m_pof.pofCreateDouble(col2));
        return obj;
    }

    public static PObject addLimits(GenParser gp, PObject obj1, PObject obj2) {
        // Stamps obj2 with obj1's span, widened so that it covers obj2's first and last elements
        // when obj2 is recursive. For example, obj1 spanning (3,1)-(3,9) and a last element ending
        // at (5,2) give (3,1)-(5,2).
        if (!gp.m_addLimits) return obj2;
        int line = getStartLine(obj1);
        int col = getStartColumn(obj1);
        int line2 = getEndLine(obj1);
        int col2 = getEndColumn(obj1);
        if (obj2.poIsRecursive()) {
            if (obj2.poGetLength() > 0) {
                PObject objA = obj2.poGetElement(0);
                PObject objB = obj2.poGetElement(obj2.poGetLength()-1);
                // Only an element whose four coordinates are all unknown is skipped; an element
                // with partly known positions is still compared.
                if (!unknownPositions(objA)) {
                    if (getStartLine(objA) < line || (getStartLine(objA) == line && getStartColumn(objA) < col)) {
                        line = getStartLine(objA);
                        col = getStartColumn(objA);
                    }
                }
                if (!unknownPositions(objB)) {
                    if (getEndLine(objB) > line2 || (getEndLine(objB) == line2 && getEndColumn(objB) > col2)) {
                        line2 = getEndLine(objB);
                        col2 = getEndColumn(objB);
                    }
                }
            }
        }
        return addLimits(gp, obj2, line, col, line2, col2);
    }

    public static boolean unknownPositions(PObject obj) {
        // True only when all four coordinates are negative, which includes a null obj and an
        // object with no position attributes.
        return getStartLine(obj) < 0
            && getStartColumn(obj) < 0
            && getEndLine(obj) < 0
            && getEndColumn(obj) < 0
            ;
    }

    public static int getStartLine(PObject obj) {
        return getIntAttribute(obj, START_LINE_ATTRIBUTE);
    }

    public static int getStartColumn(PObject obj) {
        return getIntAttribute(obj, START_COLUMN_ATTRIBUTE);
    }

    public static int getEndLine(PObject obj) {
        return getIntAttribute(obj, END_LINE_ATTRIBUTE);
    }

    public static int getEndColumn(PObject obj) {
        return getIntAttribute(obj, END_COLUMN_ATTRIBUTE);
    }

    public static int getIntAttribute(PObject obj, String name) {
        // A null object, a missing attribute, a non-double value or an empty value all read as -1.
        // Otherwise the stored double is truncated to int.
        PObject attr = obj == null ? null : obj.poGetAttribute(name);
        if (attr == null || !attr.poIsDouble() || attr.poGetLength() <= 0)
            return -1;
        else
            return (int) attr.poGetDoubleElement(0);
    }

    public static void addUnmatchedElseError(GenParser gp, PObject obj) {
        // Reports the error at the else part's start.
        addParseError(gp, "\"else\" with no preceding \"if\"", getStartLine(obj), getStartColumn(obj));
    }

    /**
     * Makes one left-to-right pass over a brace block's statements. Missing statements, including
     * ones inside a comment wrapper, are dropped. A statement of mode "else" (with its else part
     * in element 0) is merged into the previously kept statement by mergeElse, and an else with no
     * earlier statement is reported and dropped.
     */
    public static PObject[] mergeLeftBraceElseObjects(GenParser gp, PObject[] exprs) {
        String mode;
        // remove else commands and put them in correct location in Vector,
        // and remove null commands
        Vector v = new Vector(exprs.length);
        boolean changed = false;
        for(int i = 0; i < exprs.length; ++i) {
            // Every element must be non-null, since the result of extractCommentExpr is
            // dereferenced.
            if (extractCommentExpr(exprs[i]).poIsMissing()) {
                changed = true;
                continue; // done
            }
            else if ((mode = exprs[i].poGetMode()).equals("else")) {
                changed = true;
                if (!v.isEmpty()) {
                    PObject obja = (PObject)v.elementAt(v.size()-1);
                    v.removeElementAt(v.size()-1);
                    PObject objb = exprs[i].poGetElement(0);
                    PObject objc = mergeElse(gp, obja, objb);
                    if (objc == null)
                        addUnmatchedElseError(gp, objb);
                    else
                        v.add(objc);
                }
                else { // v.isEmpty() == true
                    addUnmatchedElseError(gp, exprs[i]);
                }
            }
            else if (mode.equals(MODE_COMMENT_EXPRESSION)) {
                PObject comm = exprs[i].poGetElement(0);
                PObject expr = exprs[i].poGetElement(1);
                if (expr.poGetMode().equals("else")) {
                    changed = true;
                    if (!v.isEmpty()) {
                        PObject obja = (PObject)v.elementAt(v.size()-1);
                        v.removeElementAt(v.size()-1);
                        PObject objb = expr.poGetElement(0);
                        PObject objc = mergeElse(gp, obja, objb);
                        if (objc == null)
                            addUnmatchedElseError(gp, objb);
                        else
                            v.add(
                              addLimits(
                                gp,
                                objc,
                                createLanguage(gp, MODE_COMMENT_EXPRESSION, new PObject[]{comm, objc})
                              )
                            );
                    }
                    else { // v.isEmpty() == true
                        addUnmatchedElseError(gp, expr);
                    }
                }
                else
                    v.add(exprs[i]);
            }
            else
                v.add(exprs[i]);
        }
        // When nothing was dropped or merged, the input array itself is returned, not a copy.
        if (changed == false)
            return exprs;
        else {
            exprs = new PObject[v.size()];
            for(int i = 0; i < exprs.length; ++i)
                exprs[i] = (PObject)v.elementAt(i);
        }

        return exprs;
    }

    /**
     * Attaches exprElse to the innermost trailing statement that can take it. The search descends
     * along the last sub-expression of recur: an if's branch, a loop body, an assignment's right
     * side, a function body, an operator's last operand or a commented expression. Each level is
     * rebuilt with recur's span, and null is returned if no if without an else lies on that path.
     * For example, x <- if (a) b followed by else c yields x <- if (a) b else c.
     */
    public static PObject mergeElse(GenParser gp, PObject recur, PObject exprElse) {
        String mode;

        mode = recur.poGetMode();
        PObject obj = null;
        PObject subobj = null;
        PObject subObject;

        // eles is recur itself when recur is recursive, and null otherwise.
        PObject eles = recur.poIsRecursive() ? recur : null;

        // if, for, while, repeat
        if (mode.equals("if")) {
            // An if without an else first offers the else to its then-branch, so a dangling else
            // binds to the innermost if: if (a) if (b) x, else y gives if (a) (if (b) x else y).
            // Only when that fails does the else become this if's own third element.
            if (recur.poGetLength() == 2) {
                subobj = eles.poGetElement(1);
                subObject = mergeElse(gp, subobj, exprElse);
                if (subObject == null) {
                    obj =
                        addLimits(
                            gp,
                            recur,
                            createLanguage(
                                gp,
                                "if",
                                new PObject[]{
                                    eles.poGetElement(0),
                                    eles.poGetElement(1),
                                    exprElse
                                }
                            )
                        );
                }
                else {
                    obj =
                        addLimits(
                            gp,
                            recur,
                            createLanguage(
                                gp,
                                "if",
                                new PObject[]{eles.poGetElement(0), subObject}
                            )
                        );
                }
            }
            else {
                // An if that already has an else can only pass the new else down into its existing
                // else-branch, element 2; if that fails, null is returned.
                subobj = eles.poGetElement(2);
                subObject = mergeElse(gp, subobj, exprElse);
                if (subObject == null) {
                    obj = null;
                }
                else {
                    obj =
                        addLimits(
                            gp,
                            recur,
                            createLanguage(
                                gp,
                                "if",
                                new PObject[]{eles.poGetElement(0), eles.poGetElement(1), subObject}
                            )
                        );
                }
            }
        }
        else if (mode.equals("for")) {
            // A for node holds the variable placeholder, the sequence and the body. copyNames
            // carries over the name slot that holds the loop variable, as set by createFor.
            subobj = eles.poGetElement(2);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        copyNames(
                            createLanguage(
                                gp,
                                "for",
                                new PObject[]{eles.poGetElement(0), eles.poGetElement(1), subObject}
                            ),
                            recur
                        )
                    );
            }
        }
        else if (mode.equals("repeat")) {
            // The body is the only element of repeat.
            subobj = eles.poGetElement(0);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        createLanguage(gp, "repeat", new PObject[]{subObject})
                    );
            }
        }
        else if (mode.equals("while")) {
            // Condition first, then body; only the body can take the else.
            subobj = eles.poGetElement(1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        createLanguage(
                            gp,
                            "while",
                            new PObject[]{eles.poGetElement(0), subObject}
                        )
                    );
            }
        }

        // =, <-, <<-
        else if (mode.equals(MODE_EQUALS_ASSIGN)) {
            // Only the right-hand side of an assignment can contain the if that takes the else.
            subobj = eles.poGetElement(1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        createLanguage(
                            gp,
                            "=",
                            new PObject[]{eles.poGetElement(0), subObject}
                        )
                    );
            }
        }
        else if (mode.equals(MODE_LEFT_ARROW)) {
            subobj = eles.poGetElement(1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        createLanguage(
                            gp,
                            "<-",
                            new PObject[]{eles.poGetElement(0), subObject}
                        )
                    );
            }
        }
        else if (mode.equals(MODE_DOUBLE_LEFT_ARROW)) {
            subobj = eles.poGetElement(1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                        gp,
                        recur,
                        createLanguage(
                            gp,
                            "<<-",
                            new PObject[]{eles.poGetElement(0), subObject}
                        )
                    );
            }
        }

        // function
        else if (mode.equals("function")) {
            // The body is the last element of a function node. The formals and their names are
            // copied unchanged around the rebuilt body.
            subobj = eles.poGetElement(recur.poGetLength()-1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                PObject[] objs = new PObject [recur.poGetLength()-1];
                String[] names = new String [recur.poGetLength()-1];
                for(int i = 0; i < objs.length; ++i) {
                    objs[i] = eles.poGetElement(i);
                    names[i] = eles.poGetName(i);
                }
                obj =
                    addLimits(
                        gp,
                        recur,
                        createFunction(gp, names, objs, subObject)
                    );
            }
        }

        // operators
        else if (mode.equals("call")) {
            // Only calls whose function is a name that isOperatorName accepts for this element
            // count take part; for example, a + if (b) c, else d puts the else on the right
            // operand. Any other call leaves obj null.
            if (eles.poGetElement(0).poIsName())
                if (isOperatorName(eles.poGetElement(0).poGetName(), recur.poGetLength())) {
                    subobj = eles.poGetElement(recur.poGetLength()-1);
                    subObject = mergeElse(gp, subobj, exprElse);
                    if (subObject == null)
                        obj = null;
                    else {
                        // Copies the operands without the function element, then replaces the last
                        // operand with the merged one.
                        PObject[] objs = new PObject [recur.poGetLength()-1];
                        String[] names = new String [recur.poGetLength()-1];
                        for(int i = 0; i < objs.length; ++i) {
                            objs[i] = eles.poGetElement(i+1);
                            names[i] = eles.poGetName(i+1);
                        }
                        objs[objs.length-1] = subObject;
                        // The four-argument createCall puts the operator name back in front with
                        // an empty name.
                        obj =
                            addLimits(
                                gp,
                                recur,
                                createCall(gp, eles.poGetElement(0), names, objs)
                            );
                    }
                }
        }

        // comment expressions
        else if (mode.equals(MODE_COMMENT_EXPRESSION)) {
            // The comment lines in element 0 are kept, and only the annotated expression in
            // element 1 is rebuilt.
            subobj = eles.poGetElement(1);
            subObject = mergeElse(gp, subobj, exprElse);
            if (subObject == null)
                obj = null;
            else {
                obj =
                    addLimits(
                      gp,
                      recur,
                      createLanguage(
                        gp,
                        MODE_COMMENT_EXPRESSION,
                        new PObject[]{eles.poGetElement(0), subObject}
                      )
                    );
            }
        }

        // other
        else
            obj = null;

        return obj;
    }

    /**
     * Tells whether name is an operator for a call node of n elements, where n counts the function
     * element, so n = 2 is unary and n = 3 is binary. For example, "-" gives true for n 2 or 3 and
     * false for 4, and "%in%" gives true for n 3.
     */
    public static boolean isOperatorName(String name, int n) {
        // ~ binary or unary (not in another unary)
        // +, - binary or unary (not in another unary)
        if (name == null || name.length() < 1)
            return false;

        char ch0 = name.charAt(0);
        // A character of 0 stands for a position past the end of the name, so ch1 == 0 means a
        // one-character name.
        char ch1 = name.length() > 1 ? name.charAt(1) : 0;
        char ch2 = name.length() > 2 ? name.charAt(2) : 0;

        switch (ch0) {
        case '~': // unary / binary
            return n > 1 && ch1 == 0;

        // unary / binary
        case '+':
        case '-':
        case '?':
            switch (n) {
            case 1: return false;           // shouldn't happen
            case 2: return ch1 == 0;        // unary
            case 3: return ch1 == 0;        // binary
            default: return false;          // wrong number of args
            }

        case '^':                           // binary
            return n == 3 && ch1 == 0;

        case '/':
            return n == 3 && ch1 == 0;

        case '&':                             // binary
        case '|':
            // Accepts "&", "|", "&&" and "||" only as binary operators.
            return n == 3 && (ch1 == 0 || (ch1 == ch0 && ch2 == 0));

        case '%':                           // binary
            // Any name that starts and ends with '%' and is binary passes, including "%" alone,
            // since its first character is also its last.
            return n == 3 && name.charAt(name.length()-1) == '%';

        // ">" must be binary, while ">=" is accepted whatever n is.
        case '>':                           // binary
            return
                (n == 3 && ch1 == '\0') || (ch1 == '=' && ch2 == '\0')
                    ? true : false;

        // Accepts ":", "::" and ":::" only as binary operators.
        case ':':
            if (n != 3)
                return false;
            if (ch1 == 0)
                return true;                // out form
            else if (ch1 == ':' && ch2 == 0)
                return true;                // in form
            else if (ch1 == ':' && ch2 == ':' && name.length() == 3)
                return true;                // out form
            else
                return false;

        case '=':
            // "=" and "==" are accepted for any n.
            return ch1 == 0 || (ch1 == '=' && ch2 == 0);

        case '$':                           // binary
        case '@':                           // binary
            return n == 3 && ch1 == 0;

        case ',':
            // Accepts a comma followed by exactly "<-" or "<<-".
            return n == 3 && isOperatorArrow(name, 1);

        // "<" alone is accepted for any n. "<<-", "<-" and "<=" must be binary. Any other second
        // character reaches default, where ch1 is non-zero, so the result is false.
        case '<':                           // binary
            switch (ch1) {
            case '\0':
                return true;
            case '<':
                return (n == 3 && ch2 == '-' && name.length() == 3);
            case '-':
                return (n == 3 && ch2 == '\0');
            case '=':
                return (n == 3 && ch2 == '\0');
            default:
                return n > 1 && ch1 == '\0';
            }

        // "[" and "[[" need at least one argument. "[<-", "[<<-", "[[<-" and "[[<<-" need at least
        // two.
        case '[':
            if (n > 1 && ch1 == 0)
                return true;
            else if (n > 1 && ch1 == '[' && ch2 == '\0')
                return true;
            else if (n > 2 && isOperatorArrow(name, 1))
                return true;
            else if (n > 2 && ch1 == '[' && isOperatorArrow(name, 2))
                return true;
            else
                return false;

        // Accepts "(" only as a one-character name in a binary call.
        case '(':
            return n == 3 && ch1 == '\0';

        case '*':
            // Accepts "*" and "**" only as binary operators.
            switch (ch1) {
            case 0:
                return n == 3;      // binary
            case '*':
                return n == 3 && ch2 == 0;  // binary
            default:
                return false;
            }

        // "!" is accepted as unary or with more arguments, "!=" only as binary.
        case '!':
            if (n > 1 && ch1 == 0)
                return true;                    // unary
            else if (n == 3 && ch1 == '=' && ch2 == 0)
                return true;                    // binary
            else
                return false;

        default:
            return false;
        }
    }

    /**
     * True when the text starting at offset is exactly "<-" or "<<-" and runs to the end of the
     * name. This requires name.length() > offset, because charAt(offset) is read first.
     */
    public static boolean isOperatorArrow(String name, int offset) {
        // <-
        if (name.charAt(offset) == '<'
            && (name.length() == offset+2
                    && name.charAt(offset+1) == '-'
                || name.length() == offset+3
                    && name.charAt(offset+1) == '<'
                    && name.charAt(offset+2) == '-'
            )
        ) {
            return true;
        }
        else
            return false;
    }

    public static PObject createFunction(
        GenParser gp,
        String comm,
        String[] names,
        PObject[] exprs,
        PObject expr,
        int line,
        int col,
        int line2,
        int col2) {
        // Any comment already on the body is stripped. A comment given here replaces it rather
        // than adding to it.
        expr = extractCommentExpr(expr);

        if (comm != null)
            expr = createComment(gp, comm, expr);

        return
            addLimits(gp, createFunction(gp, names, exprs, expr), line, col, line2, col2);
    }

    /**
     * Unwraps one comment level only, returns other nodes as they are, and returns null for null.
     */
    public static PObject extractCommentExpr(PObject obj) {
        if (obj == null)
            return null;

        if (obj.poGetMode().equals(MODE_COMMENT_EXPRESSION))
            return obj.poGetElement(1);
        else
            return obj;
    }

    public static PObject createMissing(GenParser gp) {
        // Unpositioned missing object from the factory.
        return gp.m_pof.pofCreateMissing();
    }

    public static PObject createUnsupportedInternalCall(GenParser gp, String name, PObject[] exprs, int line, int col, int line2, int col2) {
        return createUnsupportedInternalCall(gp, name, null, exprs, line, col, line2, col2);
    }

    public static PObject createUnsupportedInternalCall(GenParser gp, String name, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        // Builds a node whose mode is the given name, with the given argument names and values.
        return addLimits(gp, gp.m_pof.pofCreateRecursive(name, names, exprs), line, col, line2, col2);
    }

    public static PObject createDotJCall(GenParser gp, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        return addLimits(gp, gp.m_pof.pofCreateRecursive(".JCall", names, exprs), line, col, line2, col2);
    }

    public static PObject createDotJPrimitive(GenParser gp, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        return addLimits(gp, gp.m_pof.pofCreateRecursive(".JPrimitive", names, exprs), line, col, line2, col2);
    }

    public static PObject createCall(GenParser gp, String name, PObject arg1, PObject arg2, int line, int col, int line2, int col2) {
        // The function name here gets no positions of its own; only the whole call is stamped.
        return createCall(gp, gp.m_pof.pofCreateName(name), null, new PObject[] {arg1, arg2}, line, col, line2, col2);
    }

    public static PObject createCall(GenParser gp, String name, PObject arg1, int line, int col, int line2, int col2) {
        return createCall(gp, gp.m_pof.pofCreateName(name), null, new PObject[] {arg1}, line, col, line2, col2);
    }

    public static PObject createCall(GenParser gp, PObject func, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        // A string in function position, as in "f"(x), is turned into a name.
        if (func.poIsString() && func.poGetLength()==1)
            func = createName(gp, func.poGetStringElement(0), getStartLine(func), getStartColumn(func));
        // A single unnamed missing argument, as produced for f(), is removed, so the call has no
        // arguments.
        if (exprs.length == 1 && (names == null || names.length < 1 || names[0].equals("")) && exprs[0].poIsMissing()) {
            exprs = new PObject[0];
            names = null;
        }

        // The positioned call is built before the check for "...", so the wrapper below holds it.
        PObject result = addLimits(gp, createCall(gp, func, names, exprs), line, col, line2, col2);

        // If any argument is the bare name "...", the call is wrapped in a
        // MODE_CALL_WITH_THREE_DOTS node with the same span. Every element of exprs must be
        // non-null.
        for(int i = 0; i < exprs.length; ++i)
            if (exprs[i].poIsName() && exprs[i].poGetName().equals("..."))
                return addLimits(gp, createLanguage(gp, MODE_CALL_WITH_THREE_DOTS, new PObject[] {result}), line, col, line2, col2);

        return result;
    }

    public static PObject nameToString(GenParser gp, PObject obj) {
        // Anything that is not a name is returned unchanged; a name becomes a one-element string
        // with the same span.
        if (!obj.poIsName())
            return obj;
        return addLimits(gp, gp.m_pof.pofCreateString(new String[]{obj.poGetName()}), getStartLine(obj), getStartColumn(obj), getEndLine(obj), getEndColumn(obj));
    }

    public static PObject stringToName(GenParser gp, PObject obj) {
        // A string vector of more than one element, or an object that is not a string, is returned
        // unchanged.
        if (!obj.poIsString() || obj.poGetLength() > 1)
            return obj;
        String name = obj.poGetStringElement(0);
        return addLimits(gp, gp.m_pof.pofCreateName(name), getStartLine(obj), getStartColumn(obj), getEndLine(obj), getEndColumn(obj));
    }

    public static PObject createFor(GenParser gp, PObject left, PObject args, PObject right, int line, int col, int line2, int col2) {
        // left must be a name. Its text is kept only as the name of element 0, whose value is the
        // factory's null object.
        String name = left.poGetName();
        PObject result =
            createLanguage(
                gp,
                "for",
                new PObject[]{gp.m_pof.pofCreateNull(), args, right}
            );
        // The loop variable lives in the name slot, which is why mergeElse copies names when it
        // rebuilds a for node.
        result.poSetName(0, name);
        return addLimits(gp, result, line, col, line2, col2);
    }

    public static PObject createDotCall(GenParser gp, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        String entryName = null;

        // The first argument must be a string or a name; it gives the entry name, and anything
        // else is reported and yields a missing object.
        if (exprs.length > 0 && exprs[0].poIsString() && exprs[0].poGetLength() == 1) {
            entryName = exprs[0].poGetStringElement(0);
        }
        else if (exprs.length > 0 && exprs[0].poIsName()) {
            entryName = exprs[0].poGetName();
        }
        else {
            addParseError(gp, "bad first argument to .Call", line, col);
            return createMissing(gp);
        }

        // move COPY, CLASSES and PACKAGE arguments to the end
        Vector vnam = new Vector();
        for(int i = 1; i < exprs.length; ++i)
            vnam.add(names == null || i >= names.length ? "" : names[i]);

        Vector vexp = new Vector();
        for(int i = 1; i < exprs.length; ++i)
            vexp.add(exprs[i]);

        boolean found = false;
        PObject copyExpr = null;
        // indexOf finds only the first argument with each name, so a duplicate stays in place
        // among the other arguments.
        int copy_argi = vnam.indexOf("COPY");
        if (copy_argi >= 0) {
            found = true;
            copyExpr = (PObject) vexp.remove(copy_argi);
            vnam.remove(copy_argi);
        }

        PObject classesExpr = null;
        int classes_argi = vnam.indexOf("CLASSES");
        if (classes_argi >= 0) {
            found = true;
            classesExpr = (PObject) vexp.remove(classes_argi);
            vnam.remove(classes_argi);
        }

        PObject packageExpr = null;
        int package_argi = vnam.indexOf("PACKAGE");
        if (package_argi >= 0) {
            found = true;
            packageExpr = (PObject) vexp.remove(package_argi);
            vnam.remove(package_argi);
        }

        // The entry name becomes the label of a leading missing value. For example, .Call("f", x,
        // PACKAGE = "p") gives names {"f", "", "COPY", "CLASSES", "PACKAGE"} and exprs {missing,
        // x, null, null, "p"}.
        vnam.insertElementAt(entryName, 0);
        vexp.insertElementAt(gp.m_pof.pofCreateMissing(), 0);

        // When any of the three was given, both COPY and CLASSES are appended, with null fillers.
        // PACKAGE is appended only when it was present.
        if (found) {
            vnam.add("COPY");
            vexp.add(copyExpr == null ? gp.m_pof.pofCreateNull() : copyExpr);
            vnam.add("CLASSES");
            vexp.add(classesExpr == null ? gp.m_pof.pofCreateNull() : classesExpr);

            if (package_argi >= 0) {
                vnam.add("PACKAGE");
                vexp.add(packageExpr == null ? gp.m_pof.pofCreateNull() : packageExpr);
            }
        }

        names = new String [vexp.size()];
        exprs = new PObject [vexp.size()];
        for(int i = 0; i < exprs.length; ++i) {
            names[i] = (String) vnam.get(i);
            exprs[i] = (PObject) vexp.get(i);
        }

        return addLimits(gp, gp.m_pof.pofCreateRecursive(".Call", names, exprs), line, col, line2, col2);
    }

    public static PObject createDotInternal(GenParser gp, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        String entryName = null;

        // With fewer than two arguments, placeholder strings fill the gaps. The second placeholder
        // is a one-element string, so its text becomes the entry name.
        if (exprs.length < 2) {
            exprs =
                    new PObject[]{
                            exprs.length > 0 && exprs[0] != null ? exprs[0] : createString(gp, "Unspecified .Internal expression", -1, -1, -1, -1),
                        createString(gp, "Unspecified .Internal entry point", -1, -1, -1, -1),
                        };
        }

        // A non-empty label on the second argument takes precedence. Otherwise the entry name
        // comes from the second argument's name or string text.
        if (names != null && names.length >= 2 && names[1] != null && !names[1].equals("")) {
            entryName = names[1];
        }
        else if (exprs[1].poIsName()) {
            entryName = exprs[1].poGetName();
        }
        else if (exprs[1].poIsString() && exprs[1].poGetLength() == 1) {
            entryName = exprs[1].poGetStringElement(0);
        }
        else {
            addParseError(gp, ".Internal 2nd argument must be name or string", line, col);
            return createMissing(gp);
        }

        // names is padded to at least two slots so the entry name can be stored as label 1.
        if (names == null) {
            names = new String [exprs.length];
        }
        else if (names.length < 2) {
            names = new String [] {names.length < 1 ? "" : names[0], ""};
        }
        // The entry name moves into the label, and the value slot is cleared to missing. When
        // exprs had two or more elements, the caller's arrays are modified in place.
        names[1] = entryName;
        exprs[1] = gp.m_pof.pofCreateMissing();

        // A third argument of T/TRUE/F/FALSE or a single number becomes a logical value: 0 gives
        // false and any other number true. NaN and other names are left as they are.
        if (exprs.length > 2) {
            if (exprs[2].poIsName()) {
                String str = exprs[2].poGetName();
                if (str.equals("T") || str.equals("TRUE")) {
                    exprs[2] = gp.m_pof.pofCreateLogical(true);
                }
                else if (str.equals("F") || str.equals("FALSE")) {
                    exprs[2] = gp.m_pof.pofCreateLogical(false);
                }
            }
            else if (exprs[2].poIsDouble() && exprs[2].poGetLength() == 1) {
                double num = exprs[2].poGetDoubleElement(0);
                if (!Double.isNaN(num)) {
                    if (num == 0)
                        exprs[2] = gp.m_pof.pofCreateLogical(false);
                    else
                        exprs[2] = gp.m_pof.pofCreateLogical(true);
                }
            }
        }

        return addLimits(gp, gp.m_pof.pofCreateRecursive("internal", names, exprs), line, col, line2, col2);
    }

    public static PObject createDotS(GenParser gp, String[] names, PObject[] exprs, int line, int col, int line2, int col2) {
        // The first argument must be a call, possibly inside a three-dots wrapper, with at least
        // one element; otherwise the error is reported and a missing object is returned.
        if (exprs.length < 1) {
            addParseError(gp, ".S wrong number arguments", line, col);
            return createMissing(gp);
        }

        PObject expr = exprs[0];
        if (expr.poGetMode().equals(MODE_CALL_WITH_THREE_DOTS))
            expr = expr.poGetElement(0);

        if (!expr.poGetMode().equals("call") || expr.poGetLength() < 1) {
            addParseError(gp, ".S bad first argument", line, col);
            return createMissing(gp);
        }

        String funname = null;
        PObject func = expr.poGetElement(0);
        // The function's own name, or null when the function is neither a name nor a string.
        funname = getNameOrStringAsString(func);

        String entry = null;

        // check for .NAME = string
        if (entry == null && names.length > 1 && names[1] != null && !names[1].equals(""))
            entry = names[1];

        // check second element for name
        if (entry == null && exprs.length > 1) {
            // A second argument that is neither a name nor a one-element string is an error. An
            // empty string falls through to the function name.
            entry = getNameOrStringAsString(exprs[1]);
            if (entry == null) {
                addParseError(gp, ".S bad second argument", line, col);
                return createMissing(gp);
            }
            else if (entry.equals(""))
                entry = null;
        }

        // use function name
        if (entry == null)
            entry = funname;

        // must have an entry name at this point
        if (entry == null) {
            addParseError(gp, ".S bad entry name", line, col);
            return createMissing(gp);
        }

        // The entry name is prefixed with 'z' and cut to 6 characters: "mysum" gives "zmysum" and
        // "compute" gives "zcompu".
        if (entry != null) {
            entry = "z"+entry;
            if (entry.length() > 6)
                entry = entry.substring(0, 6);
        }

        // Rebuilds the call's arguments with the entry string in slot 0, where the function
        // element was, keeping the remaining labelled arguments.
        names = new String [expr.poGetLength()];
        exprs = new PObject[expr.poGetLength()];
        names[0] = "";
        exprs[0] = gp.m_pof.pofCreateString(new String[]{entry});
        for(int i = 1; i < names.length; ++i) {
            names[i] = expr.poGetName(i);
            exprs[i] = expr.poGetElement(i);
        }

        // createCall puts the function back in front, so the result is func(entry, args...) with
        // the original call's span.
        expr = createCall(gp, func, names, exprs, getStartLine(expr), getStartColumn(expr), getEndLine(expr), getEndColumn(expr));

        // The second argument is a missing value labelled with the entry point, which
        // createDotInternal takes from names[1].
        return createDotInternal(gp, new String[]{"", "call_S_Version2"}, new PObject[] {expr, createMissing(gp)}, line, col, line2, col2);
    }

    // return statement
    public static PObject createReturn(
        GenParser gp,
        PObject[] eles,
        int line,
        int col,
        int line2,
        int col2) {
        // With two or more elements, each bare-name argument is also labelled with its own name,
        // so return(a, b + 1) gets names {"a", ""}. A single element gets no names.
        String[] names = null;
        boolean hasNames = false;
        if (eles.length > 1) {
            names = new String [eles.length];
            for (int i = 0; i < eles.length; ++i) {
                if (eles[i].poIsName() && (names[i] == null || names[i].equals(""))) {
                    names[i] = eles[i].poGetName();
                    hasNames = true;
                }
                else {
                    names[i] = "";
                }
            }
        }

        PObject obj =
            createLanguage(gp, "return", eles, line, col, line2, col2);

        // Names are set after the node is built, because createLanguage creates the node without
        // names.
        if (hasNames)
            for (int i=names.length-1; i >= 0; --i)
                obj.poSetName(i, names[i]);

        return obj;
    }

    public static double getComplexReal(PObject obj) {
        // A complex value is a two-element recursive node of mode "complex" holding the real and
        // imaginary doubles. Any other shape reads as 0.
        if (obj.poGetMode().equals("complex") && obj.poIsRecursive() && obj.poGetLength() == 2) {
            PObject ele = obj.poGetElement(0);
            if (ele.poIsDouble() && ele.poGetLength() > 0)
                return ele.poGetDoubleElement(0);
        }
        return 0;
    }

    public static double getComplexImag(PObject obj) {
        if (obj.poGetMode().equals("complex") && obj.poIsRecursive() && obj.poGetLength() == 2) {
            PObject ele = obj.poGetElement(1);
            if (ele.poIsDouble() && ele.poGetLength() > 0)
                return ele.poGetDoubleElement(0);
        }
        return 0;
    }

    public static PObject createComplex(GenParser gp, double r, double i) {
        // Builds a complex node with no positions; callers stamp the span themselves.
        return
            gp.m_pof.pofCreateRecursive(
                "complex",
                null,
                new PObject[]
                   {
                       gp.m_pof.pofCreateDouble(r),
                       gp.m_pof.pofCreateDouble(i),
                   }
            );
    }

    public static PObject copyNames(PObject to, PObject from) {
        // Copies labels from the start of from into to, up to the shorter of the two lengths. to
        // is modified and returned.
        int nameLen = to.poGetLength();
        int fromLen = from.poGetLength();
        if (nameLen > fromLen)
            nameLen = fromLen;
        for (int i=0; i < nameLen; ++i)
            to.poSetName(i, from.poGetName(i));
        return to;
    }

    public static PObject createOpCall(GenParser gp, Pos op, PObject left, PObject right, int line, int col, int line2, int col2) {
        String str = (String) op.val;
        // The operator name takes its position from the operator token.
        PObject name = createName(gp, op);

        if (left == null) {
            // -x or +x
            if (str.equals("+") || str.equals("-")) {
                // A unary sign on a numeric literal folds into the literal itself: -3 becomes the
                // double -3 spanning the whole expression, not a call.
                if (right.poIsDouble() && right.poGetLength() == 1) {
                    double value = right.poGetDoubleElement(0);
                    if (str.equals("-"))
                        value = -value;
                    return addLimits(gp, gp.m_pof.pofCreateDouble(value), line, col, line2, col2);
                }
                else if (right.poGetMode().equals("complex")) {
                    double real = getComplexReal(right);
                    double imag = getComplexImag(right);
                    if (str.equals("-")) {
                        real = -real;
                        imag = -imag;
                    }
                    return addLimits(gp, createComplex(gp, real, imag), line, col, line2, col2);
                }
            }

            // Any other unary form becomes a call with the single operand.
            return addLimits(gp, createCall(gp, name, null, new PObject[]{right}), line, col, line2, col2);
        }
        else {
            // A scalar plus or minus a purely imaginary complex folds into one complex, so 3 - 2i
            // gives complex(3, -2). The right side's real part must be 0 for the fold.
            if (str != null && (str.equals("+") || str.equals("-"))
                && left.poIsDouble() && left.poGetLength() == 1
                && right.poGetMode().equals("complex"))
            {
                double real = left.poGetDoubleElement(0);
                double rightReal = getComplexReal(right);
                double rightImag = getComplexImag(right);
                // When the right side has a non-zero real part, no folding happens, and the
                // ordinary call below is built.
                if (rightReal == 0) {
                    if (str.equals("-"))
                        rightImag = -rightImag;
                    return addLimits(gp, createComplex(gp, real, rightImag), line, col, line2, col2);
                }
            }

            PObject obj = createCall(gp, name, null, new PObject[]{left, right}, line, col, line2, col2);
            // A binary operator call is returned without the three-dots wrapper that createCall
            // may add.
            if (obj.poGetMode().equals(MODE_CALL_WITH_THREE_DOTS))
                obj = obj.poGetElement(0);
            return obj;
        }
    }

    public static PObject createLanguage(GenParser gp, String mode, PObject[] objs) {
        // Base builder: a node with no names and no positions.
        return gp.m_pof.pofCreateRecursive(mode, null, objs);
    }

    public static PObject createFunction(GenParser gp, String[] names, PObject[] exprs, PObject body) {
        // The body gets an empty name after the formal names. With null or empty names the node
        // has no names.
        if (names != null && names.length > 0) {
            String[] s = new String [names.length+1];
            System.arraycopy(names, 0, s, 0, names.length);
            s[names.length] = "";
            names = s;
        }

        PObject[] objs = new PObject [exprs.length+1];
        System.arraycopy(exprs, 0, objs, 0, exprs.length);
        objs[exprs.length] = body;

        return gp.m_pof.pofCreateRecursive("function", names, objs);
    }

    public static PObject createCall(GenParser gp, PObject func, String[] names, PObject[] exprs) {
        // Names shift right by one, with "" in front for the function element.
        if (names != null && names.length > 0) {
            String[] s = new String [names.length+1];
            System.arraycopy(names, 0, s, 1, names.length);
            s[0] = "";
            names = s;
        }

        // The function goes first, followed by the arguments.
        PObject[] objs = new PObject [exprs.length+1];
        System.arraycopy(exprs, 0, objs, 1, exprs.length);
        objs[0] = func;

        return gp.m_pof.pofCreateRecursive("call", names, objs);
    }

    public static void addParseError(GenParser gp, String message, int line, int col) {
        // Only the start position is passed with the message; the end is left unknown.
        gp.report_error(message, new Pos(line, col, null));
    }
}
