/*
 * Provides a dialog frame with an OK, Cancel, Apply and Help button row beneath a center panel
 * supplied by the caller, and turns button presses into call text sent to the engine query
 * handler. The caller builds the panel, passes it to setCenterPanel, then calls show. Each press
 * goes through ButtonListener to performOk, performCancel, performApply or performHelp, and then
 * to every registered SplusDialogButtonListener. OK and Apply check isComplete, then sendCommand
 * asks the shared SplusFunctionInfo for its call text. When the splus.use.win32 property is set,
 * show registers the window handle with SplusWinSessionImpl, and OK, Cancel and window closing
 * unregister it.
 */
package com.dorvilix.controls;

import com.dorvilix.splus.SplusAltKeyListener;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWinSessionImpl;
import com.dorvilix.splus.util.ClassUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SplusDialog extends JDialog implements WindowListener {

    /**
     * Row of buttons laid out left to right; setCenterPanel places it along the south edge of the
     * content pane.
     */
    JPanel buttonPanel;
    ButtonListener buttonListener;
    /**
     * Holds SplusDialogButtonListener objects, called in the order they were added after each
     * button press.
     */
    Vector buttonListeners = new Vector();
    LocalButton okButton;
    LocalButton cancelButton;
    LocalButton applyButton;
    LocalButton helpButton;
    
    /**
     * Source of the call text for sendCommand, read again on every OK or Apply press, so a
     * replacement set through setFunctionInfo takes effect on the next press.
     */
    SplusFunctionInfo funcInfo = new SplusFunctionInfo();

    private static final Dimension labelDimension = SplusControlMetrics.getLabelDimension();
    private static final Dimension fullDimension = SplusControlMetrics.getFullDimension();

    private static final int buttonHeight = labelDimension.height;
    /**
     * Buttons are three quarters of a label's width, so a 120-pixel label gives 90-pixel buttons;
     * the cast drops any fraction.
     */
    private static final int buttonWidth = (int)(labelDimension.width * 0.75);
    private static final Dimension buttonDimension = new Dimension(buttonWidth, buttonHeight);

    private static final int buttonPanelHeight = buttonHeight + 15;
    /**
     * The panel spans two full-width controls plus 15 pixels, and its height leaves 15 pixels
     * beyond the button height.
     */
    private static final int buttonPanelWidth = fullDimension.width * 2 + 15;
    private static final Dimension buttonPanelDimension = new Dimension(buttonPanelWidth, buttonPanelHeight);

    /**
     * Native window handle; it stays 0 until show runs with splus.use.win32 set, and it is the
     * value the close paths unregister.
     */
    private int m_hwnd = 0;

    public SplusDialog() {
        this(SplusSystem.getDefaultFrame(), "");
    }

    public SplusDialog(String title) {
        this(SplusSystem.getDefaultFrame(), title);
    }

    public SplusDialog(Frame frame, String title) {
        super(frame, title);

        // Refreshes the shared data set list only when an engine query handler exists, so a dialog
        // can still be built without one.
        if(SplusSystem.getEngineQueryHandler() != null)
            SplusDataSetComboBox.updateDataSetList();

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setPreferredSize(buttonPanelDimension);
        buttonPanel.setMinimumSize(buttonPanelDimension);

        buttonListener = new ButtonListener();

        okButton = new LocalButton(this, "OK");
        okButton.setPreferredSize(buttonDimension);
        okButton.addActionListener(buttonListener);

        // Enter in the dialog clicks OK unless the focused component consumes the key first.
        getRootPane().setDefaultButton(okButton);

        cancelButton = new LocalButton(this, "Cancel");
        cancelButton.setPreferredSize(buttonDimension);
        cancelButton.addActionListener(buttonListener);
        // Escape anywhere in the focused window fires buttonListener with the cancel button as its
        // source, so it runs performCancel just like a Cancel click.
        cancelButton.registerKeyboardAction(buttonListener,
            KeyStroke.getKeyStroke("ESCAPE"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Alt together with Meta is reduced to Alt alone
        addKeyListener(new SplusAltKeyListener(this));

        applyButton = new LocalButton(this, "Apply");
        applyButton.setPreferredSize(buttonDimension);
        applyButton.addActionListener(buttonListener);

        helpButton = new LocalButton(this, "Help");
        helpButton.setPreferredSize(buttonDimension);
        helpButton.addActionListener(buttonListener);

        // Struts keep 5 pixels between the edge and OK, Cancel and Apply; the glue takes the spare
        // width, which pushes Help to the right end.
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(applyButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(helpButton);
        buttonPanel.add(Box.createHorizontalStrut(5));

        // The dialog listens to its own window events, so closing it from the title bar also
        // clears the registration in windowClosing.
        this.addWindowListener(this);
    }

    public SplusFunctionInfo getFunctionInfo() {
        return funcInfo;
    }

    public void setFunctionInfo(SplusFunctionInfo fi) {
        this.funcInfo = fi;
    }

    /**
     * Must run before show, because show starts focus from content pane component 0, which is this
     * panel; with an empty content pane that lookup throws.
     */
    public void setCenterPanel(JComponent panel) {

        getContentPane().setLayout(new BorderLayout(5,5));
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // The zero-size fillers in the north, east and west regions make BorderLayout add its
        // 5-pixel gap on those sides, giving the panel a margin.
        getContentPane().add(new Box.Filler(new Dimension(0,0),
                                            new Dimension(0,0),
                                            new Dimension(0,0)), BorderLayout.NORTH);
        getContentPane().add(new Box.Filler(new Dimension(0,0),
                                            new Dimension(0,0),
                                            new Dimension(0,0)), BorderLayout.EAST);
        getContentPane().add(new Box.Filler(new Dimension(0,0),
                                            new Dimension(0,0),
                                            new Dimension(0,0)), BorderLayout.WEST);

        // The size comes from the root pane minimum plus extra room: a 300 by 200 minimum gives a
        // dialog 330 wide and 200 plus two label heights tall.
        Dimension rootPaneDimension = getRootPane().getMinimumSize();
        int dlgHeight = rootPaneDimension.height + (2 * labelDimension.height);
        int dlgWidth  = rootPaneDimension.width + 30;

        Dimension dlgDimension = new Dimension(dlgWidth, dlgHeight);
        this.setSize(dlgDimension);

        // Centering reads the size just set, so it has to follow setSize.
        if(getOwner() != null)
            centerComponent(this, getOwner());
    }

    public void windowActivated(WindowEvent we) {
        if(System.getProperty("splus.use.win32") != null) {
        }
    }

    public void windowClosed(WindowEvent we) {
        if(System.getProperty("splus.use.win32") != null) {
        }
    }

    public void windowClosing(WindowEvent we) {
        if(System.getProperty("splus.use.win32") != null) {
            // Closing from the window frame clears the handle registration and the threaded-script
            // flag set in show, the same two steps performCancel takes.
            SplusWinSessionImpl.setDialogRegister(m_hwnd, false);
            SplusWinSessionImpl.setExecutingScriptThreaded(false);
        }
    }

    public void windowDeactivated(WindowEvent we) {
        if(System.getProperty("splus.use.win32") != null) {
        }
    }

    public void windowDeiconified(WindowEvent we) {}

    public void windowIconified(WindowEvent we) {}

    public void windowOpened(WindowEvent we) {}

    public void show() {
        super.show();
        // Registration waits until after super.show, since the handle is read from the shown
        // window.
        if(System.getProperty("splus.use.win32") != null) {
            m_hwnd = SplusWin32Tools.getHwnd(this);
            SplusWinSessionImpl.setExecutingScriptThreaded(true);
            SplusWinSessionImpl.setDialogRegister(m_hwnd, true);
        }
        // Asks the focus manager to move focus on from content pane component 0, which is the
        // center panel once setCenterPanel has run.
        Component c = this.getContentPane().getComponent(0);
        FocusManager fm = FocusManager.getCurrentManager();
        fm.focusNextComponent(c);
    }

    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Every source registered with this listener is a LocalButton, including the Escape
            // binding on cancelButton, so the cast holds.
            LocalButton locBtn = (LocalButton)e.getSource();

            if(locBtn == okButton)
                performOk();
            else if(locBtn == cancelButton)
                performCancel();
            else if(locBtn == applyButton)
                performApply();
            else if(locBtn == helpButton)
                performHelp();

            // Listeners run after the dialog's own action, even when performOk left the dialog
            // open, and receive the button text such as OK or Help.
            for(int i = 0; i < buttonListeners.size(); i++)
                ((SplusDialogButtonListener)buttonListeners.elementAt(i)).splusDialogButtonPressed(SplusDialog.this, locBtn.getText());
        }
    }

    /** Told of every OK, Cancel, Apply and Help press, after the dialog has acted on it. */
    public interface SplusDialogButtonListener {
        void splusDialogButtonPressed(SplusDialog dlg, String buttonName);
    }

    public void addButtonListener(SplusDialogButtonListener l) {
        buttonListeners.addElement(l);
    }

    public void performOk() {
        // Only a complete dialog sends its command, unregisters and disposes; otherwise it stays
        // open and nothing is sent.
        if(isComplete()) {
            sendCommand();
            if(System.getProperty("splus.use.win32") != null) {
                SplusWinSessionImpl.setDialogRegister(m_hwnd, false);
                SplusWinSessionImpl.setExecutingScriptThreaded(false);
            }
            dispose();
        }
    }

    /**
     * Apply sends the same command as OK but leaves the dialog open and registered.
     */
    public void performApply() {
        if(isComplete())
            sendCommand();
    }

    public void performCancel() {
        if(System.getProperty("splus.use.win32") != null) {
            SplusWinSessionImpl.setDialogRegister(m_hwnd, false);
            SplusWinSessionImpl.setExecutingScriptThreaded(false);
        }
        dispose();
    }

    /**
     * Returns true here, so OK and Apply always send; a subclass can override it to check its
     * fields, for example with warnIfEmpty.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Shows a modal warning naming the control's label text and returns false when the value is
     * the empty string; otherwise it returns true with no message. The value must be non-null,
     * since equals is called on it.
     */
    public boolean warnIfEmpty(SplusControlMethods scm) {
        if(scm.getValue().equals("")) {
            JOptionPane.showMessageDialog(this,
                                          scm.getText() + " field requires a value.",
                                          "Required Field Empty",
                                          JOptionPane.WARNING_MESSAGE);
            return false;
        }
        else
            return true;
    }

    /*
     * In most cases, performHelp() is easily extensible. However, if you
     * intend to have a more specific help condition, such as implementing
     * a Wizard-style dialog, you may want to override this method to
     * provide contextual help. In this case, the code below serves
     * as a default mechanism for providing help and can still be utilized
     * by calling super.performHelp(). In this way, your performHelp()
     * method can add contextual help before invoking the behavior of
     * the parent class.
     */

    public void performHelp() {
        // Example: the title Linear Fit (Robust) gives the key Linear_Fit__Robust_, because each
        // space, apostrophe, ampersand, hyphen and parenthesis becomes one underscore.
        String helpKey = this.getTitle();

        // The help topic key is the dialog title with certain characters
        // translated to underscores.

        helpKey = helpKey.replace(' ', '_');
        helpKey = helpKey.replace('\'', '_');
        helpKey = helpKey.replace('&', '_');
        helpKey = helpKey.replace('-', '_');
        helpKey = helpKey.replace('(', '_');
        helpKey = helpKey.replace(')', '_');

        // With no help query handler, Help only notifies the button listeners.
        if(SplusSystem.getHelpQueryHandler() != null)
            SplusSystem.getHelpQueryHandler().displayHelpOnTopic(helpKey);
    }

    public void sendCommand() {
        // With no engine query handler nothing is sent and no error is raised.
        if(SplusSystem.getEngineQueryHandler() != null)
            SplusSystem.getEngineQueryHandler().processDialogCommand(funcInfo.getFunctionCall());
    }

    public void setApplyVisible(boolean isVisible) {
        applyButton.setVisible(isVisible);
    }

    public static JMenuBar getMainMenuBar() {
        return SplusSystem.getMainMenuBar();
    }

    public static ActionListener getMainActionListener() {
        return SplusSystem.getMainActionListener();
    }

    public static void showNewDialog(String className) throws ClassNotFoundException {
        // A slash-separated name such as com/pkg/MyDialog becomes com.pkg.MyDialog before lookup.
        // A missing class throws to the caller at once, while failures in creating or showing the
        // dialog happen on the new thread and appear in an error box.
        final Class dialogClass = ClassUtilities.getClassForName(className.replace('/', '.'));

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.currentThread().yield();
                    // newInstance needs an accessible no-argument constructor, and a class that is
                    // not a SplusDialog fails the cast; both failures land in the catch below.
                    SplusDialog dlg = (SplusDialog)dialogClass.newInstance();
                    dlg.show();
                    dlg.repaint();
                }
                catch(Exception e) {
                    JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
                                                  e.toString(),
                                                  "Dialog Display Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        t.start();
    }

    /*
     * This class is specialized by the presence of the keyboard handler that
     * executes doClick() on Enter/Return in the OK, Apply, Cancel and Help
     * buttons.
     */

    private static class LocalButton extends JButton {
        private final SplusDialog dialog;

        LocalButton(SplusDialog dlg, String text) {
            super(text);
            dialog = dlg;
        }

        protected void processKeyEvent(KeyEvent event) {
            // Enter presses click this button itself, so Enter on a focused Cancel or Help runs
            // that button instead of the default OK. Enter releases and typed events are dropped,
            // and all other keys get the normal handling.
            if(event.getKeyCode() == KeyEvent.VK_ENTER) {
                if(event.getID() == KeyEvent.KEY_PRESSED) {
                    event.consume();

                    doClick();
                }
            }
            else
                super.processKeyEvent(event);
        }
    }

    /*
     * Places the target component in the center of the anchor's location,
     * kept within the bounds of the screen.
     */

    public static final void centerComponent(Component target, Component anchor) {
        // Example: a 400 by 300 target over an 800 by 600 anchor at 100,100 lands at 300,250. On a
        // 1024 by 768 screen, an anchor at 900,0 would give x 1100, which is clamped to 624. The
        // max with 0 is applied last, so a target larger than the screen keeps its left and top
        // edges visible.
        Dimension targetSize = target.getSize();
        Dimension anchorSize = anchor.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Point targetPoint = anchor.getLocation();
        targetPoint.translate((anchorSize.width - targetSize.width) / 2,
                              (anchorSize.height - targetSize.height) / 2);

        targetPoint.x = java.lang.Math.max(0, java.lang.Math.min(targetPoint.x, screenSize.width - targetSize.width));
        targetPoint.y = java.lang.Math.max(0, java.lang.Math.min(targetPoint.y, screenSize.height - targetSize.height));

        target.setLocation(targetPoint.x, targetPoint.y);
    }
}
