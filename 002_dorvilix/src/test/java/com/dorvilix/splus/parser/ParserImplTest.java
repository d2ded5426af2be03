/*
 * Checks ParserImpl in two ways. golden compares the tree printed by the static parseTest with an
 * expected string, while editorParse builds a parser as the editor does and inspects the named
 * elements of the returned object. The printed form writes each call as name(args) and numbers as
 * doubles, wraps several top-level statements in expression(...), and shows braces as {(...)} and
 * parentheses as ((...)). Error strings from parseTest count lines and columns from 1, while
 * errorLine, errorColumn and the span values count from 0.
 */
package com.dorvilix.splus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Golden parses of the S forms through ParserImpl as its main prints them (limits on, multiple
 * errors captured), and the error reports the editor reads.
 */
public class ParserImplTest {

    /**
     * The source doubles as the assertion message, so a failure names the input that printed
     * wrongly.
     */
    private static void golden(String expected, String source) {
        assertEquals(source, expected, ParserImpl.parseTest(source, true, false, true, false));
    }

    /** The editor's settings (SplusParseTreeBuilder): limits on, every error captured. */
    private static PObject editorParse(String source) {
        ParserImpl parser = new ParserImpl(new PObjectFactoryImpl());
        parser.setCaptureMultipleErrors(true);
        parser.setAddLimits(true);
        return parser.parse(source, true);
    }

    @Test
    public void assignmentsAndFunctions() {
        // Right arrows come out turned round as left assignments, = stays its own operator, and a
        // quoted string on the left becomes the plain name s.
        golden("expression(<-(x, 1.0), =(y, 2.0), <-(z, 3.0), <<-(w, 4.0), <<-(v, 5.0), <-(s, 6.0))",
               "x <- 1; y = 2; 3 -> z; w <<- 4; 5 ->> v; \"s\" <- 6");
        // A formal with no default prints as missing, and the body follows the formals as the last
        // argument of function.
        golden("<-(f, function(a=missing, b=2.0, ...=missing, call(+, a, b)))",
               "f <- function(a, b = 2, ...) a + b");
    }

    @Test
    public void controlFlow() {
        golden("expression(if(call(>, x, 0.0), y, z), for(i=NULL, call(:, 1.0, n), {(if(call(==, i, 3.0), next()), "
               + "if(call(>, i, 5.0), break()))), while(call(<, x, 10.0), <-(x, call(*, x, 2.0))), repeat(break()))",
               "if (x > 0) y else z\nfor (i in 1:n) { if (i == 3) next; if (i > 5) break }\n"
               + "while (x < 10) x <- x * 2\nrepeat break");
        // an else on a later line goes on with the if; after a comment, the braces join them
        golden("if(a, b, c)", "if (a) b\nelse c");
        golden("{(comment expression(\"# c\", if(a, b, d)))", "{\n  if (a) b\n  # c\n  else d\n}");
    }

    @Test
    public void callsFormulasAndIndexing() {
        golden("expression(call(lm, call(~, y, call(+, x, call(log, z))), data=d), call(~, x))",
               "lm(y ~ x + log(z), data = d); ~ x");
        golden("expression(call([, x, 1.0, missing), call([[, x, 2.0), call($, x, a), call(@, x, b), "
               + "call($, x, \"c d\"), call([, call([[, l, 1.0), 2.0), call([, x, call([[, y, 1.0)), call([, x, call([, y, 1.0)))",
               "x[1, ]; x[[2]]; x$a; x@b; x$\"c d\"; l[[1]][2]; x[y[[1]]]; x[y[1]]");
    }

    @Test
    public void operatorPrecedence() {
        // Unary minus binds looser than ^, so -2^2 is -(2^2), yet -1 before : is read as the
        // number -1.0; %in% binds tighter than *, and ! binds looser than ==.
        golden("expression(call(+, 1.0, call(*, 2.0, call(^, 3.0, 4.0))), call(-, call(^, 2.0, 2.0)), "
               + "call(:, -1.0, 3.0), call(*, call(%in%, a, b), 2.0), call(!, call(==, a, b)), "
               + "call(|, call(&, a, b), c), call(*, ((call(+, 1.0, 2.0)), 3.0))",
               "1 + 2 * 3 ^ 4; -2^2; -1:3; a %in% b * 2; !a == b; a & b | c; (1 + 2) * 3");
    }

    @Test
    public void stringsNumbersAndComments() {
        // The escapes \t, \" and octal \101 are resolved into a tab, a quote and A; 1e3 and .5
        // print as doubles, and 2i prints as a complex number with a zero real part.
        golden("expression(\"tab\tq\"A\", \"it's\", 1000.0, 0.5, complex(0.0, 2.0))",
               "\"tab\\tq\\\"\\101\"; 'it\\'s'; 1e3; .5; 2i");
        // a comment line stays with the statement after it, one at the end of a line is dropped
        golden("{(comment expression(\"# first\", <-(x, 1.0)))", "{\n  # first\n  x <- 1 # end of line\n}");
        // A comment between the formals and the body attaches to the body, wrapping it in comment
        // expression(...).
        golden("<-(f, function(comment expression(\"# doc\", {(x))))", "f <- function()\n# doc\n{ x }");
    }

    @Test
    public void unfinishedExpressionIsIncomplete() {
        PObject out = editorParse("f <- function(x) {\n  g(x,\n");
        assertTrue(out.poGetElement("incomplete").poGetLogicalElement(0));
        assertFalse(out.poGetElement("unfinishedString").poGetLogicalElement(0));
        assertEquals(ParserImpl.PARSE_INCOMPLETE_ERROR, out.poGetElement("error").poGetStringElement(0));
    }

    @Test
    public void unfinishedStringIsReported() {
        PObject out = editorParse("x <- \"abc\ny <- 1");
        assertTrue(out.poGetElement("unfinishedString").poGetLogicalElement(0));
        assertFalse(out.poGetElement("incomplete").poGetLogicalElement(0));
        assertEquals("unfinished string, line=1, column=6", ParserImpl.parseTest("x <- \"abc\ny <- 1", true));
    }

    @Test
    public void syntaxErrorsHaveLineAndColumn() {
        assertEquals("unexpected ), line=2, column=6", ParserImpl.parseTest("x <- 1\ny <- )", true));
        assertEquals("\"else\" with no preceding \"if\", line=1, column=11", ParserImpl.parseTest("{ x; else y }", true));
        PObject out = editorParse("x <- 1\ny <- )");
        // This is the same error the message above reports as line=2, column=6; these elements
        // count from zero, giving 1 and 5.
        assertEquals(1.0, out.poGetElement("errorLine").poGetDoubleElement(0), 0);
        assertEquals(5.0, out.poGetElement("errorColumn").poGetDoubleElement(0), 0);
    }

    @Test
    public void captureMultipleErrorsCollectsOnePerLine() {
        String source = "a <- )\nb <- 2\nc <- ]\nd <- (";
        // With errors captured, each bad line keeps only what was read before the error (a, c, d),
        // later lines still parse, and an open parenthesis at the end reports parse incomplete.
        // With capture off, parsing stops at the first error.
        assertEquals("expression(a, <-(b, 2.0), c, d)\n  error 1: unexpected ), line=1, column=6"
                     + "\n  error 2: unexpected ], line=3, column=6\n  error 3: parse incomplete, line=4, column=6",
                     ParserImpl.parseTest(source, true, false, true, false));
        assertEquals("a\n  error 1: unexpected ), line=1, column=6",
                     ParserImpl.parseTest(source, true, false, false, false));
    }

    @Test
    public void addLimitsGivesSourceSpans() {
        PObject assign = editorParse("f <- function(a) {\n  a + 1\n}").poGetElement("result");
        PObject function = assign.poGetElement(1);
        assertEquals("0:5-2:0", span(function));
        assertEquals("1:2-1:6", span(function.poGetElement(1).poGetElement(0)));

        ParserImpl plain = new ParserImpl(new PObjectFactoryImpl());
        assertEquals("-1:-1--1:-1", span(plain.parse("f <- function(a) a")));
    }

    @Test
    public void underscoreIsAnArrowUnlessAllowedInNames() {
        // With the third flag false, a_b is read as the assignment a <- b; with it true, a_b is a
        // single name.
        assertEquals("<-(a, b)", ParserImpl.parseTest("a_b", false, false, false, false));
        assertEquals("a_b", ParserImpl.parseTest("a_b", false, true, false, false));
    }

    private static String span(PObject o) {
        return ParserUtil.getStartLine(o) + ":" + ParserUtil.getStartColumn(o) + "-"
            + ParserUtil.getEndLine(o) + ":" + ParserUtil.getEndColumn(o);
    }
}
