package com.dorvilix.splus.eclipse.graph;

import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DefaultDialog extends Dialog
{
  protected Shell m_shell;
  protected String m_title;
	Shell m_parent;
  Dimension m_dim = null;
	
  public DefaultDialog(Shell shell, String title)
	{
    this(shell, title, SWT.SHELL_TRIM);
	}

  /**
   * Creates the shell at once with the style given to the SWT Dialog, so subclasses can fill it
   * before opening. The parent's icons are copied when it has any.
   */
  public DefaultDialog(Shell parent, String title, int windowStyle)
  {
    super(parent, windowStyle);
    setText(title);
    m_shell =  new Shell(parent, getStyle());
    
    Image defaultImage = parent.getImage();
    if (defaultImage != null)
      m_shell.setImage(defaultImage);
    
    Image[] defaultImages = getImages(parent);
    if (defaultImages != null && defaultImages.length != 0)
      m_shell.setImages(defaultImages);    
    
    m_title = title;
  }

  /**
   * Use reflection to invoke the public method Shell.getImages(), if supported.
   * This keeps compatibility with SWT versions that do not provide this method.
   */
  public static Image[] getImages(Shell shell)
  {
    try
    {
      Method m = shell.getClass().getMethod("getImages");
      return (Image[]) m.invoke(shell);
    }
    catch (NoSuchMethodException e)
    {
      // The method isn't available in this SWT version, so ignore the exception.
    }
    catch (Exception e)
    {
      // Print any other exception, it shouldn't happen.
      e.printStackTrace();
    }
    // Callers must handle null. It means the method is absent or the call failed.
    return null;
  }

  public void SWT_AWT_fromPanel(JComponent comp)
	{
  	// put the component into an embedded SWT composite that fills the shell
  	m_shell.setLayout(new FillLayout());
    // SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED.
    Composite parentComp = new Composite(m_shell, SWT.EMBEDDED);
    Frame parentFrame = SWT_AWT.new_Frame(parentComp);
  
  	// Gives the AWT frame the background of a default Swing label.
  	parentFrame.setBackground(new JLabel().getBackground()); 
    parentFrame.add(comp);
    
    comp.doLayout();
    comp.getPreferredSize();
    // Layout runs first so the frame can report a preferred size. openIgnoreResults later sizes
    // the shell to it.
    m_dim = parentFrame.getPreferredSize();
	}  

  public void openIgnoreResults()
	{
    m_shell.setText(m_title);
  	if(m_dim != null)
  		m_shell.setSize(m_dim.width, m_dim.height);
    m_shell.open();
	}
  
  public void open()
  {
    openIgnoreResults();
		Display display = getParent().getDisplay();
		// Blocks the caller and runs the SWT event loop until the shell is disposed. It must be
		// called on the display's UI thread.
		while (!m_shell.isDisposed()) 
    {			
			if (!display.readAndDispatch()) display.sleep();
		}
  }
  
  public void close()
  {
  	// syncExec lets close be called from a non-UI thread, such as the AWT listener in
  	// SWTExportGraphDialog. The caller waits until the shell has closed.
  	m_shell.getDisplay().syncExec(
      new Runnable()
      {
          public void run()
          {
                m_shell.close();
          }
      });  	
  }
}
