/*
 * Generates code for a fitted model when the data cache procedure runs. It first checks a license
 * feature, then makes sure the output directory exists and writes an HTML description of the
 * model's input data there. Cluster, glm, NNet, principleComponent and coxRegression models go to
 * prediction procedures that read C sources under the product home. Tree and naiveBayes models go
 * to a Java transform whose predictor is told to generate C code into the directory. Any other
 * model type raises an error.
 */
package com.dorvilix.miner;

import com.dorvilix.cnkjava.CNKProcCoxRegPredict;
import com.dorvilix.cnkjava.CNKProcGLMFit;
import com.dorvilix.cnkjava.CNKProcJavaTransform;
import com.dorvilix.cnkjava.CNKProcKMeansPredict;
import com.dorvilix.cnkjava.CNKProcNNetPredict;
import com.dorvilix.cnkjava.CNKProcPredict;
import com.dorvilix.cnkjava.CNKProcPrinCompPredict;
import com.dorvilix.miner.tree.model.NaiveBayesPredictor;
import com.dorvilix.miner.tree.model.TreeCollection;
import com.dorvilix.miner.tree.model.TreePredictor;
import com.dorvilix.splus.SplusWinSessionImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GenerateCEngineNode extends EngineNode {
	
	/**
	 * Work happens only through the data cache path; hasCNKProc returns false.
	 */
	public boolean hasDataCacheProc () {
		return true;
	}
	
	public boolean hasCNKProc () {
		return false;
	}
	
	public boolean executeDataCacheProc () throws Exception {
		// check for C license before doing anything
        boolean licenseOK = false;
        String licenseError
            = "Error getting C Code Generation (02C) license:\n";
        try
        {
            // Looked up by reflection as a static method taking a String. An empty returned string
            // means success, while null or any non-empty text is added to the error message.
            Method mt
                = SplusWinSessionImpl.class.getMethod("checkoutLicenseFeature", new Class[] { String.class } );
            Object licenseVal = mt.invoke(null, new Object [] {"02C"} );
            String licenseString = (String) licenseVal;
            if (licenseString == null || licenseString.length() > 0) {
            	licenseError += (licenseString == null) ? "license error" : licenseString;
            } else {
            	licenseOK = true;
            }
        }
        catch (InvocationTargetException ex)
        {
            // A failure inside the checkout reports its cause, and any other problem, such as the
            // method not being found, goes through the Throwable branch; both keep the original
            // exception as cause.
            licenseError += ex.getCause().toString();
            throw new Exception(licenseError, ex);
        }
        catch (Throwable ex)
        {
            licenseError += ex.toString();
            throw new Exception(licenseError, ex);
        }
        if (!licenseOK) {
            throw new Exception(licenseError);
        }
        
		// determine the absolute distribution directory
	    XTProps props = getNodeProperties();
	    // The "filePath" property is resolved to an absolute directory, which is created with its
	    // parents when missing.
	    String distDir = (getNetworkManager().getAbsolutePath(props.getValue("filePath")));
		// check if it exist
	    File distDirFile = new File(distDir);
	    if (!distDirFile.exists()) {
	    	distDirFile.mkdirs();
	    }
	    // get fitted model
	    XMLTree fittedModel = getModel();
	    if (fittedModel == null) {
	    	throw new RuntimeException("No model found.  Check for previous errors.");
	    }
	    String modelType = PredictNodeModel.getModelAlgorithm(fittedModel);
	    // write the data definitions
	    XMLTree pmmlModel = XMLTree.readFromString(fittedModel.getHtmlString(XMLTree.IMML_TO_PMML_XSL_FILE));
	    FileOutputStream os = new FileOutputStream(distDir + "/" + "InputDefinition.html");
	    try {
	    	os.write(pmmlModel.getHtmlString(XMLTree.PMML_DATA_DICTIONARY_XSL_FILE).getBytes());
	    } finally {
	    	os.close();
	    }
		// set up the CNKProc that will generate the C code or java code
	    CNKProcPredict proc = null;
	    
		// modelType comes from the fitted model's algorithm and is compared case-sensitively.
		if (modelType.equals("cluster")) {
			proc = new CNKProcKMeansPredict();
		} else if (modelType.equals("glm")) {
			proc = new CNKProcGLMFit();
		} else if (modelType.equals("NNet")) {
			proc = new CNKProcNNetPredict();
		} else if (modelType.equals("principleComponent")) {
			proc = new CNKProcPrinCompPredict();		
		} else if (modelType.equals("coxRegression")) {
			proc = new CNKProcCoxRegPredict();
		} else {
			CNKProcJavaTransform jProc = null;

			if (modelType.equals("tree")) {
				jProc = new CNKProcJavaTransform();
				TreeCollection treeCollection = new TreeCollection(
											fittedModel,
											null,
											Integer.parseInt(getNodeID()), 
											getNetworkManager().getWorksheetID());
				TreePredictor treePredictor = new TreePredictor(treeCollection);
				treePredictor.setGenerateCCode(distDir);
				jProc.setExecObject(treePredictor);
			} else if (modelType.equals("naiveBayes")) {
				jProc = new CNKProcJavaTransform();
				// need to extract the model together with the data dictionary.
			    XTMetaData modelMD = PredictNodeModel.getFittedModelMetaData(fittedModel);
				NaiveBayesPredictor nbPredictor = new NaiveBayesPredictor(
																new XTProps(fittedModel), modelMD, this);
				nbPredictor.setGenerateCCode(distDir);
				jProc.setExecObject(nbPredictor);
			} else {
				throw new RuntimeException("Unrecognized Model type.");
			}
			// This branch returns here, so the source directory check below applies only to the
			// five prediction procedures.
			jProc.init();
		    return getNetworkManager().executeCNKProc(getNodeID(), jProc);
		}
		
		// The source directory must exist before generation starts; otherwise the Exception names
		// the missing path.
		String codeSourceDir = MinerApp.getSprimeHome()+"/imcsrc";
		if (!new File(codeSourceDir).isDirectory()) {
			throw new Exception("C code source directory " + codeSourceDir + " not found");
		}
		proc.setCGenerationLocations(distDir,codeSourceDir);
		proc.setModel(fittedModel.writeToString());
		proc.init();
	    boolean ok = getNetworkManager().executeCNKProc(getNodeID(), proc);
	    return ok;
	}
	
}
