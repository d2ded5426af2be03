package com.dorvilix.splus;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener for the root pane of a window: Alt together with Meta is reduced to Alt alone.
 */
public class SplusAltKeyListener implements KeyListener {

    public SplusAltKeyListener(Window owner) {
    }

    public void keyTyped(KeyEvent ke) {
        if(ke.isAltDown() && ke.isMetaDown())
            ke.setModifiers(KeyEvent.ALT_MASK);
    }
    public void keyPressed(KeyEvent ke) {
        if(ke.isAltDown() && ke.isMetaDown())
            ke.setModifiers(KeyEvent.ALT_MASK);
    }
    public void keyReleased(KeyEvent ke) {
        if(ke.isAltDown() && ke.isMetaDown())
            ke.setModifiers(KeyEvent.ALT_MASK);
    }
}
