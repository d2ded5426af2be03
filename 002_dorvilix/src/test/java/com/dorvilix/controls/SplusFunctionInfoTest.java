/*
 * Tests how SplusFunctionInfo turns registered controls into the engine call text. Empty values
 * and values equal to a given default drop out, a true flag quotes the value, a second true flag
 * splits a comma list, and the result control supplies an assignment prefix.
 */
package com.dorvilix.controls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SplusFunctionInfoTest {

    @Test
    public void fieldsBecomeTheCallTheDialogSends() {
        SplusFunctionInfo info = new SplusFunctionInfo("menuBinom");
        SplusTextField result = new SplusTextField("Save As:");
        SplusTextField x = new SplusTextField("Successes:");
        SplusTextField n = new SplusTextField("Trials:");
        SplusTextField alt = new SplusTextField("Alternative:");
        SplusTextField conf = new SplusTextField("Confidence:");
        SplusCheckBox print = new SplusCheckBox("Print");
        info.setResultControl(result);
        info.add(x, "x");
        info.add(n, "n");
        info.add(alt, "alternative", true);
        info.add(conf, "conf.level", false, false, "0.95");
        info.add(print, "print.p");
        result.setValue("fit");
        x.setValue("7");
        // An empty field leaves its argument out of the call, so n does not appear in the expected
        // text.
        n.setValue("");
        alt.setValue("two.sided");
        // The value equals the registered default 0.95, so conf.level is omitted as well.
        conf.setValue("0.95");
        print.setValue("T");
        // The call ends with a newline, and arguments keep the order in which they were added.
        assertEquals("fit <- menuBinom(x = 7, alternative = \"two.sided\", print.p = T)\n", info.getFunctionCall());
    }

    @Test
    public void quotedListsAndQuotesAreEscaped() {
        SplusFunctionInfo info = new SplusFunctionInfo("menuTable");
        SplusTextField vars = new SplusTextField("Variables:");
        SplusTextField title = new SplusTextField("Title:");
        // With both flags true, "a, b" becomes list("a", "b") with each item quoted.
        info.add(vars, "variables", true, true);
        info.add(title, "main", true);
        vars.setValue("a, b");
        title.setValue("He said \"hi\"");
        assertEquals("menuTable(variables = list(\"a\", \"b\"), main = \"He said \\\"hi\\\"\")\n", info.getFunctionCall());
        // An info built without a function name produces an empty string, not a bare call.
        assertEquals("", new SplusFunctionInfo().getFunctionCall());
    }
}
