/*
 * Treats any character that Character.isWhitespace accepts, such as space, tab or a line break, as
 * whitespace.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class SplusWhitespaceDetector implements IWhitespaceDetector {
    public boolean isWhitespace(char character) {
        return Character.isWhitespace(character);
    }
}
