package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Base of the S scanners: one token per color key of getTokenProperties, colored by the key
 * and made bold or italic by the store's "_bold" and "_italic" companion keys.
 */
public abstract class AbstractSplusScanner extends BufferedRuleBasedScanner {

    private IColorManager fColorManager;
    private IPreferenceStore fPreferenceStore;
    private Map fTokens = new HashMap();

    public AbstractSplusScanner(IColorManager manager, IPreferenceStore store) {
        fColorManager = manager;
        fPreferenceStore = store;
    }

    /** The rules, built after the tokens, so createRules can call getToken. */
    protected abstract List createRules();

    protected abstract String[] getTokenProperties();

    /** Must be called by the subclass constructor once its fields are set. */
    public void initialize() {
        String[] keys = getTokenProperties();
        for (int i = 0; i < keys.length; i++)
            fTokens.put(keys[i], new Token(createTextAttribute(keys[i])));
        List rules = createRules();
        setRules((IRule[]) rules.toArray(new IRule[rules.size()]));
    }

    public Token getToken(String colorKey) {
        return (Token) fTokens.get(colorKey);
    }

    protected IPreferenceStore getPreferenceStore() {
        return fPreferenceStore;
    }

    private TextAttribute createTextAttribute(String key) {
        // The store keeps colors as "r,g,b"; a key without one keeps the viewer's foreground.
        RGB rgb = StringConverter.asRGB(fPreferenceStore.getString(key).replaceAll(" ", ""), null);
        int style = fPreferenceStore.getBoolean(key + "_bold") ? SWT.BOLD : SWT.NORMAL;
        if (fPreferenceStore.getBoolean(key + "_italic"))
            style |= SWT.ITALIC;
        return new TextAttribute(rgb == null ? null : fColorManager.getColor(rgb), null, style);
    }

    private String getColorKey(String property) {
        if (fTokens.containsKey(property))
            return property;
        if (property.endsWith("_bold") || property.endsWith("_italic")) {
            String key = property.substring(0, property.lastIndexOf('_'));
            if (fTokens.containsKey(key))
                return key;
        }
        return null;
    }

    public boolean affectsBehavior(PropertyChangeEvent event) {
        return getColorKey(event.getProperty()) != null;
    }

    public void adaptToPreferenceChange(PropertyChangeEvent event) {
        String key = getColorKey(event.getProperty());
        if (key != null)
            getToken(key).setData(createTextAttribute(key));
    }
}
