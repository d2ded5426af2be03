package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * A function name in the active S editor; opening it goes to the function's definition.
 */
public class SplusElementHyperlink implements IHyperlink {

    private final IRegion fRegion;

    public SplusElementHyperlink(IRegion region) {
        fRegion = region;
    }

    public IRegion getHyperlinkRegion() {
        return fRegion;
    }

    public String getTypeLabel() {
        return null;
    }

    public String getHyperlinkText() {
        return null;
    }

    public void open() {
        SplusFindSource.findMethod(fRegion, true);
    }
}
