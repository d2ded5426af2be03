/*
 * Lets the user list the jobs on a remote server, view one job's input and output, and transfer
 * its result files, optionally also assigning the job's result to a named S-PLUS object through
 * the local connection. The Update button, or Enter in the password field, calls updateJobList,
 * which queries the server with the entered location, user name and password and stores the rows
 * in m_data. The virtual table then fills each visible row on demand from that array by index.
 * Clicking a column header sorts m_data in place and clears the table so the rows are refetched in
 * the new order. The inherited open sequence builds the contents and buttons before it attaches
 * the state listener, and updateDialogState then recomputes which controls are enabled after each
 * edit or selection.
 */
package com.dorvilix.splus.eclipse.server.util.dialogs;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.server.util.RemoteResults;
import com.dorvilix.splus.eclipse.server.util.RemoteUtils;
import com.dorvilix.splus.eclipse.server.util.SplusDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for monitoring the original jobs submitted by the user.  
 *
 */
public class MonitorJobsDialog extends SplusDialog {

    /**
     * Resolved once, when the class is initialized, so every instance shares the same title text.
     */
    private static String MONITOR_JOB_DIALOG_TITLE 
        = UiProperties.getString("MonitorJobsDialog.DialogTitle");

    /**
     * Server location; its text, together with m_userName and m_password, is passed to every
     * server query this dialog makes.
     */
    private Combo m_ip = null;
    private Text m_userName = null;
    private Text m_password = null;
    private Text m_saveAsName = null;
    private Button m_update = null;
    private Button m_view = null;
    private Button m_saveAs = null;
    private Button m_transfer = null;
    private Button m_cancel = null;
    /**
     * Created in createTable, which must run before addDialogStateListener and hasFocus, since
     * both read it.
     */
    private Table m_jobs = null;
    private TableColumn m_jobIdColumn;
    private TableColumn m_dateColumn;
    private TableColumn m_statusColumn;
    
    /**
     * Job rows from the last successful update, in the current sort order; null until the first
     * update, which is why the SetData and sort listeners check for it. Table row i shows
     * m_data[i].
     */
    private RemoteResults[] m_data = null;

    /**
     * Requires one library, named by a resource string; initializeLibraryList in the base class
     * loads it before the dialog opens, and if loading reports an error the shell is disposed
     * instead of opened.
     */
    public MonitorJobsDialog(Shell shell) {
        super(
            shell,
            MONITOR_JOB_DIALOG_TITLE,
            new String[] {
                    UiProperties.getString(
                            "MonitorJobsDialog.SplusServerLibraryName"),
            });
    }

    /**
     * Used by the base event loop: after each idle sleep, if none of these controls holds focus,
     * the shell takes focus back.
     */
    protected boolean hasFocus() {
        return m_ip.isFocusControl()
            || m_userName.isFocusControl()
            || m_password.isFocusControl()
            || m_saveAsName.isFocusControl()            
            || m_update.isFocusControl()
            || m_saveAs.isFocusControl()
            || m_transfer.isFocusControl()            
            || m_cancel.isFocusControl()
            || m_jobs.isFocusControl()
            || m_view.isFocusControl(); 
    }

    private void setData(final RemoteResults[] data) {
        m_data = data;
    }
    
    private RemoteResults[] getData() {
        return m_data;
    }
    
    private void createTable(final Composite composite) {
        
        // With SWT.VIRTUAL the table requests each row's text through SWT.SetData only when the
        // row is shown, so the item count alone decides how many rows exist.
        m_jobs = 
            new Table(
                    composite, 
                    SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER
                        | SWT.VIRTUAL);
        m_jobs.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL 
                | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.VERTICAL_ALIGN_FILL));
        m_jobs.setHeaderVisible(true);
        m_jobs.setLinesVisible(true);
        
        // Setup the columns.
        m_jobIdColumn = new TableColumn(m_jobs, SWT.NONE);
        m_jobIdColumn.setText(UiProperties.getString(
                "MonitorJobsDialog.JobId_ColumnName"));

        m_dateColumn = new TableColumn(m_jobs, SWT.NONE);
        m_dateColumn.setText(UiProperties.getString(
                "MonitorJobsDialog.Date_ColumnName"));

        m_statusColumn = new TableColumn(m_jobs, SWT.NONE);
        m_statusColumn.setText(UiProperties.getString(
                "MonitorJobsDialog.Status_ColumnName"));
        
        TableLayout layout = new TableLayout();
        // Weights 2:5:3 give the id, date and status columns roughly 20%, 50% and 30% of the
        // width, never below 65, 225 and 75 pixels.
        layout.addColumnData(new ColumnWeightData(2, 65, true));
        layout.addColumnData(new ColumnWeightData(5, 225, true));
        layout.addColumnData(new ColumnWeightData(3, 75, true));
        m_jobs.setLayout(layout);

        m_jobs.addListener(SWT.SetData, new Listener() {
            
            // The item's index in the table picks the row from m_data, so the array order must
            // match the table order; the sort listener keeps them in step by clearing every item
            // after reordering. The RemoteResults object is attached to the item so
            // getSelectedResultSubset can read it back.
            public void handleEvent(Event event) {
                RemoteResults[] resultArray = getData();
                if (resultArray != null) {
                    TableItem item = (TableItem) event.item;
                    RemoteResults results 
                        = resultArray[m_jobs.indexOf(item)];
                    item.setText(
                            new String[]{results.jobId,
                            results.created,
                            results.status});
                    item.setData(results);
                }
            }
            
        });

        // Shared by all three column headers. Clicking the current sort column flips the
        // direction; clicking another column switches the sort to it and starts ascending.
        Listener sortListener = new Listener() {

            public void handleEvent(Event event) {
               TableColumn sortColumn = m_jobs.getSortColumn();
               final TableColumn currentColumn = (TableColumn)event.widget;
               int direction = m_jobs.getSortDirection();
               if (sortColumn == currentColumn) {
                  direction = 
                      direction == SWT.UP 
                          ? SWT.DOWN 
                          : SWT.UP;
               } else {
                   m_jobs.setSortColumn(currentColumn);
                   direction = SWT.UP;
               }
               // Copied to a final local because direction is reassigned and the anonymous
               // comparator can only capture a final variable.
               final int finalDirection = direction;
               
               RemoteResults[] resultArray = getData();
               // Nothing to sort until the job list has been loaded.
               if (resultArray != null) {
               // Sorts the very array held in m_data, so the stored rows are reordered in place.
               Arrays.sort(
                   resultArray,
                   new Comparator<RemoteResults>() {

                    public int compare(
                            RemoteResults arg0, 
                            RemoteResults arg1) {
                        int comparison = 0;
                        
                        if (currentColumn == m_jobIdColumn) {
                            try {
                                // Numeric ids compare as numbers, so "9" sorts before "10". Ids
                                // that do not parse sort after all numeric ids and compare among
                                // themselves in string order.
                                double comparisonVal = 
                                    Double.parseDouble(arg0.jobId)
                                    - Double.parseDouble(arg1.jobId);
                                // Only the sign of the difference is kept; ids "9" and "10" give
                                // -1.0 and therefore -1.
                                if (comparisonVal == 0) {
                                    comparison = 0;
                                } else if (comparisonVal < 0) {
                                    comparison = -1;
                                } else {
                                    comparison = 1;
                                }
                            } catch (NumberFormatException e) {
                                // Reached when either id fails to parse; "12" against "abc" gives
                                // -1, so in ascending order the numeric id comes first.
                                boolean numeric0 = isNumericId(arg0.jobId);
                                boolean numeric1 = isNumericId(arg1.jobId);
                                if (numeric0 != numeric1) {
                                    comparison = numeric0 ? -1 : 1;
                                } else {
                                    comparison = arg0.jobId.compareTo(arg1.jobId);
                                }
                            }
                        } else if (currentColumn == m_statusColumn) {
                            comparison = arg0.status.compareTo(arg1.status);
                        } else if (currentColumn == m_dateColumn) {
                            // Dates are parsed with the pattern from resources so they compare
                            // chronologically; if either date fails to parse, the raw strings are
                            // compared instead.
                            try {
                                SimpleDateFormat format 
                                    = new SimpleDateFormat(
                                        UiProperties.getString(
                                            "MonitorJobsDialog.SplusDateFormat"));
                                comparison = 
                                    format.parse(arg0.created).compareTo(
                                        format.parse(arg1.created));
                            } catch (ParseException e) {
                                comparison = arg0.created.compareTo(arg1.created);
                            }
                        }
                        
                        // The raw comparison is normalized to -1, 0 or 1 and then flipped for
                        // SWT.DOWN, so one comparator serves both directions; a comparison of 1
                        // returns 1 ascending and -1 descending.
                        if (comparison == 0) {
                            return 0;
                        }

                        if (finalDirection == SWT.UP) {
                            return comparison < 0 ? -1 : 1;
                        }
                        return comparison < 0 ? 1 : -1;
                    }
                   
                });
               }

                // Stores the array back (still null if nothing was loaded). clearAll discards
                // every cached row so the SetData handler refills them in the new order, while the
                // item count stays as it was.
                setData(resultArray);

                m_jobs.setSortDirection(direction);
                m_jobs.clearAll();
            }
            
        };
        
        m_jobIdColumn.addListener(SWT.Selection, sortListener);
        m_dateColumn.addListener(SWT.Selection, sortListener);
        m_statusColumn.addListener(SWT.Selection, sortListener);
        
    }
    
    /**
     * Stacks three groups in the shell's one-column grid: a two-column form with location, user
     * name, password and the Update button; the job table with the View button; and the save-as
     * checkbox with its name field.
     */
    protected void createContents(final Shell shell) {
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setLayout(new GridLayout(2, false));

        Label ipLabel = new Label(composite, SWT.NONE);
        ipLabel.setText(UiProperties.getString("MonitorJobsDialog.ServerLocation"));
        
        m_ip = new Combo(composite, SWT.NONE);
        m_ip.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label userNameLabel = new Label(composite, SWT.NONE);
        userNameLabel.setText(
                UiProperties.getString("MonitorJobsDialog.UserName"));

        m_userName = new Text(composite, SWT.BORDER);
        m_userName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(
                UiProperties.getString("MonitorJobsDialog.Password"));

        m_password = new Text(
                composite, SWT.BORDER | SWT.PASSWORD);
        m_password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Pressing Enter in the password field runs the same refresh as the Update button.
        m_password.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent event) {
                if (event.keyCode == SWT.CR) {
                    updateJobList();
                }
            }
            
        });
        
        // This empty label fills the first grid column, so the Update button lands in the second
        // column under the input fields.
        new Label(composite, SWT.NONE);
        m_update = new Button(composite, SWT.NONE);
        m_update.setText(
                UiProperties.getString("MonitorJobsDialog.Update"));
        m_update.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        m_update.addListener(SWT.Selection, new Listener() {
        
            public void handleEvent(final Event event) {
                updateJobList();
            }
            
        });

        Composite tableComposite = new Composite(shell, SWT.NONE);
        tableComposite.setLayout(new GridLayout(1, false));
        tableComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

        createTable(tableComposite);
        
        m_view = new Button(tableComposite, SWT.NONE);
        m_view.setText(UiProperties.getString("MonitorJobsDialog.View"));
        m_view.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        m_view.addListener(SWT.Selection, new Listener() {
        
            public void handleEvent(final Event event) {
                // Re-queries the server for the selected job's full record and shows its input and
                // output in a MonitorOutputDialog; a null result ends the handler without opening
                // anything. A row must be selected, and updateDialogState disables View when none
                // is.
                String jobId = getSelectedResultSubset().jobId;
                RemoteResults results =
                    RemoteUtils.queryServer(
                        m_ip.getText(),
                        m_userName.getText(),
                        m_password.getText(),
                        jobId,
                        MonitorJobsDialog.this);
                if (results == null) {
                    return;
                }
            
                MonitorOutputDialog dialog =
                    new MonitorOutputDialog(
                        m_view.getShell(),
                        results.constructInput(),
                        results.constructOutput());
                dialog.open();
            }
            
        });
        
        Composite saveAsComposite = new Composite(shell, SWT.NONE);
        saveAsComposite.setLayout(new GridLayout(2, false));
        saveAsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        m_saveAs = new Button(saveAsComposite,  SWT.CHECK);
        m_saveAs.setText(
                UiProperties.getString("MonitorJobsDialog.SaveAs"));

        m_saveAsName = new Text(saveAsComposite, SWT.BORDER);
        m_saveAsName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    
    /**
     * OK (m_transfer) closes the shell only when doOk reports success, so a cancelled transfer or
     * a failed save leaves the dialog open; Cancel closes it in every case.
     */
    protected void createButtons(final Shell shell) {
        
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));        

        FillLayout layout = new FillLayout(SWT.HORIZONTAL);
        composite.setLayout(layout);

        // FillLayout reads these fields when it lays out, so setting them after setLayout still
        // takes effect.
        layout.marginWidth  = 2;
        layout.marginHeight = 5;
        layout.spacing      = 5;

        m_transfer = new Button(composite, SWT.NONE);
        m_transfer.setText(
                UiProperties.getString("MonitorJobsDialog.OK"));
    
        m_cancel = new Button(composite, SWT.NONE);
        m_cancel.setText(
                UiProperties.getString("MonitorJobsDialog.Cancel"));
        
        m_transfer.addListener(SWT.Selection, new Listener() {
        
            public void handleEvent(final Event event) {
                if (doOk()) {
                    shell.close();
                }
            }
            
        });
                
        m_cancel.addListener(SWT.Selection, new Listener() {
        
            public void handleEvent(final Event event) {
                shell.close();
            }
            
        });
        
    }
    
    /**
     * Runs after the library has loaded and before the shell opens; it prefills the location combo
     * and the user name through RemoteUtils, whose matching save methods doOk calls.
     */
    protected void initializeContents() {
        RemoteUtils.loadServerLocations(m_ip);
        RemoteUtils.loadUserName(m_userName);
    }

    /**
     * The base class calls this after createContents and createButtons, so every control used here
     * already exists; each edit or selection then triggers updateDialogState.
     */
    protected void addDialogStateListener(Listener listener) {
        m_ip.addListener(SWT.Modify, listener);
        m_userName.addListener(SWT.Modify, listener);
        m_password.addListener(SWT.Modify, listener);
        m_jobs.addListener(SWT.Selection, listener);
        m_saveAsName.addListener(SWT.Modify, listener);
        m_saveAs.addListener(SWT.Selection, listener);
        m_view.addListener(SWT.Selection, listener);
    }
    
    /**
     * Update needs only a non-empty server location, and View and OK need a selected row. The
     * save-as controls are enabled only for a finished job, recognized by its status equalling the
     * done text from resources.
     */
    protected void updateDialogState() {
        boolean ipFilled = m_ip.getText().length() != 0;
        boolean userNameFilled = true;
        boolean passwordFilled = true;
        
        m_update.setEnabled(
                ipFilled && userNameFilled && passwordFilled);

        boolean isSelected = m_jobs.getSelectionCount() != 0;
        m_view.setEnabled(isSelected);
        m_transfer.setEnabled(isSelected);
        
        boolean isDone = false;
        if (isSelected) {
            isDone = 
                getSelectedResultSubset().status.equals(
                        UiProperties.getString(
                                "MonitorJobsDialog.SplusStatus_Done"));
        }

        boolean saveAsChecked = m_saveAs.getSelection();
        
        m_saveAsName.setEnabled(isDone && saveAsChecked);
        
        boolean fileNameOk =
            !saveAsChecked || (saveAsChecked && m_saveAsName.getText().length() != 0); 
        
        m_saveAs.setEnabled(isDone && fileNameOk);
    }
    
    /**
     * Queries the job list with the current credentials and copies it into a new array in server
     * order. If any row carries a non-empty error, that message is shown and the method returns
     * before setData, so the previous rows and item count stay. A SplusBadDataException is also
     * reported in an error dialog and leaves the table unchanged.
     */
    private void updateJobList() {
        try {
            List list = 
                RemoteUtils.queryServer(
                    m_ip.getText(), 
                    m_userName.getText(),
                    m_password.getText(),
                    this);
            int index = 0;
            
            RemoteResults[] resultArray =  new RemoteResults[list.size()];
            RemoteResults results;
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                results = (RemoteResults) i.next();
                if (results.error != null && results.error.length() != 0) {
                    MessageDialog.openError(
                            m_ip.getShell(),
                            UiProperties.getString("MonitorJobsDialog.SplusError"), 
                            results.error);
                    return;
                }
                resultArray[index++] = results;
            }
            
            setData(resultArray);
            
            m_jobs.clearAll();
            // clearAll runs before setItemCount to drop cached text, so rows that survive a change
            // in count are refilled from the new array.
            m_jobs.setItemCount(resultArray.length);
        } catch (SplusBadDataException e) {
            MessageDialog.openError(
                    m_ip.getShell(),
                    UiProperties.getString("MonitorJobsDialog.SplusError"), 
                    e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same parse as the id comparison, so both agree on which ids are numeric: "42" and
     * "1e3" are numeric, "job7" is not.
     */
    private static boolean isNumericId(String jobId) {
        try {
            Double.parseDouble(jobId);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Reads the RemoteResults attached by the SetData handler. A row must be selected, because
     * getSelectionIndex returns -1 otherwise and getItem(-1) throws.
     */
    private RemoteResults getSelectedResultSubset() {
        return (RemoteResults) m_jobs.getItem(m_jobs.getSelectionIndex()).getData();
    }
    
    /**
     * Table rows hold only a summary. This queries the server again by job id for the full record,
     * which supplies the results directory, the output and the SPXML; doOk treats a null return as
     * failure.
     */
    private RemoteResults getFullSelectedResult() {
        RemoteResults results = getSelectedResultSubset();
        return 
            RemoteUtils.queryServer(
                    m_ip.getText(), 
                    m_userName.getText(),
                    m_password.getText(),
                    results.jobId,
                    this);
        
    }
    
    /**
     * Saves the location and user name first, whatever the outcome. It then fetches the full job
     * record and opens TransferFilesDialog on its results directory, failing if the record is null
     * or the transfer dialog is cancelled. After a successful transfer it runs doSaveAs when the
     * checkbox is ticked and sends the job output to the workbench; a failed save still sends the
     * output but returns false, so the dialog stays open.
     */
    private boolean doOk() {
        RemoteUtils.saveServerLocations(m_ip);
        RemoteUtils.saveUserName(m_userName);
        
        String ip = m_ip.getText();
        String userName = m_userName.getText();
        String password = m_password.getText();

        boolean success = true;
        RemoteResults results = getFullSelectedResult();
        
        if (results != null) {
            String resultsDir = getFullSelectedResult().resultsDir;
        
            TransferFilesDialog dialog =
                new TransferFilesDialog(
                    m_transfer.getShell(),
                    ip,
                    userName,
                    password,
                    resultsDir);
        
            dialog.open();
            if (dialog.getCancel()) {
                success = false;
            }
        } else {
            success = false;
        }
        
        if (success) {
            if (m_saveAs.getSelection() && !doSaveAs()) {
                success = false;
            }
        
            // Send output to workbench.
            RemoteUtils.sendOutputToWorkbench(
                    results.constructOutput());
        }
        
        return success;
    }
    
    /**
     * Builds one braced S-PLUS block and runs it on the local connection. For a name fit the block
     * reads "{", a line from resources, then "fit <- " followed by the call text, the SPXML
     * escaped by the connection and the suffix, then "}". It returns false only when the query
     * reports an error; a warning is shown but still counts as success, and without a
     * DefaultConnection nothing runs and it returns true.
     */
    private boolean doSaveAs() {
        NoConnection connection = SplusEditorPlugin.getDefault().getConnection();
        if (connection instanceof DefaultConnection) {
            DefaultConnection dataConnection 
                = (DefaultConnection) connection;

            RemoteResults results = getFullSelectedResult();
            
            StringBuffer buffer = new StringBuffer();
            buffer.append("{\n");
            buffer.append(
                UiProperties.getString(
                "MonitorJobsDialog.SplusFunction_Library_SPXML"));
            buffer.append("\n");
            buffer.append(m_saveAsName.getText());
            buffer.append(" <- ");

            buffer.append(
                    UiProperties.getString(
                    "MonitorJobsDialog.SplusFunction_ParseXmlString_Call"));
            buffer.append(
                    dataConnection.escapeSpecialCharacters(
                            results.resultSpxml));
            buffer.append(
                    UiProperties.getString(
                    "MonitorJobsDialog.SplusFunction_ParseXmlString_Suffix"));
            buffer.append("\n}");

            
            SplusDataResult result = 
                dataConnection.processDataQuery(
                    buffer.toString());

            if (handleSplusDataResultIssues(result, 
                    UiProperties.getString(
                    "MonitorJobsDialog.SaveAs"))) {
                // There was an error.
                return false;
            }
        }
        return true;
    }

    /**
     * Through the base doVoidOpen this builds the view, loads the required library, and only then
     * prefills the fields and runs the modal loop until the shell is disposed.
     */
    public void open() {
        doVoidOpen();
    }

}
