/*
 * Offers one data-set combo box and, on OK or Apply, asks the engine what kind of object the
 * chosen name is before opening a viewer for it. A data frame opens a DataViewer window registered
 * with the parent GUI, after a confirmation when it holds more than 20000 cells; an object classed
 * by the first query as bigdata is shown through an engine-side bd.data.viewer call, except in
 * remote sessions. Any other result, including an empty name or a failed query, shows a not-found
 * message. OK closes the dialog only when something was displayed; Apply always leaves it open.
 */
package com.dorvilix.splus.dataview;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusGui;
import com.dorvilix.splus.SplusSystem;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NewDataViewerDialog extends SplusDialog {

    // 
    // Data members
    // 

    SplusGui parentGui;

    SplusDataSetComboBox dataSet;

    // 
    // Methods
    // 

    public NewDataViewerDialog(SplusGui parent) {

        super( "New Data Viewer" );

        // Set data members
        this.parentGui = parent;

        // Create dialog
        
        JPanel mainPanel = new JPanel();

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

        Box panelBox1 = new Box(BoxLayout.Y_AXIS);
        Box panelBox2 = new Box(BoxLayout.Y_AXIS);

        mainPanel.add(panelBox1);
        mainPanel.add(panelBox2);

        SplusGroupPanel dataGroup;

        // Select data
        dataGroup = new SplusGroupPanel("Select Data");
        panelBox1.add(dataGroup);

        dataSet = new SplusDataSetComboBox("Data Set", 'D');
        dataGroup.add(dataSet);

        panelBox1.add(new SplusBoxFiller());
        panelBox2.add(new SplusBoxFiller());

        // Finish up
        setCenterPanel(mainPanel);

    }

    // 
    // User interaction methods
    // 

    public void performOk() {
        // Disposes only after a successful view, so a failed lookup or a declined size warning
        // keeps the dialog open for another choice.
        if ( displayData() ) {
            dispose();
        }
    }

    public void performApply() {
        displayData();
    }

    /**
     * Returns true only when a viewer was opened or the engine viewer call went through.
     */
    private boolean displayData() {

        String dataName = dataSet.getValue();
        // Stays 0 if the name is empty or any query throws, which routes to the not-found message
        // below.
        int objectType = 0;
        int dsObjectType = 0;
        boolean remoteSession = false;
        boolean viewed = false;

        if ( dataName!=null && !dataName.equals("") ) {
            try {
                // Engine answer: "2" when both an is.bdObject function and the named object exist,
                // "1" when the object exists and inherits from data.frame, otherwise "0".
                String queryString = 
                    "if (exists(\"is.bdObject\") && exists(\"" +
                    dataName +
                    "\")) return(\"2\") else if (exists(\"" +
                    dataName +
                    "\") && inherits(" +
                    dataName +
                    ", \"data.frame\")) return( \"1\" ); return( \"0\" )";
                objectType = Integer.parseInt(
                    SplusSystem.getEngineQueryHandler()
                        .processDataQuery(queryString).getStringData()[0]
                    );
                // A second query records plain data.frame inheritance separately; this matters
                // when the first query returned 2 for an object that is also a data frame.
                if ( objectType!=0 ) {
                    queryString = "if (inherits(" +
                       dataName +
                       ", \"data.frame\")) return( \"1\" ); return( \"0\" )";
                    dsObjectType = Integer.parseInt(
                        SplusSystem.getEngineQueryHandler()
                            .processDataQuery(queryString).getStringData()[0]
                        );
                }
                // Read after the queries, so a query failure also leaves remoteSession false.
                remoteSession = parentGui.getSplusSession().isRemote();
            } catch(Exception e) {
                // Something bad happened, swallow it.
            }
        }

        // A remote session shows a data frame in the Java viewer even when the first query
        // returned 2, because the engine-side viewer is refused remotely.
        if ( objectType==1 || (dsObjectType==1 && remoteSession) ) {
            SplusDataResult result;
            try {
                // Check number of cells in data view
                String queryString = "dim(" + dataName + ")";
                result = SplusSystem.getEngineQueryHandler().processDataQuery(queryString);
                if (result != null) {
                    long[] dims = result.getLongData();
                    // Product of rows by columns: 200 by 100 is 20000 and passes silently, 201 by
                    // 100 is 20100 and asks first.
                    if (dims[0] * dims[1] > 20000) {
                        String mesg = "Attempting to view a large data.frame may take a long time.";
                        if ( remoteSession ) {
                            mesg += "\nThese delays may cause remote connection to time out.";
                        }
                        // Only an explicit Cancel stops the view; any other answer falls through
                        // and opens the viewer.
                        if ( JOptionPane.showConfirmDialog(
                                 this,
                                 mesg + "\nContinue with data view?",
                                 "Data Viewer Warning",
                                 JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.CANCEL_OPTION ) {
                            return false;
                        }
                    }
                }
            } catch(SplusBadDataException e) {
                // A bad dimension result is only printed and the viewer still opens.
                e.printStackTrace();
            }
            DataViewer dataViewer = new DataViewer(dataName);
            parentGui.addWindow(dataViewer);
            dataViewer.show();
            viewed = true;
        }
        else if ( objectType==2 ) {
            try {
                // The engine-side viewer is refused for remote sessions, so viewed stays false.
                if ( remoteSession ) {
                    JOptionPane.showMessageDialog(
                        this,
                        "Cannot remotely display bigdata viewer.",
                        "Data Viewer Error",
                        JOptionPane.ERROR_MESSAGE
                        );
                } else {
                    String queryString = "bd.data.viewer(" +
                        dataName +
                        ")";
                    SplusSystem.getEngineQueryHandler().
                        processDataQuery(queryString);
                    viewed = true;
                }
            } catch(Exception e) {
                JOptionPane.showMessageDialog(
                    this,
                    "Could not display bigdata viewer for \"" + dataName + "\".",
                    "Data Viewer Error",
                    JOptionPane.ERROR_MESSAGE
                    );
            }
        }
        else {
            // Display popup error message
            JOptionPane.showMessageDialog(
                this,
                "No data set named \"" + dataName + "\" was found.",
                "Data Set Not Found",
                JOptionPane.WARNING_MESSAGE
                );
        }

        return viewed;
    }

}
