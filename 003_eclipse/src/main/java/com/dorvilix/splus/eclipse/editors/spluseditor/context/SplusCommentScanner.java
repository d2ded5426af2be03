/*
 * Colors comment partitions with one word rule. Each word that starts with a letter is looked up
 * among the task tags from the task preferences and gets the task color if found. Any other word
 * or character gets the partition color passed in as colorKey. The tags are read when createRules
 * runs.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ISplusColorConstants;
import com.dorvilix.splus.eclipse.preferences.SplusTaskPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Scanner for comment partitions: the comment color, with the task tags of the task preferences
 * (e.g. TODO, FIXME) in the task color.
 */
public class SplusCommentScanner extends AbstractSplusScanner {

    private String[] fTokenProperties;

    public SplusCommentScanner(IColorManager manager, IPreferenceStore store,
            SplusEditor editor, String colorKey) {
        super(manager, store);
        // Index 0 is the partition color, used as the default, and index 1 is the task color. The
        // array is filled before initialize(), since getTokenProperties and createRules read it.
        fTokenProperties = new String[] { colorKey, ISplusColorConstants.TASK_TAG };
        initialize();
    }

    protected String[] getTokenProperties() {
        return fTokenProperties;
    }

    protected List createRules() {
        List rules = new ArrayList();
        WordRule tasks = new WordRule(new IWordDetector() {
            public boolean isWordStart(char c) {
                return Character.isLetter(c);
            }

            public boolean isWordPart(char c) {
                return Character.isLetterOrDigit(c) || c == '_';
            }
        }, getToken(fTokenProperties[0]));
        String[] tags = SplusTaskPreferencePage.getTasks()[SplusTaskPreferencePage.TASKS];
        for (int i = 0; i < tags.length; i++)
            tasks.addWord(tags[i], getToken(ISplusColorConstants.TASK_TAG));
        rules.add(tasks);
        setDefaultReturnToken(getToken(fTokenProperties[0]));
        return rules;
    }
}
