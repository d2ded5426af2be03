/*
 * Turns the regression agreement results cached by the engine into an HTML summary window or into
 * a property tree, with three error measures for each input. showView asks the engine for the node
 * cache and treats each first-level key as one input. It skips inputs whose meta data cannot be
 * read or that hold no sub-properties, works out a display name, and appends one table per input
 * through createHTMLTable before wrapping the tables in a page. getBDLOutput walks the same kind
 * of cache without any UI and copies the three measures into a new XTProps. Both paths give NaN
 * for a measure missing from the cache.
 */
package com.dorvilix.miner;

import java.awt.Frame;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class handles the modelling for a Regression Agreement node.
 */
public class RegressionAgreementNodeModel extends ActivityNodeModel {
    /**
     * Constructs the Regression Agreement node model with the given XML element.
     *
     * @param elt node information
     */
    public RegressionAgreementNodeModel(Element elt) {
        super(elt);
    }

    /**
     * Constructs the Regression Agreement node model with the given node information.
     *
     * @param elt node information
     */
    public RegressionAgreementNodeModel(XTNetwork.NodeInfo elt) {
        super(elt);
    }

    /**
     * Displays the node's properties dialog.
     */
    @Override
    public void showPropertiesDialog(boolean modality) {
        // Modality is set on the dialog before show so that the caller's choice applies to this
        // display.
        NodeDialog dialog = ModelEvaluationDialog.getInstance();
        dialog.setModal(modality);
        dialog.show(this);
    }

    @Override
    public void showView(Frame frame) {
        XTProps xt = null;
        try {
            // If fetching or wrapping the cache fails, the method returns without opening a
            // window; the return also keeps the null xt from being used below.
            XMLTree tree = (XMLTree)sendMessageToEngine("getNodeCache",
                        new Object[] {RegressionAgreementEngineNode.REGRESSION_AGREEMENT_CACHE});
            xt = new XTProps(tree);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Vector inputs = xt.getFirstLevelProperties();
        int numInputs = inputs.size();
        StringBuffer html = new StringBuffer();
        // The array is reused for every input: slot 0 is overwritten with the current input key
        // and slot 1 stays the title attribute tag.
        String[] titlePath = {"",
                ClassificationAssessmentEngineNode.TITLE_ATTRIBUTE_TAG};
        for (int i = 0; i < numInputs; i++) {
            titlePath[0] = (String)inputs.get(i);
            XTMetaData md = null;
            //  Inputs whose meta data cannot be read are skipped.
            try {
            	md = getInputMetaData(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // A key with no sub-properties carries no results, so no table is drawn for it.
            if (xt.getSubProperties(titlePath[0]).size() == 0) {
                continue;
            }
            // The fallback name uses the zero-based loop index, so the third key with no stored
            // title shows as "Input #2".
            String inputName = xt.getValue(titlePath,
                                           "Input #" + Integer.toString(i));
            // A key without the input prefix is parsed as a numeric node ID, and that node's label
            // replaces the stored title; the input is skipped if the document no longer has that
            // node.
            if (!titlePath[0].startsWith(
                                       ClassificationAssessmentEngineNode.INPUT_PREFIX_TAG)) {
                BaseNodeArea area = getDocument().findFlatNodeByID(Integer.
                        parseInt(titlePath[0]));
                if (area == null) {
                    continue;
                }
                inputName = ((ActivityNodeArea)area).getNodeModel().getLabelText();
            }
            createHTMLTable(titlePath[0], inputName, xt, html);
        }


        String title = getLabelText();
        StringBuffer output = new StringBuffer();
        output.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
        output.append("<HTML>\n<TITLE>" + title + " Summary</TITLE>");
        output.append("<style type=\"text/css\">" + XMLTree.getCSSText() + "</style>");
        output.append("<P><H1 class=\"title\">" + title +
                      " Summary</H1>\n</P><BR>");
        output.append(html.toString());
        output.append("</HTML>\n");
        new HtmlFrame(output.toString());
    }


    /**
     * Appends an outer table with an "Input Node" heading and an inner table of three rows
     * (squared, absolute and relative squared error) that alternate the whiteBG and greyBG
     * classes. path[1] is switched to each measure's key in turn, and a missing value reaches
     * formatDouble as NaN.
     */
    private void createHTMLTable(String inputID, String inputName, XTProps props,
                                 StringBuffer buffer) {
        String[] path = new String[2];
        path[0] = inputID;

        // add start table tag with classname 'tableBG'
        buffer.append(
            "\t<table width=\"85%\" align=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\">");
        buffer.append("\t\t<tr>");
        buffer.append("\t\t\t<td class=\"tableBG\">");
        buffer.append(
            "\t\t\t\t\t<p><b><font size=\"4\" class=\"tableHead\">Input Node - " +
            inputName + "</font></b></p>");
        buffer.append(
            "\t\t\t\t\t\t<table width=\"100%\" border=\"0\" class=\"content\" cellspacing=\"1\">");
        buffer.append("\t\t\t\t\t\t\t<tbody>");

        // add the error rows

        buffer.append("\t\t<TR class=\"whiteBG\">\n");
        buffer.append("\t\t\t<TD><CENTER><B>Mean Squared Error</B></CENTER></TD>\n");
        buffer.append("\t\t\t<TD><CENTER>");
        path[1] = RegressionAgreementEngineNode.MEAN_SQUARED_ERROR;
        buffer.append(MinerApp.formatDouble(props.getDouble(path, Double.NaN)));
        buffer.append("</CENTER></TD>\n");
        buffer.append("\t\t</TR>\n");

        buffer.append("\t\t<TR class=\"greyBG\">\n");
        buffer.append("\t\t\t<TD><CENTER><B>Mean Absolute Error</B></CENTER></TD>\n");
        buffer.append("\t\t\t<TD><CENTER>");
        path[1] = RegressionAgreementEngineNode.MEAN_ABSOLUTE_ERROR;
        buffer.append(MinerApp.formatDouble(props.getDouble(path, Double.NaN)));
        buffer.append("</CENTER></TD>\n");
        buffer.append("\t\t</TR>\n");

        buffer.append("\t\t<TR class=\"whiteBG\">\n");
        buffer.append("\t\t\t<TD><CENTER><B>Relative Squared Error</B></CENTER></TD>\n");
        buffer.append("\t\t\t<TD><CENTER>");
        path[1] = RegressionAgreementEngineNode.RELATIVE_SQUARED_ERROR;
        buffer.append(MinerApp.formatDouble(props.getDouble(path, Double.NaN)));
        buffer.append("</CENTER></TD>\n");
        buffer.append("\t\t</TR>\n");

        buffer.append("\t\t\t\t\t\t\t</tbody>");
        buffer.append("\t\t\t\t\t\t</table>");
        buffer.append("\t\t\t</td>");
        buffer.append("\t\t</tr>");
        buffer.append("\t</table>");
        buffer.append("<BR><BR><BR><BR>\n");
    }


    /**
     * Builds a two-level tree such as {"Input1": {"Mean Squared Error": "0.25", ...}} from the
     * node cache and returns null if anything throws.
     */
    public static XTProps getBDLOutput(XTProps nodeCache)
    {
        try
        {
            XTProps outputProps = new XTProps();

            Vector inputs = nodeCache.getFirstLevelProperties();
            int numInputs = inputs.size();
            String[] titlePath = {"",
                    ClassificationAssessmentEngineNode.TITLE_ATTRIBUTE_TAG};
            for (int i = 0; i < numInputs; i++) {
                titlePath[0] = (String)inputs.get(i);
                if (nodeCache.getSubProperties(titlePath[0]).size() == 0) {
                    continue;
                }
                // The number comes from the loop index, skipped keys included, so when key 0 has
                // no sub-properties the next key is named "Input2" and "Input1" never appears.
                String inputName = "Input" + Integer.toString(i + 1);
                createBDLHTMLTableList(titlePath[0], inputName, nodeCache, outputProps);
            }
            return (outputProps);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (null);
        }
    }

    /**
     * Writes the three measures under the input's name using fixed labels; Double.toString turns a
     * missing value into the text "NaN".
     */
    private static void createBDLHTMLTableList(String inputID, String inputName, XTProps props, XTProps outputProps)
    {
        String[] errorPath = {inputName, ""};
        String[] path = {inputID, ""};

        errorPath[1] = "Mean Squared Error";
        path[1] = RegressionAgreementEngineNode.MEAN_SQUARED_ERROR;
        outputProps.set(errorPath, Double.toString(props.getDouble(path, Double.NaN)));

        errorPath[1] = "Mean Absolute Error";
        path[1] = RegressionAgreementEngineNode.MEAN_ABSOLUTE_ERROR;
        outputProps.set(errorPath, Double.toString(props.getDouble(path, Double.NaN)));

        errorPath[1] = "Relative Squared Error";
        path[1] = RegressionAgreementEngineNode.RELATIVE_SQUARED_ERROR;
        outputProps.set(errorPath, Double.toString(props.getDouble(path, Double.NaN)));

    }
}
