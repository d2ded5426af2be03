/*
 * Provides a preference field editor made of a label, a multi-selection list and a column with New
 * and Remove buttons. doFillIntoGrid builds the widgets. doLoad and doLoadDefault fill the list
 * from the stored string through parseString, and doStore writes the items back through
 * createList. Subclasses supply those two conversions and getNewInputObject.
 */
package com.dorvilix.splus.eclipse.preferences.util;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Like JFace's ListEditor, but several entries can be selected and removed at once. The subclass
 * says how the entries are stored and how a new one is asked for.
 */
public abstract class MultiSelectListEditor extends FieldEditor {

    /**
     * The SWT list widget (org.eclipse.swt.widgets.List) holding the entries as they will be
     * stored.
     */
    private List fList;
    private Button fRemove;

    /**
     * createControl lays out the widgets by calling doFillIntoGrid, so the list exists only after
     * this call; getShell and the load methods depend on it.
     */
    public MultiSelectListEditor(String name, String labelText, Composite parent) {
        init(name, labelText);
        createControl(parent);
    }

    protected abstract String createList(String[] items);

    protected abstract String[] parseString(String stringList);

    /** The new entry, or null when none is to be added. */
    protected abstract String getNewInputObject();

    /**
     * The label spans every column, and the list takes all but the last, which holds the buttons.
     */
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
        ((GridData) fList.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        getLabelControl(parent).setLayoutData(gd);

        fList = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = numColumns - 1;
        fList.setLayoutData(gd);
        fList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Every selection change re-evaluates Remove, so deselecting everything disables
                // it again.
                fRemove.setEnabled(fList.getSelectionCount() > 0);
            }
        });

        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("&New...");
        add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        add.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String input = getNewInputObject();
                // A null answer adds nothing; otherwise the entry is appended at the end, even if
                // it is already in the list.
                if (input != null)
                    fList.add(input);
            }
        });
        fRemove = new Button(buttons, SWT.PUSH);
        fRemove.setText("&Remove");
        fRemove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemove.setEnabled(false);
        fRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // All selected entries go in one call, and nothing stays selected afterwards,
                // hence Remove is disabled.
                fList.remove(fList.getSelectionIndices());
                fRemove.setEnabled(false);
            }
        });
    }

    protected void doLoad() {
        fList.setItems(parseString(getPreferenceStore().getString(getPreferenceName())));
    }

    protected void doLoadDefault() {
        fList.setItems(parseString(getPreferenceStore().getDefaultString(getPreferenceName())));
    }

    protected void doStore() {
        getPreferenceStore().setValue(getPreferenceName(), createList(fList.getItems()));
    }

    /** The shell for the dialog that asks for a new entry. */
    protected Shell getShell() {
        return fList.getShell();
    }

    public int getNumberOfControls() {
        // The two columns are the list and the button column; the label sits on its own row
        // spanning both.
        return 2;
    }
}
