/*
 * Shows a job's input and output text, read-only, in two panes of a vertical SashForm, closed by a
 * single OK button. The constructor only keeps the two strings; the base open sequence builds the
 * panes first and then initializeContents copies the strings in, so the Text widgets exist by that
 * point. The library list is empty, so the base library step runs no query and returns true.
 */
package com.dorvilix.splus.eclipse.server.util.dialogs;

import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.server.util.SplusDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog showing the input and output of a job.
 * 
 */
class MonitorOutputDialog extends SplusDialog {

    private static String VIEW_JOB_DIALOG_TITLE 
        = UiProperties.getString("MonitorOutputDialog.DialogTitle");
    
    private String m_inputString = null;
    private String m_outputString = null;
    private Text m_input = null;
    private Text m_output = null;

    private Button m_ok = null;
    
    public MonitorOutputDialog(
            final Shell shell, 
            final String inputString, 
            final String outputString) {
        super(shell, VIEW_JOB_DIALOG_TITLE, new String[] {});

        m_inputString = inputString;
        m_outputString = outputString;
        
    }

    /**
     * Checked by the base event loop after each idle sleep; when none of these three controls has
     * focus, the shell takes it back.
     */
    protected boolean hasFocus() {
        return m_input.isFocusControl() 
            || m_output.isFocusControl()
            || m_ok.isFocusControl();
    }
    
    protected void createButtons(final Shell shell) {        
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));        

        FillLayout layout = new FillLayout(SWT.HORIZONTAL);
        composite.setLayout(layout);

        layout.marginWidth  = 2;
        layout.marginHeight = 5;
        layout.spacing      = 5;

        m_ok = new Button(composite, SWT.NONE);
        m_ok.setText(
                UiProperties.getString("MonitorOutputDialog.OK"));

        m_ok.addListener(SWT.Selection, new Listener() {
            
            public void handleEvent(final Event event) {
                shell.close();
            }
            
        });

    }

    protected void createContents(final Shell shell) {
        
        // The sash divides the height between the input and output composites, which are created
        // in that order so the input pane sits on top; the user can drag the divider between them.
        SashForm form = new SashForm(shell, SWT.VERTICAL);
        form.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

        Composite inputComposite = new Composite(form, SWT.NONE);
        inputComposite.setLayout(new GridLayout(1, true));
        
        Composite outputComposite = new Composite(form, SWT.NONE);
        outputComposite.setLayout(new GridLayout(1, true));
        
        Label inputLabel = new Label(inputComposite, SWT.NONE);
        inputLabel.setText(
                UiProperties.getString("MonitorOutputDialog.Input"));
        m_input = new Text(inputComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        m_input.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

        Label outputLabel = new Label(outputComposite, SWT.NONE);
        outputLabel.setText(
                UiProperties.getString("MonitorOutputDialog.Output"));
        m_output = new Text(outputComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        m_output.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));
        
        // Both panes are read-only, so the job text shown here cannot be edited.
        m_output.setEditable(false);
        m_input.setEditable(false);
    }

    /**
     * Runs after createContents has created m_input and m_output, which these calls need.
     */
    protected void initializeContents() {
        m_input.setText(m_inputString);
        m_output.setText(m_outputString);
    }
    
    /**
     * Blocks in the base event loop until OK or the window's close button disposes the shell.
     */
    public void open() {
        doVoidOpen();
    }

}
