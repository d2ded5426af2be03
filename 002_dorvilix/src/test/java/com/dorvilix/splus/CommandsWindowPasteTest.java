/*
 * Checks that pasting multi-line text into the Commands window sends each line to the engine once,
 * including the last line when Enter follows. The engine is a SplusGui whose evaluateCommand
 * records commands instead of running them.
 */
package com.dorvilix.splus;

import static org.junit.Assert.assertEquals;

import com.dorvilix.splus.commands.CommandsWindow;

import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

/** Text pasted into the Commands window is sent line by line; its last line waits for Enter. */
public class CommandsWindowPasteTest {

    @Test
    public void pastedLastLineIsSentOnceOnEnter() {
        final List<String> sent = new ArrayList<String>();
        // Overriding evaluateCommand records each command with its newline and answers with an
        // empty result.
        SplusGui gui = new SplusGui(null, null, null, new String[0]) {
            public String evaluateCommand(String command) {
                sent.add(command);
                return "";
            }
        };
        CommandsWindow window = new CommandsWindow(gui);
        // The text area is reached as the viewport view of the scroll pane that is the content
        // pane's first component.
        JTextArea area = (JTextArea) ((JScrollPane) window.getContentPane().getComponent(0)).getViewport().getView();
        // Going through the transfer handler pastes as the user would: the first line is sent at
        // once and x <- 42 waits.
        area.getTransferHandler().importData(area, new StringSelection("Sys.sleep(3)\nx <- 42"));
        // Enter before the engine has answered the first line
        for (KeyListener l : area.getKeyListeners()) {
            l.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            l.keyTyped(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        }
        // Exactly two commands, each with a trailing newline, show that the pasted last line went
        // out once.
        assertEquals("[Sys.sleep(3)\n, x <- 42\n]", sent.toString());
    }
}
