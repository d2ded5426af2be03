/*
 * Serves as the connection object when no S-PLUS engine is reachable. Commands are only echoed to
 * the console history with a notice, editing opens a temp file holding the name, and the query
 * helpers answer with fixed values. Callers get this type from the plugin and test for
 * DefaultConnection before using engine features.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NoConnection {
    protected ConsoleHistoryDocument m_doc = null;

    public NoConnection(ConsoleHistoryDocument doc) {
        m_doc = doc;
    }

    /**
     * Carriage returns are dropped and a multi-line command is cut to its first line plus "...",
     * so "a\r\nb" becomes "a..." followed by the line delimiter. If the only newline is the last
     * character, the text keeps that newline and gets no delimiter.
     */
    public void sendCmd(String cmd) {
        String cleanCmd;
        cleanCmd = cmd.replaceAll("\r","");
        int delim = cleanCmd.indexOf("\n");

        //cmd is multi-line
        if (delim != -1) {
            if (delim < cleanCmd.length()-1) {
                cleanCmd = cleanCmd.substring(0,delim) + "..." +
                           ConsoleHistoryDocument.g_lineDelimiter;
            }
        }
        //cmd is single line
        else {
            cleanCmd = cleanCmd + ConsoleHistoryDocument.g_lineDelimiter;
        }

        m_doc.addOutputLine("No S-PLUS connection available for evaluating: " + cleanCmd);
    }

    public void openEditor(String name) {
        //create a temp file to contain the data
        try {
            // The file is deleted when the JVM exits and holds only the name, written in the
            // platform's default charset.
            File file = File.createTempFile("Edit", "tmp");
            file.deleteOnExit();
            FileOutputStream os = new FileOutputStream(file);
            os.write(name.getBytes());
            os.flush();
            os.close();

            SplusEditorPlugin.openSplusEditor(name, file.getAbsolutePath());
        } 
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String escapeSpecialCharacters(String cmd) {
        return cmd;
    }

    public String isWorkbenchLicensed() {
        return "S-PLUS license manager was not found.";
    }

    public boolean isEngineBusy() {
        return false;
    }
    
    public String getHoverText(String varName) {
        //cannot determine dims with no connection
        return varName;
    }
}
