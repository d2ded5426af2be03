/*
 * Modal dialog that lists resources by their file system path above a text pane. The pane shows
 * the selected file as converted by SplusParseTreeBuilder.toString. open builds the shell, calls
 * createContents, which creates m_list and m_text, and then initializeContents, which fills and
 * uses them. It then runs its own event loop until the shell is disposed. The Use Selection button
 * or a double click returns the chosen resource, while the S-PLUS Database button or closing the
 * window returns null. Focus listeners and the loop keep sending focus back to the list.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.graph.DefaultDialog;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SplusSourceSelectionDialog extends Dialog {
    /**
     * Kept parallel to the list items: item i shows entry i, so a selection index maps straight
     * back to its resource.
     */
    private IResource m_resourceList[];
    /**
     * Returned by open; it stays null unless a resource is chosen.
     */
    private IResource m_selection;
    
    private Button     m_ok;
    private Button     m_cancel;
    private List       m_list;
    private Text       m_text;
    
    /**
     * Creates a new source selection dialog.
     */
    public SplusSourceSelectionDialog(Shell parent, IResource resourceList[]) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        super(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        setText("Select S-PLUS Source");
        m_resourceList = resourceList;
        m_selection = null;
    }
    
    /**
     * Creates this dialog and allows the user to make a selection from the list.
     */
    protected void createContents(final Shell shell) {
    	shell.setLayout(new GridLayout(1, true));
    	
        SashForm form = new SashForm(shell, SWT.VERTICAL);
        form.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        m_list = new List(form, SWT.BORDER | SWT.SINGLE);
        m_text = new Text(form, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        
        // When the list or the text pane loses focus, focus is forced back to the list.
        m_list.addFocusListener(new FocusAdapter() {
		    public void focusLost(FocusEvent e) {
		        m_list.forceFocus();
		    } 
        });
        m_text.addFocusListener(new FocusAdapter() {
		    public void focusLost(FocusEvent e) {
		        m_list.forceFocus();
		    } 
        });

        // Create the selection and database buttons
        Composite buttons = new Composite(shell, SWT.NONE);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        buttons.setLayoutData(gridData);
        FillLayout f1 = new FillLayout(SWT.HORIZONTAL);
        buttons.setLayout(f1);
        
        // The margins are set after setLayout; FillLayout reads its fields when it lays out, so
        // they still apply.
        f1.marginWidth = 2;
        f1.marginHeight = 5;
        f1.spacing = 5;

        m_ok = new Button(buttons, SWT.NONE);
        m_ok.setText(" Use &Selection ");
        
        m_cancel = new Button(buttons, SWT.NONE);
        m_cancel.setText("S-PLUS &Database");
        
        
        m_ok.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                m_selection = m_resourceList[m_list.getSelectionIndex()];
                // Closing and disposing the shell ends the loop in open, which then returns
                // m_selection.
                shell.close();
                shell.dispose();
            }
        });
        
        m_cancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The Database button gives the same null result as closing the window.
                m_selection = null;
                shell.close();
                shell.dispose();
            }
        });
    }
    
    // Fill the list with the resource locations.
    private void initializeContents(final Shell shell) {
    	for(int i=0; i<m_resourceList.length; i++) {
    		// The items are added in array order, which the index lookups rely on.
    		m_list.add(m_resourceList[i].getLocation().toOSString());
    	}
    	m_list.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			updateText();
    		}
    	});
    	m_list.addMouseListener(new MouseAdapter() {
    		public void mouseDoubleClick(MouseEvent e) {
    			m_selection = m_resourceList[m_list.getSelectionIndex()];
                shell.close();
                shell.dispose();
    		}
    	});
    	// Selecting a row from code sends no selection event in SWT, so updateText is called
    	// directly to fill the pane.
    	m_list.setSelection(0);
    	updateText();
    }
    
    private void updateText() {
    	// Reads the file at the selected resource's location and replaces the pane's text.
    	File file=m_resourceList[m_list.getSelectionIndex()].getLocation().toFile();
		m_text.setText(SplusParseTreeBuilder.toString(file));
    }
    
    public IResource open() {
        // Create the dialog window
        Shell shell = new Shell(getParent(), getStyle());
        shell.setText(getText());
        Image defaultImage = getParent().getImage();
        if (defaultImage != null) {
            shell.setImage(defaultImage);
        }
        // If no images are returned, the shell keeps the single parent image, if there is one.
        Image [] images =  DefaultDialog.getImages(getParent());
        if (images != null) {
            shell.setImages(images);
        }
        createContents(shell);
        initializeContents(shell);
        
        shell.addFocusListener(new FocusAdapter() {
		    public void focusLost(FocusEvent e) {
		        m_list.forceFocus();
		    } 
        });

        shell.pack();
        // The fixed 400 by 450 size replaces the size that pack computed.
        shell.setSize (400, 450);
        shell.open();

        Display display = getParent().getDisplay();
        while(!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
                // Each time the loop wakes from sleep and none of the five controls has focus,
                // focus is given back to the shell.
                if (!shell.isFocusControl() && !m_list.isFocusControl() && !m_text.isFocusControl()  
                		&& !m_ok.isFocusControl() && !m_cancel.isFocusControl()) {
            		shell.setFocus();
            	}
            }
        }
        return m_selection;
    }
}
