/*
 * A Swing internal frame that works as an interactive console: text before m_iMinCaretPos is
 * read-only output, and text after it is the command being typed. The constructor's key listener
 * keeps the caret at or past that boundary, recalls history on the arrow keys and interrupts on
 * Escape. On Enter, handleCarriageReturn gathers the typed text and sends it through
 * processCommand to the parent's evaluateCommand, which also records the lines in the history
 * vector. append writes output, trims old lines and moves the boundary to the end. Pasted text
 * goes through a custom transfer handler into xPaste, which runs complete lines and keeps the
 * trailing partial line pending.
 */
package com.dorvilix.splus.commands;

import com.dorvilix.splus.SaveAsable;
import com.dorvilix.splus.SplusGui;
import com.dorvilix.splus.SplusPrintable;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.TextPrinter;
import com.dorvilix.splus.client.ServerFile;
import com.dorvilix.splus.util.FileUtilities;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class CommandsWindow  extends JInternalFrame
                            implements SplusPrintable, CaretListener, SaveAsable {

   
  /**
   * Guards the text area contents together with m_iMinCaretPos, so appends, pastes, history
   * replacement and key handling each see a consistent boundary.
   */
  private Object pasteLock = new Object();
  private SplusGui parentFrame;
  private JTextArea textArea;
  /**
   * Upper limit on lines kept in the text area; append removes the oldest lines above it, and
   * setMaxTextRows accepts only 1 to 16384.
   */
  private int maxTextRows = 2048;
  private JScrollPane scrollPane;
// This is the minimum position that the caret is allowed to be in.
  private int     m_iMinCaretPos;
// The last caret position at or after m_iMinCaretPos.
  private int     lastValidCaret = 0;
  /**
   * Set for about 100 ms after an Enter press, so a repeated Enter within that time is consumed in
   * keyPressed.
   */
  private boolean keywait = false;
  /**
   * Set by keyPressed on an accepted Enter and cleared by keyTyped after the command runs, so a
   * typed newline executes only after a matching press.
   */
  private boolean return_waiting = false;
  /**
   * Printer built lazily from the text; key events, commands and clear reset it to null so the
   * next print reflects the current contents.
   */
  private TextPrinter m_print;
  /**
   * Command text handed to processCommand; emptied after each send.
   */
  private String m_strCmd;
  /**
   * The pasted tail after the last newline, which is prefixed to the typed text at the next Enter.
   */
  private String m_lastUnexecutedCmd = ""; // for cut/append
  /**
   * Each non-blank, trimmed line sent through processCommand, oldest first.
   */
  Vector historyVector = new Vector(10, 10);
  /**
   * -1 before any command; processCommand sets it to the history size, one past the newest entry,
   * and the arrow keys move it from there.
   */
  int historyIndex = -1;

  public CommandsWindow(SplusGui parent) {
    super ("Commands Window",true,true,true,true);
    m_strCmd = "";
    // An unset splus.shome property leaves the icon path starting at "/java/res".
    setFrameIcon(new ImageIcon(System.getProperty("splus.shome","") + "/java/res/comwin.gif"));

//
//  Create the text area.
//
    textArea = new SpecialPasteTextArea();
    textArea.setFont(new Font("Monospaced",Font.PLAIN,12));
    this.parentFrame = parent;
    // The boundary starts at the end of whatever text the new area holds.
    synchronized (pasteLock) {
      m_iMinCaretPos = textArea.getText().length();
      try {
        textArea.setCaretPosition(m_iMinCaretPos);
      } catch (IllegalArgumentException ex) {
        ex.printStackTrace();
      }
    }

    textArea.addCaretListener(this);

// Collapse the selection to the last valid caret when the parent window is deactivated.
    WindowAdapter wal = new WindowAdapter() {
      public void windowDeactivated( WindowEvent we ) {
        textArea.select(lastValidCaret, lastValidCaret);
      }
    };
    this.parentFrame.addWindowListener(wal);
//
//  Now add a keylistener to the textArea.
//
    textArea.addKeyListener( new KeyListener() {
      public void keyTyped( KeyEvent ev ) {
        synchronized(textArea) {
          m_print = null;
          // Runs the command only if keyPressed accepted this Enter; clearing the flag keeps a
          // later stray newline from running it again.
          if ((ev.getKeyChar() == '\n' || ev.getKeyChar() == '\r') && return_waiting) {
            handleCarriageReturn();
            return_waiting = false;

          }
        }
      }
      public void keyPressed( KeyEvent ev) {
        // While keywait is set, an Enter press is consumed before any caret handling, so a rapid
        // repeat cannot set return_waiting again.
        if (keywait) {
          if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\r') {
            ev.consume();
            return;
          }
        }
        else {
          if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\r') {
            keywait = true;
            // Clears keywait after 100 ms; an exception from the sleep is ignored and the flag is
            // cleared anyway.
            new Thread(new Runnable() {
              public void run() {
                try {
                  Thread.sleep(100);
                }
                catch (Exception e){};
                keywait = false;
              }
            }).start();
            return_waiting = true;
          }
        }
        synchronized(pasteLock) {
          int cur_all_len = 0;
          boolean insert_bias = false;
          cur_all_len = textArea.getText().length();
          // Text shorter than m_iMinCaretPos means it was cleared or trimmed under the prompt.
          // After clear() the length is 0, so the else branch below rebuilds the prompt.
          if (cur_all_len < m_iMinCaretPos) {        
          // The text is shorter than the prompt position: re-insert the prompt.
            if (cur_all_len > 0) {
              // Example: text "abc" with the boundary at 10 becomes "ab> c" (length 5), the
              // boundary becomes 4 and the caret goes to 5, the end.
              textArea.insert("> ", cur_all_len - 1);   // this throws off caret pos
              insert_bias = true;
              // next text add with have 1 char more than prior caret pos.
              m_iMinCaretPos = textArea.getText().length() - 1;
            }
            else {
              // With empty text the prompt is the whole text, so the boundary sits right after it
              // at 2.
              textArea.insert("> ", 0);
              m_iMinCaretPos = textArea.getText().length();
            }
          // Position at EOL
            try {
              textArea.setCaretPosition(m_iMinCaretPos + (insert_bias?1:0));
            } catch (IllegalArgumentException ex) {
              ex.printStackTrace();
            }
          }
        // if the caret pos is less than minimum allowed & its not
        //  pg_up, pg_dwn, end, home, control or cntrl-c, then reset pos to m_iMinCaretPos.
          if (textArea.getCaretPosition() < m_iMinCaretPos && ev.getKeyCode()!=KeyEvent.VK_PAGE_UP
                    && ev.getKeyCode()!=KeyEvent.VK_PAGE_DOWN
                    && ev.getKeyCode()!=KeyEvent.VK_END
                    && ev.getKeyCode()!=KeyEvent.VK_HOME
                    && ev.getKeyCode()!=KeyEvent.VK_CONTROL
                    && !(ev.getKeyCode()==KeyEvent.VK_C && ev.isControlDown())) {
            // If the boundary is past the end of the text, setCaretPosition throws and the caret
            // falls back to the end.
            try {
              textArea.setCaretPosition(m_iMinCaretPos);
            } catch (IllegalArgumentException ex) {
              textArea.setCaretPosition(textArea.getText().length());
            }
          }
          m_print = null;
          // Moving to the end first puts the line break that Enter produces after the whole
          // command rather than in its middle.
          if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\r') {
            textArea.setCaretPosition(textArea.getText().length());
          }
          // Keypad left is handled like Up, recalling history, and keypad right like Left.
          if (ev.getKeyCode() == KeyEvent.VK_KP_LEFT)
            ev.setKeyCode(KeyEvent.VK_UP);
          if (ev.getKeyCode() == KeyEvent.VK_KP_RIGHT)
            ev.setKeyCode(KeyEvent.VK_LEFT);
          switch ( ev.getKeyCode() ) {
            case KeyEvent.VK_UP :
              handleArrowUp();
                ev.consume();         //  consume : User cannot scroll
              break;
            case KeyEvent.VK_LEFT :
              if (textArea.getCaretPosition() == m_iMinCaretPos) {
                ev.consume();         //  consume : User cannot scroll past m_iMinCaretPos
              }
              break;
            case KeyEvent.VK_ESCAPE :
              handleEscape();
              break;
            case KeyEvent.VK_BACK_SPACE :
              // At or before the boundary a space is inserted first, so the default backspace
              // deletes it instead of output text; one pending pasted character is also dropped.
              if (textArea.getCaretPosition() <= m_iMinCaretPos) {
                // This is so that we don't get ">" on the wrong line to 
                // affect the code that we are pasting/appending.
                if (m_lastUnexecutedCmd.length() > 0)
                  m_lastUnexecutedCmd =
                    m_lastUnexecutedCmd.substring(0,m_lastUnexecutedCmd.length() - 1);
                textArea.insert(" ",textArea.getCaretPosition()); // cheat to stay focused
              }
              break;
            case KeyEvent.VK_DOWN  :      
              handleArrowDown();
              ev.consume();           //  consume : User cannot scroll
              break;
            case KeyEvent.VK_HOME:
                 // Plain Home jumps to the boundary, not the line start, and is consumed;
                 // Ctrl+Home keeps its default behaviour.
                 if (textArea.getCaretPosition() > m_iMinCaretPos && !ev.isControlDown()) {
                   try {
                     textArea.setCaretPosition(m_iMinCaretPos);
                   } catch (IllegalArgumentException ex) {
                     ex.printStackTrace();
                   }
                   ev.consume();
                 }
            default : break;
          }
        }
      }
      public void keyReleased( KeyEvent ev) {
      }
    });

    // The text area scrolls inside the frame, which opens at 700 by 400.
    scrollPane = new JScrollPane(textArea);
    getContentPane().add(scrollPane);
    
    setSize(700,400);
  }

  /**
   * Takes everything after the boundary, trims it and adds one newline, then prefixes the pending
   * pasted tail. Example: with pasted tail "f(" and typed "1)", the command sent is "f(1)\n".
   * append("") moves the boundary to the end, so the executed text becomes read-only.
   */
  private void handleCarriageReturn() {
    
    String strTmp = (textArea.getText().substring(m_iMinCaretPos)).trim();
    strTmp += "\n";
    m_strCmd += m_lastUnexecutedCmd + strTmp;
    append("");

//  YES, it really executes the command on every carriage return.
    
    processCommand(m_strCmd,false);
    m_strCmd = "";
    m_lastUnexecutedCmd = "";
  }

  private void handleEscape() {
    
    // Escape is passed on to the parent as an interrupt and is not consumed.
    this.parentFrame.interruptSplus();
    
  }

  /**
   * From -1 Up jumps to the newest entry, at 0 it stays put, otherwise it steps back one. Example:
   * three entries and index 3 after a command, Up shows entry 2.
   */
  private void handleArrowUp() {
    
    switch(historyIndex) {
      case -1:
        if ( historyVector.size() != 0 ) {
          handleRollback( historyVector.size()-1 );
          m_lastUnexecutedCmd = ""; 
        }  
        break;
      case 0:
        break;
      default:
        handleRollback( historyIndex-1 );
        m_lastUnexecutedCmd = "";
        break;
    }
  }

  /**
   * Down steps forward while the index is below the history size. Example: index 2 of 3 moves to
   * 3, and handleRollback shows an empty line.
   */
  private void handleArrowDown() {
    
    switch(historyIndex) {
      case -1:
        break;
      default:
        if ( historyIndex != historyVector.size() ) {
          handleRollback( historyIndex+1 );
          m_lastUnexecutedCmd = "";
        }  
        break;
    }    
  }

  /**
   * Replaces everything after the boundary with the chosen entry, or with nothing when i is past
   * the newest entry, then puts the caret at the end.
   */
  private void handleRollback( int i ) {
    
    historyIndex = i;
    String tmp = "";
    if ( i >= historyVector.size() )
      tmp = "";
    else
      tmp = (String) historyVector.elementAt(historyIndex);
    synchronized(pasteLock) {
      textArea.replaceRange( tmp, m_iMinCaretPos, textArea.getText().length() );
      textArea.setCaretPosition( textArea.getText().length() );
    }
  }

  /**
   * Synchronized on both the instance and pasteLock, so it can be called from threads other than
   * the key handlers.
   */
  public synchronized void append( String msg) {

    synchronized(pasteLock) {
 
      textArea.append(msg);
  //
  //  Now we trim the number of rows in the window.  
  //
      int numRow = textArea.getLineCount() - maxTextRows - 1;
      if (numRow > 0) {
        int end = 0;
        try {
          end = textArea.getLineEndOffset(numRow);
          textArea.replaceRange("" ,0, end);
        } catch (Exception ex) {
          System.out.println(ex);
        }
      }
//  The above append does not set the caret position to the end, so we do:
      m_iMinCaretPos = textArea.getText().length();
      try {
        textArea.setCaretPosition(m_iMinCaretPos);
      } catch (IllegalArgumentException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Echoing writes "\n> " plus the command as output. The whole string is sent at once, and only
   * then split for history.
   */
  public void processCommand(String command, boolean echo) {

    m_print = null;
    if (echo) {
      append("\n> " + command);
    }
  //  Now send the command to SPlus      
    parentFrame.evaluateCommand(command);
// Split the commands into lines and store in the vector
    int curr=0, prev=0;
    String tmp;
    // Only segments that end in a newline are stored. Example: "a\n\n b\nc" stores "a" and "b" but
    // not "c".
    while ( -1 != (prev = command.indexOf('\n',curr)) ) {
      tmp = command.substring(curr,prev);
      tmp = tmp.trim();
      curr=prev+1;
      if ( tmp.length()  >0 )
        historyVector.addElement( tmp );
    }
    historyIndex = historyVector.size();
  }

  /**
   * getNumberOfPages and print share one TextPrinter, built from the current text and font on
   * first use and reused until m_print is reset.
   */
  public int getNumberOfPages() {
  
    if (m_print == null) {
      m_print = new TextPrinter(textArea.getText(),textArea.getFont());
    }
    return m_print.getNumberOfPages();
  }

  public int print(Graphics g, PageFormat pf, int page) {
    
    if (m_print == null) {
      m_print = new TextPrinter(textArea.getText(),textArea.getFont());
    }
    return m_print.print(g,pf,page);
  }
  
  /**
   * Records only positions at or after the boundary, so the window-deactivate handler always
   * collapses the selection into the editable region.
   */
  public void caretUpdate(CaretEvent ce) {

    synchronized(pasteLock) {
      if (textArea.getCaretPosition() >= m_iMinCaretPos )
        lastValidCaret = textArea.getCaretPosition();
    }
  }

  /**
   * Example: "a\nb\nc" appends "a\nb\n" and the first handleCarriageReturn sends that as one
   * command. Because first and last newline differ, a second call follows; it finds only the new
   * end and sends a bare newline. "c" then becomes the pending tail.
   */
  private void xPaste(String strTheText) {

    String strPaste = "";
    int firstCR = strTheText.indexOf('\n');
    int lastCR = strTheText.lastIndexOf('\n');
  //  
  // Append the text up to and including the last CR (or all of it if there is none)
  //
    strPaste += strTheText.substring(0,(lastCR != -1 ? lastCR + 1 : strTheText.length()));

    synchronized(pasteLock) {
      textArea.append(strPaste);
      textArea.setCaretPosition(textArea.getText().length());
    }
    if (firstCR != -1) {
    // There was at least 1 CR in your text.
      handleCarriageReturn();
      // if the only lastCR = firstCR, don't double handle the carriage return.
      if ( (lastCR != -1) && (lastCR != firstCR) )
        handleCarriageReturn();
    }
    if (lastCR != -1) {
    // extract the text from after lastCR
      synchronized(pasteLock) {
        m_lastUnexecutedCmd = strTheText.substring(lastCR + 1);
        textArea.append(m_lastUnexecutedCmd);
        // The tail is sent from m_lastUnexecutedCmd, so it goes before the input as the prompt
        // does; else Enter would send it twice.
        m_iMinCaretPos = textArea.getText().length();
        textArea.setCaretPosition(textArea.getText().length());
      }
    }
  }
  
  /**
   * importData takes the string flavor, keeps characters only up to the first one
   * Character.isIdentifierIgnorable accepts, and pastes that through xPaste. Any exception prints
   * a message and returns false.
   */
  public class SpecialPasteTransferHandler extends TransferHandler {

    public boolean importData(JComponent comp, Transferable t) {

       boolean result = false;
       DataFlavor flavor;

       flavor = myGetPropertyDataFlavor(String.class, t.getTransferDataFlavors());
       if (flavor != null) {
         try {
           Object payload = t.getTransferData(flavor);
           String strPaste = payload.toString();
           int iValidLen = strPaste.length();
           StringBuffer sbBuffer = new StringBuffer(iValidLen);
           for (int iLoop = 0; iLoop < iValidLen; ++iLoop) {
             char cTest = strPaste.charAt(iLoop);
             if (Character.isIdentifierIgnorable(cTest)) {
               break;
             }
             sbBuffer.append(cTest);

           }
           xPaste(sbBuffer.toString());
           result = true;
         } catch (Exception e) {
           System.err.println("Invocation failed");
         }
       } else {
         result=false;
       }
       return result;
    }

    /**
     * Returns the offered flavor equal to DataFlavor.stringFlavor, or null when none matches or
     * the array is null.
     */
    private DataFlavor myGetPropertyDataFlavor(Class c, DataFlavor[] flavors) {

       if (flavors != null) {
         for (int i = 0; i < flavors.length; i++) {
           if (flavors[i].equals(DataFlavor.stringFlavor)) {
             return flavors[i];
           }
         }
       }
       return null;
     }

   /**
    * Copies the selected text, does nothing when the selection is empty, and for a MOVE (cut)
    * removes the selection afterwards. A BadLocationException is ignored.
    */
   public void exportToClipboard(JComponent comp, Clipboard clip, int action) {

     Clipboard systemClip = comp.getToolkit().getSystemClipboard();
     Clipboard systemSel  = comp.getToolkit().getSystemSelection();
    
	   if (comp instanceof JTextComponent) {
		   JTextComponent text = (JTextComponent) comp;
		   int p0 = text.getSelectionStart();
	     int p1 = text.getSelectionEnd();
	     if (p0 != p1) {
		     try {
			     Document doc = text.getDocument();
	         String srcData = doc.getText(p0, p1 - p0);
	         StringSelection contents =new StringSelection(srcData);
//  A foreign clipboard gets the text directly; otherwise both the system
//    clipboard and the system selection (where available) get it.
	         if (clip != systemClip && clip != systemSel) {
		         clip.setContents(contents, null);
	             } else {
                  if (systemClip!= null) {
                    systemClip.setContents(contents, null);
                  }
                  if (systemSel != null) {
                    systemSel.setContents(contents, null);
                  }
                  
               }
//  This is the behaviour for cut.
               if (action == MOVE) {
		     doc.remove(p0, p1 - p0);
               }
	     } catch (BadLocationException ignore) {
	     }
	   }
	 }
   }
 }
 
 /**
  * Swing's cut, copy and paste actions look the handler up through getTransferHandler, so they all
  * pass through the single SpecialPasteTransferHandler created on first use.
  */
 public class SpecialPasteTextArea extends JTextArea {
   
   private TransferHandler myTH = null;

   public TransferHandler getTransferHandler() {
     if (myTH==null) {
       myTH = new SpecialPasteTransferHandler();
     }
     return myTH;
   }
 }

  /**
   * The chooser browses the server file system, and the chosen path is converted before the
   * confirmation and write. Bytes use the platform default encoding, and a failure shows a warning
   * dialog. On approval the chooser's directory is returned even if confirmation was declined;
   * otherwise the given file is returned.
   */
  public File saveAs( Frame f, File file ) {

    JFileChooser fc = new JFileChooser(file,SplusSystem.getServerFileHandler().getServerFileSystemView());
    fc.setDialogType(JFileChooser.SAVE_DIALOG);
    int returnVal = fc.showSaveDialog(f);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File chosenFile = fc.getSelectedFile();
      String path = ServerFile.convertServerFilePath(chosenFile.getAbsolutePath());
      if (FileUtilities.confirmSaveAs(parentFrame,path)) {
        try {
          FileOutputStream out = SplusSystem.getServerFileHandler().getServerFileOutputStream(path);
          try {
            out.write(textArea.getText().getBytes());
          } finally {
            out.close();
          }
        } catch (Exception fileException) {
          JOptionPane.showMessageDialog(parentFrame,"Problem saving file:\n" +
                                       fileException.getMessage(),
                                       "File Save Error",
                                       JOptionPane.WARNING_MESSAGE);
        }
      }
      return fc.getCurrentDirectory();
    }
    return file;
  }

  public void save() {
  }
  
  public  int getMaxTextRows() {
    return maxTextRows;
  }

  /**
   * A new limit takes effect at the next append; a value outside 1 to 16384 is reported and the
   * old limit kept.
   */
  public void setMaxTextRows( int rows ) {

    if ( rows > 0 && rows < 16385) {  
      maxTextRows = rows;
    } else {
      System.out.println("Warning: Bad maxTextRow value (" + rows + ") ignored");
    }
  }
  
  public void setSelected(boolean select) {

// Any exception from selecting the frame is ignored.
  	try {
    	super.setSelected(select);
  	} catch (Exception ex) {
  	}
  	// Only selecting, not deselecting, requests keyboard focus.
  	if (select) {
      requestFocus();
    }
  }

  /**
   * History and the pending pasted tail are kept; only the display and the cached printout are
   * reset.
   */
  public void clear() {

    m_print = null;  // so print will be updated
    textArea.setText( null );
  }

  /**
   * Writes the whole text to the named server file in the platform default encoding. Unlike
   * saveAs, errors propagate to the caller, and the stream is closed in either case.
   */
  public void save(String serverFileName)
      throws FileNotFoundException, IOException {
    FileOutputStream out = SplusSystem.getServerFileHandler().getServerFileOutputStream(serverFileName);
    try {
      out.write(textArea.getText().getBytes());
    } finally {
      out.close();
    }
  }
}
