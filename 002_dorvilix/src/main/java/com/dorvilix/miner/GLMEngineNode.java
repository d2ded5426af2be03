/*
 * Extends the logistic regression engine node to pick a dependent variable, reorder its
 * categorical levels in the data dictionary, and pass family, link, variance and mean settings to
 * the CNK procedure. The model XML is built by joining the dictionary, a regression model header,
 * the terms and an optional extra-info block.
 */
package com.dorvilix.miner;

import com.dorvilix.cnkjava.CNKProcIGLM;

import java.util.Vector;

public class GLMEngineNode extends LogisticRegressionEngineNode {

	public String getDepVar (XTProps props, XTMetaData md) {
		
		// prefer the continuous dependent var; use the categorical one if there is no continuous one.
    	String catDep = PredictEngineNode.getFirstDependentVar(props, md, XTMetaData.CATEGORICAL_TYPE_ATTRIBUTE_TAG);
        String contDep = PredictEngineNode.getFirstDependentVar(props, md, XTMetaData.CONTINUOUS_TYPE_ATTRIBUTE_TAG);
        // When both kinds exist the continuous one is returned; when neither exists the result is
        // null, which checkDepVar reports as an error.
        if (catDep == null && contDep != null) {
        	return contDep;
        } else if (contDep == null && catDep != null) {
        	return catDep;
        } else {
        	return contDep;
        }
    }

	protected boolean checkDepVar (String depVar, XTMetaData md) {
		// catch no dependent var before it causes trouble
		if (depVar == null) {
			printlnError("can't create model: no dependent variable");
			return false;
		}
		return true;
	}
	
    public String getDataDictionaryAsString() throws Exception {        
        XTProps props = getNodeProperties();
        XTMetaData mdModel = getDataDictionayMetaData();
        String actualDepCol = getDepVar(props, mdModel);
        
    	if (props.getValue("probabilityFor").equals("specifiedCategory")) {
    		/* Put the specified category first */
    		Vector levels = mdModel.getCategoricalDataFieldLevels(actualDepCol);
    		String levelSpec = props.getValue("specifiedCategory", "");
    		if (levelSpec.length() == 0) {
    			throw new Exception("Must specify a category");
    		}
    		// Moves the chosen level to the front by swapping. For example, levels [a, b, c] with
    		// "c" become [c, b, a]. Index 0 needs no change, and -1 (not found) leaves the order
    		// as it was without error.
    		int levelSpecIndex = levels.indexOf(levelSpec);
    		if (levelSpecIndex > 0) {
    			String swap = (String)levels.get(0);
    			levels.set(0, levelSpec);
    			levels.set(levelSpecIndex, swap);
    			mdModel.reorderCategoricalLevels(actualDepCol, levels);
    		}
    	} else {
    		// A categorical dependent otherwise gets its sorted levels reversed, so sorted [no,
    		// yes] becomes [yes, no]; a continuous one is not reordered.
    		if (mdModel.isCategoricalColumn(actualDepCol)) {
    			/* Reverse sort order. */
    			Vector sorted = mdModel.getSortedCategoricalDataFieldLevels(actualDepCol);
    			Vector reverseSorted = new Vector();
    			for (int i = sorted.size()-1; i >= 0; i--) {
    				reverseSorted.add(sorted.get(i));
    			}
    			mdModel.reorderCategoricalLevels(actualDepCol, reverseSorted);
    		}
    	}
    	return mdModel.writeToString();
    }
    
	protected void setMean (CNKProcIGLM proc, XTProps props) throws Exception {
		proc.setMean(props.getValue(MEAN_TAG, ""));
	}
    
    protected void setCNKProcProps (CNKProcIGLM proc, XTProps props) throws Exception {
    	proc.setFamily(props.getValue(FAMILY_TAG, ""));
    	proc.setLink(props.getValue(LINK_TAG, ""));
    	proc.setVar(props.getValue(VAR_TAG, ""));
    	// Family, link and variance are set before the parent applies the rest; mean goes through
    	// setMean instead.
    	super.setCNKProcProps(proc, props);
    }

	public String getModelAsString() throws Exception {
		XTProps props = getNodeProperties();
		// depCol is looked up in the input metadata, while the dictionary uses the data dictionary
		// metadata; a null column is written as a quoted "?????" in the header.
		XTMetaData md = getInputMetaData(0);
		String depCol = getDepVar(props, md);
		
		// cut off the closing </IMML> so the model part can be appended
		String modelXML = getDataDictionaryAsString();
		// The string is cut from the character just before "</IMML>" and a newline is added. If
		// the tag is missing or at position 0, the whole string is kept, and "</IMML>" is appended
		// at the end either way.
		int i = modelXML.indexOf("</IMML>", 0);
		if (i > 0) {
			modelXML = modelXML.substring(0, i-1);
			modelXML += "\n";
		}
		
		// create the PMML part and append it
		modelXML += BEGIN_GENERALREGRESSIONMODEL
		          + ((depCol!= null) ? xmlQuote(depCol) : "\"?????\""  )
			      + MODEL_TYPE + '\"' + getModelType() + "\"/>\n"
			      + getTermsAsString();;
       	String family = props.getValue(FAMILY_TAG, "");
       	String link = props.getValue(LINK_TAG, "");
       	String mean = props.getValue(MEAN_TAG, "");
       	String var = props.getValue(VAR_TAG, "");
       	// The block is written only when at least one of the four settings is non-empty, and each
       	// element only for its own non-empty value.
       	if (family.length() > 0 || link.length() > 0 || mean.length() > 0 || var.length() > 0) {
	    	StringBuffer extra = new StringBuffer();
	    	extra.append("<ModelExtraInfo>\n");
	    	if (family.length() > 0) {
		    	extra.append("<Family val=\"");
		    	extra.append(family);
		    	extra.append("\" />\n");
	    	}
	    	if (link.length() > 0) {
		    	extra.append("<Link val=\"");
		    	extra.append(link);
		    	extra.append("\" />\n");
	    	}
	    	if (mean.length() > 0) {
		    	extra.append("<Mean val=\"");
		    	extra.append(mean);
		    	extra.append("\" />\n");
	    	}
	    	if (var.length() > 0) {
		    	extra.append("<Var val=\"");
		    	extra.append(var);
		    	extra.append("\" />\n");
	    	}
	    	extra.append("</ModelExtraInfo>\n");
	    	modelXML += extra.toString();
       	}
        modelXML += "</IMML>\n";
		return modelXML; 
    }
}
