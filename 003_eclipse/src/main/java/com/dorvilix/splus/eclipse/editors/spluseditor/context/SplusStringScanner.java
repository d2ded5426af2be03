/*
 * Scans string partitions with no rules and a default token, so every character in the partition
 * gets one token. The token's preference key is chosen by isDoubleQuote.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.Token;

public class SplusStringScanner extends AbstractSplusScanner {
    protected String COLOR_TAG = "splus_dbl_quote_string";
    private String fDefaultTokenProperty;
    private String[] fTokenProperties;
    	
	/**
	 * @param manager
	 * @param store
	 * @param editor
	 * @param isDoubleQuote
	 */
	public SplusStringScanner(IColorManager manager, IPreferenceStore store,
			SplusEditor editor, boolean isDoubleQuote) {
		super(manager, store);
		
        // A one-element array: the token properties and the default token use the same key.
        fTokenProperties = new String[]{isDoubleQuote ? "splus_dbl_quote_string" : "splus_quote_string"};
		fDefaultTokenProperty = fTokenProperties[0];
		
		initialize();
	}
	
    /** (non-Javadoc)
     * Method declared on AbstractSplusScanner
     */    
    protected List createRules() {
        List rules= new ArrayList();
     
        Token token= getToken(fDefaultTokenProperty);
        
        // With an empty rule list, the default token covers all of the scanned text.
        setDefaultReturnToken(token);
        return rules;
    }
    
    /**
     * Overrides the method in <code>AbstractSplusScanner</code>
     */
    protected String[] getTokenProperties() {
    	return fTokenProperties;
    }
}
