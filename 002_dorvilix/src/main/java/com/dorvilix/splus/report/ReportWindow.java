package com.dorvilix.splus.report;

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
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** ReportWindow.java contains 
 *  The ReportWindow interface.
 */
public class ReportWindow extends JInternalFrame implements SplusPrintable,
							    SaveAsable, 
							    CaretListener
{ 
  JTextArea textArea; 
  private int maxTextRows = 2048;  /* default value */
  JScrollPane scrollPane;  

  public ReportWindow(SplusGui g) {
    super("Report Window", true, true, true, true);
    setFrameIcon(new ImageIcon(System.getProperty("splus.shome", "") +
			"/java/res/reptwin.gif"));
  
    textArea = new JTextArea();
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    scrollPane = new JScrollPane(textArea);
    getContentPane().add(scrollPane); 
    setSize(700, 400);  
    textArea.addCaretListener(this);
  }
 
  public void append(String s) {
    /* The <textArea> already knows how to
     * append thes string.
     */
    m_print = null;  // so print will be updated
 
    textArea.append(s);
    // Now do some deleting for maxTextRows, if necessary.
    int lineCnt = textArea.getLineCount() - maxTextRows - 1;

    // Keeps only the newest maxTextRows lines. With 2048 rows and 2051 lines, lineCnt is 2, so
    // lines 0 to 2 are removed, their newlines included, leaving 2048 lines.
    if (lineCnt > 0) {
        try {
  	       // The end offset of line lineCnt takes in its newline, so lineCnt + 1 whole lines go.
  	       textArea.replaceRange("", 0, textArea.getLineEndOffset(lineCnt));
        } catch (Exception e) {
          System.out.println( e);
        }
    }
  }
  
  /**
   * This method should open a dialog accepting a filename, and then save
   * the text to the appropriate target.  It should return the new location
   * of currentDirectoryName, the current directory in use, which may
   * have changed.
   */
  public File saveAs(Frame f, File currentDirectoryName) {    
    
    JFileChooser fd = new JFileChooser(currentDirectoryName,
				       SplusSystem.getServerFileHandler().getServerFileSystemView());
    fd.setDialogType(JFileChooser.SAVE_DIALOG);

    if (fd.showSaveDialog(f) == JFileChooser.APPROVE_OPTION) {
      String fn = ServerFile.convertServerFilePath(fd.getSelectedFile().getAbsolutePath());
      
      if (FileUtilities.confirmSaveAs(f, fn)) {
        try {
          FileOutputStream fos = SplusSystem.getServerFileHandler().getServerFileOutputStream(fn);
          try {
            // getBytes() encodes with the platform default charset.
            fos.write(textArea.getText().getBytes());
          } finally {
            fos.close();
          }
        } catch (Exception e) {
	  JOptionPane.showMessageDialog(f,
	    "Problem saving file:\n" + e.getMessage(),
	    "File Save Error",
	    JOptionPane.WARNING_MESSAGE); 
        }
      }
    // The chooser's directory is returned whenever the dialog was approved, even if overwriting
    // was declined or the write failed.
    return fd.getCurrentDirectory(); 
    }	   
  return currentDirectoryName;
  }
  
  /* Does nothing.
   */
  public void save() {
  }
  
  private TextPrinter m_print = null;
  
  public int getNumberOfPages() {
    // The printer is built lazily from the current text and font, and append discards it so that
    // new text is paginated again.
    if (m_print == null) {
      m_print = new TextPrinter(textArea.getText(), textArea.getFont());
    }
    return m_print.getNumberOfPages();
  }
/**
 * Print the <code>Printable</code> interface.
 * <p>
 * The <code>print</code> method is called repeatedly with increasing pageIndex
 * starting from 0 until print returns NO_SUCH_PAGE.  Presumably, as long as
 * NO_SUCH_PAGE has not been returned, the print method must call 
 * <code>TextPrinter.print()</code> to print a page on each iteration.
 */
public int print( Graphics g, PageFormat pf, int pageIndex) {
    if (m_print == null) {
      m_print = new TextPrinter(textArea.getText(), textArea.getFont());
    }
    return m_print.print(g, pf, pageIndex);
}  
  
  public void caretUpdate(CaretEvent e) { /* no code */ }
  
  public int getMaxTextRows() {
  /* public convenience method */
  return maxTextRows ;
  }
  
  public void setMaxTextRows(int inrows) {
  /* Another convenience method, to 
   * allow changing the size.
   * Values outside 1..16384 are ignored
   * with a warning.
   */
    if (0 < inrows && 16385 > inrows) {
        // A new limit takes effect at the next append. Text already shown is not trimmed here.
        maxTextRows = inrows;
    } else {      
        System.out.println("Warning: Bad maxTextRow value (" +
          inrows + ") ignored in report window" );
    }	
  }
  
  public void setSelected(boolean state) {
      // A vetoed selection change is ignored, yet focus is still requested when state is true.
      try {
          super.setSelected(state);
      } catch ( 
	           Exception e) 
	  { /* no code */ }
	  if (state) {
	      /**
	       * Request focus when selected
	       */
          requestFocus() ;
	  }
  }



  /** Clear all contents in the ReportWindow */
  public void clear() {
    m_print = null;  // so print will be updated
    textArea.setText(null);
  }


  /** Save contents to a file */
  public void save(String fileName) throws FileNotFoundException, IOException {
    FileOutputStream fos = 
      SplusSystem.getServerFileHandler().getServerFileOutputStream(fileName);
    try {
      fos.write(textArea.getText().getBytes());
    } finally {
      fos.close();
    }
  }

 }  // end of obj ReportWindow
