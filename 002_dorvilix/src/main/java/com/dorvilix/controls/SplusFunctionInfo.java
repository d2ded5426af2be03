/*
 * Builds one line of call text, such as res <- fn(a = 1, b = "x"), from a function name, an
 * optional result control and an ordered list of controls, each bound to an argument name.
 * Controls are added with flags for quoting, for wrapping in list() and for a value to omit.
 * getFunctionCall reads each control's current value on every call, so the text matches the
 * controls at that moment.
 */
package com.dorvilix.controls;

import java.util.StringTokenizer;
import java.util.Vector;

public class SplusFunctionInfo {

    String functionName = "";
    SplusControlMethods resultControl = null;
    Vector controlList = new Vector();

    class ControlInfo {
        SplusControlMethods control;
        String argName;
        boolean quoted = false;
        boolean listed = false;
        /**
         * When the trimmed value equals omitValue, the argument is left out of the call.
         */
        String omitValue;

        ControlInfo(SplusControlMethods control, String argName, 
                    boolean quoted, boolean listed, String omitValue)
        {
            this.control = control;
            // argName must be non-null, since it is trimmed here.
            this.argName = argName.trim();
            this.quoted = quoted;
            this.listed = listed;
            this.omitValue = omitValue;
        }
    }

    public SplusFunctionInfo() {}

    public SplusFunctionInfo(String functionName) {
        this.functionName = functionName.trim();
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName.trim();
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setResultControl(SplusControlMethods scm) {
        this.resultControl = scm;
    }

    public SplusControlMethods getResultControl() {
        return resultControl;
    }

    public void add(SplusControlMethods scm) {
        // With an empty argument name this control never appears in the call, because
        // getFunctionCall skips values that have no name.
        controlList.add(new ControlInfo(scm, "", false, false, null));
    }

    public void add(SplusControlMethods scm, String argName) {
        controlList.add(new ControlInfo(scm, argName, false, false, null));
    }

    public void add(SplusControlMethods scm, String argName, boolean quoted) {
        controlList.add(new ControlInfo(scm, argName, quoted, false, null));
    }

    public void add(SplusControlMethods scm, String argName, boolean quoted, boolean listed) {
        controlList.add(new ControlInfo(scm, argName, quoted, listed, null));
    }

    public void add(SplusControlMethods scm, String argName, boolean quoted, boolean listed, String omitValue) {
        controlList.add(new ControlInfo(scm, argName, quoted, listed, omitValue));
    }

    public String getFunctionCall() {
        StringBuffer sb = new StringBuffer();

        if(resultControl != null) {
            String resultObject = resultControl.getValue().trim();
            // A blank result control adds no assignment.
            if(resultObject.length() > 0)
                sb.append(resultObject + " <- ");
        }

        // An empty function name yields an empty string even when a result name was read.
        if(functionName == null || functionName.length() <= 0)
            return "";

        sb.append(functionName + "(");

        for(int i = 0; i < controlList.size(); i++) {
            ControlInfo info = (ControlInfo)controlList.get(i);

            if(info == null || info.control == null)
                continue;

            if(info.control.getValue() == null)
                continue;

            String sval = info.control.getValue().trim();
            String argName = info.argName;

            if(info.omitValue != null) {
                if(sval.equals(info.omitValue))
                    sval = "";    // don't pass the default value
            }

            // A value ending in one backslash loses it, while a value ending in two backslashes
            // keeps both.
            if(sval.endsWith("\\") && (! sval.endsWith("\\\\")))
                sval = sval.substring(0, sval.length() - 1);

            if(sval.length() > 0 && argName != null && argName.length() > 0) {
                sb.append(argName + " = ");

                boolean listed = info.listed;
                boolean quoted = info.quoted;

                // Quoting escapes each double quote not already preceded by a backslash, so a"b
                // becomes a\"b and a\"b is left as is. The first character has nothing before it,
                // so a leading quote is always escaped.
                if(quoted) {
                    StringBuffer qsb = new StringBuffer();
                    char tc;

                    int len = sval.length();

                    tc = sval.charAt(0);
                    if(tc != '"')
                        qsb.append(tc);
                    else
                        qsb.append("\\\"");

                    for(int j = 1; j < len; j++) {
                        tc = sval.charAt(j);

                        if(tc == '"' && sval.charAt(j-1) != '\\')
                            qsb.append("\\\"");
                        else
                            qsb.append(tc);
                    }
                    sval = qsb.toString();
                }
                    
                if(listed) {
                    if(quoted) {
                        String tsval = "";
                        // A quoted list splits on commas and quotes each trimmed piece, so a, b
                        // becomes list("a", "b"). StringTokenizer skips empty pieces between
                        // commas, and a value with no pieces gives list().
                        StringTokenizer st = new StringTokenizer(sval, ",");
                        int ntk = st.countTokens();
                        for(int j = 0; j < ntk; j++)
                            tsval = tsval + "\"" + st.nextToken().trim() + "\", ";
                        sval = tsval.length() > 0 ? tsval.substring(0, tsval.length() - 2) : tsval;
                    }
                    // An unquoted list is wrapped exactly as typed, so 1,2 becomes list(1,2).
                    sval = "list(" + sval + ")";
                }
                else {
                    if(quoted)
                        sval = "\"" + sval + "\"";
                }

		sb.append(sval + ", ");
            }
        }

        // Drops the separator after the last argument; a call with no arguments ends in the
        // opening parenthesis, which is left alone and gives fn() followed by a newline.
        if(sb.substring(sb.length() - 2).equals(", "))
            sb.delete(sb.length() - 2, sb.length());
        sb.append(")\n");
        return sb.toString();
    }
}
