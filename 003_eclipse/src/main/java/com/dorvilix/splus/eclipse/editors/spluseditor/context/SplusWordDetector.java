/*
 * Word detector in which a dot is part of a word and an underscore never is. A word may not start
 * with '$' or '@'.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import org.eclipse.jface.text.rules.IWordDetector;

public class SplusWordDetector implements IWordDetector {
	public boolean isWordPart(char character) {
        if(character == '_') 
            return false;
        
        // The dot is accepted before the Java identifier test, which would reject it, so "a.b" is
        // one word.
        if(character == '.')
        	return true;
        
		return Character.isJavaIdentifierPart(character);
    }
	
	public boolean isWordStart(char character) {
		if(character == '_')
			return false;
		
		if(character == '$')
			return false;
		
		//S+ slot value character
		if(character == '@')
			return false;
		
		return isWordPart(character);
	}
}
