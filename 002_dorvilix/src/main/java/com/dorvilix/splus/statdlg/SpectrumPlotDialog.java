/*
 * Builds the spectrum plot dialog: a data column on the left and spectrum options on the right,
 * all bound to arguments of the "menuSpectrum" function info. A listener enables the
 * periodogram-only or autoregressive-only fields to match the chosen method. isComplete asks for
 * both a data set and a column.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SpectrumPlotDialog extends SplusDialog {

    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn;
    SplusComboBox method;
    SplusTextField spans;
    SplusTextField pad;
    SplusTextField taper;
    SplusTextField numFreq;
    SplusTextField sampFreq;
    SplusCheckBox detrend;
    SplusCheckBox demean;

    public SpectrumPlotDialog() {
        super("Spectrum Plot");

        JPanel maincontrols = new JPanel();

        Box dataPanel = new Box(BoxLayout.Y_AXIS);
        Box optionsPanel = new Box(BoxLayout.Y_AXIS);
        maincontrols.setLayout(new BoxLayout(maincontrols, BoxLayout.X_AXIS));
        maincontrols.add(dataPanel);
        maincontrols.add(optionsPanel);


        // Attached before any control is registered, since every functionInfo.add call below
        // targets this object.
        SplusFunctionInfo functionInfo =
            new SplusFunctionInfo("menuSpectrum");
        setFunctionInfo(functionInfo);

        SplusGroupPanel dataGroup =
            new SplusGroupPanel("Data");
        dataPanel.add(dataGroup);

        dataSet = new SplusDataSetComboBox();
        dataGroup.add(dataSet);
        functionInfo.add(dataSet, "data");

        // Built with dataSet and no label of its own, and passed as the "variable" argument.
        dataColumn = new SplusDataColumnComboBox(dataSet);
        dataGroup.add(dataColumn);
        functionInfo.add(dataColumn, "variable", true);

        SplusSubsetField ssf = new SplusSubsetField();

        dataGroup.add(ssf);
        functionInfo.add(ssf, "subset");

        SplusCheckBox omitMissing = new SplusCheckBox(
            "Omit Rows with Missing Values", 'M');
        omitMissing.setValue("T");
            dataGroup.add(omitMissing);
        functionInfo.add(omitMissing, "na.omit.p");

        dataPanel.add(new SplusBoxFiller());

        SplusGroupPanel optionsGroup =
            new SplusGroupPanel("Options");
        optionsPanel.add(optionsGroup);

        // Not editable, so the listener's exact comparison with "Periodogram" always sees one of
        // the two labels.
        method = new SplusComboBox(
            "Method", 'E',
            new String[] { "Periodogram", "Autoregressive" });
        method.setValue("Periodogram");
        method.setEditable(false);
        optionsGroup.add(method);
        functionInfo.add(method, "method", true);

        spans = new SplusTextField("Spans", 'S');
        spans.setValue("1");
        optionsGroup.add(spans);
        functionInfo.add(spans, "spans");

        pad = new SplusTextField("Pad", 'P');
        pad.setValue("0");
        optionsGroup.add(pad);
        functionInfo.add(pad, "pad");

        taper = new SplusTextField("Taper", 'T');
        taper.setValue("0.1");
        optionsGroup.add(taper);
        functionInfo.add(taper, "taper");

        detrend = new SplusCheckBox("Detrend", 'N');
        detrend.setValue("T");
        optionsGroup.add(detrend);
        functionInfo.add(detrend, "detrend");

        demean = new SplusCheckBox("Demean", 'A');
        optionsGroup.add(demean);
        functionInfo.add(demean, "demean");

        // Unlike the other fields, the number of frequencies gets no default value. Both fields
        // start disabled, which matches the Periodogram default.
        numFreq = new SplusTextField("Number of Frequencies", 'F');
        numFreq.setEnabled(false);
        optionsGroup.add(numFreq);
        functionInfo.add(numFreq, "n.freq");

        sampFreq = new SplusTextField("Sampling Frequency", 'L');
        sampFreq.setValue("1");
        sampFreq.setEnabled(false);
        optionsGroup.add(sampFreq);
        functionInfo.add(sampFreq, "frequency");

        // Periodogram enables spans, pad, taper, detrend and demean, and disables the other two
        // fields. For example, choosing "Autoregressive" makes test false, which greys those five
        // out and enables the number of frequencies and sampling frequency.
        method.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean test = method.getValue().equals("Periodogram");
                spans.setEnabled(test);
                pad.setEnabled(test);
                taper.setEnabled(test);
                detrend.setEnabled(test);
                demean.setEnabled(test);
                numFreq.setEnabled(!test);
                sampFreq.setEnabled(!test);
            }
        });

        optionsPanel.add(new SplusBoxFiller());

        setCenterPanel(maincontrols);
    }

    /**
     * Needs both a data set and a column to pass warnIfEmpty; the column is checked only if the
     * data set check succeeds.
     */
    public boolean isComplete() {
        return (warnIfEmpty(dataSet) &&
            warnIfEmpty(dataColumn));
    }
}
