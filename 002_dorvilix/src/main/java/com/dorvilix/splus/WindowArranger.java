/*
 * Lays out the desktop's internal frames and keeps a Window menu in step with them. Both tile()
 * and cascade() start the same way. setupListOfFrames() moves open iconified frames to the front
 * of m_aFrames and counts them. arrangeIcons() then sets those icons in rows at the bottom and
 * shrinks m_rcDesktop, so the remaining frames are placed above them. As an ActiveDocument
 * listener, the class rebuilds the menu on the event thread after a document is added, activated
 * or closed. Each rebuild also refreshes m_aFrames from the desktop while keeping earlier frames
 * in their old order.
 */
package com.dorvilix.splus;

import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusListBox;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *  Arranges a group of sub-windows in the desktop.
 */
public class WindowArranger implements ActiveDocumentListener
{   
    JDesktopPane m_desktop;
    /**
     * Frames in arrangement order. After setupListOfFrames(), the first m_cIcons entries are the
     * iconified frames.
     */
    JInternalFrame[] m_aFrames;
    int m_cIcons;
    /**
     * The area left for open frames. It is refetched on each arrangement, and arrangeIcons() then
     * lowers its height by the icon rows.
     */
    Rectangle m_rcDesktop;
    JMenu m_windowMenu;

    public WindowArranger (JDesktopPane desktop) {
	m_desktop = desktop;
	m_aFrames = desktop.getAllFrames();
	ActiveDocument.addActiveDocumentListener(this);
	m_windowMenu = new JMenu("Window");
	m_windowMenu.setMnemonic(KeyEvent.VK_W);
	rebuildWindowMenu();
    }
    
    public JMenu getWindowMenu() {
	return m_windowMenu;
    }
    
    /**
     *  Arranges the open sub-windows into a set of non-overlapping tiles 
     * of equal size.
     *
     * @see #cascade()
     */ 
    public void tile() {
	setupListOfFrames();

	arrangeIcons();

	int cFrames = m_aFrames.length - m_cIcons;
	if (cFrames > 0) {
	    int cxMax = 1;
	    // cxMax is the smallest column count whose square covers the frames. With 5 frames this
	    // gives 3 columns, cyMax 5/3 = 1 and cSpare 2. The first column then holds one frame and
	    // the last two columns hold two each.
	    while (cxMax*cxMax < cFrames) {
		++cxMax;
	    }
	    int cyMax = cFrames / cxMax;

	    int cSpare = cFrames - cxMax*cyMax;
	
	    int cxCur = 0, cyCur = 0;
	    int x = 0, y = 0;
	    int cx = m_rcDesktop.width / cxMax;
	    int cy = m_rcDesktop.height / cyMax;
	    for (int i = m_cIcons; i < m_aFrames.length; i++) {
		// The last frame in each column takes whatever height remains, so integer division leaves
		// no strip at the bottom.
		m_aFrames[i].setBounds(x, y, cx, cyCur == cyMax-1 ? 
				       m_rcDesktop.height - y : cy);
		++cyCur;
		y += cy;
		if (cyCur >= cyMax) {
		    ++cxCur;
		    cyCur = 0;
		    y = 0;
		    x += cx;
		    // After the first cxMax-cSpare columns, each remaining column gets one extra row,
		    // which places the cSpare leftover frames.
		    if (cxCur == cxMax-cSpare) {
			cyMax += 1;
			cy = m_rcDesktop.height / cyMax;
		    }
		    // The last column stretches to the right edge for the same rounding reason.
		    if (cxCur == cxMax-1) {
			cx = m_rcDesktop.width - x;
		    }
		}
	    }
	}
    }
    
    private static final int SET_CY_MIN = 80;
    private static final int SET_CX_MIN = 80;
    private static final int C_CASCADED_WINDOW_POSITIONS = 12;
    
    /**
     *  Arranges the open sub-windows in a cascade.
     *
     * @see #tile()
     */
    public void cascade() {
	setupListOfFrames();

	arrangeIcons();

	// nothing to cascade when every frame is iconified
	if (m_aFrames.length - m_cIcons <= 0) {
	    return;
	}
	
	// This keeps a strip of at least 80 pixels, or the whole desktop if it is smaller. xyCascade
	// is the largest total offset the cascade may spread over.
	int cyCaption = Math.min(SET_CY_MIN, m_rcDesktop.height);
	int cxCaption = Math.min(SET_CX_MIN, m_rcDesktop.width);
	
	int xyCascade = 
	    Math.min(m_rcDesktop.height - cyCaption,
		     m_rcDesktop.width - cxCaption);

	Insets insets = m_aFrames[m_cIcons].getInsets();
	Rectangle rc = m_aFrames[m_cIcons].getContentPane().getBounds();
	// The step between cascaded frames is the first open frame's height less its content pane
	// height and bottom inset.
	int cyIncrement = m_aFrames[m_cIcons].getBounds().height - rc.height 
	    - insets.bottom;

	// The spread is capped at 12 steps and at one step per open frame. So 3 frames with a 24-pixel
	// step spread over at most 72 pixels.
	xyCascade = Math.min(cyIncrement*C_CASCADED_WINDOW_POSITIONS, xyCascade);
	xyCascade = Math.min(cyIncrement*(m_aFrames.length-m_cIcons), xyCascade);
	
	// Every frame gets the same size: the desktop less the full spread. This way the most offset
	// frame still fits.
	Rectangle rcNew = new Rectangle(0, 0,
					m_rcDesktop.width - xyCascade,
					m_rcDesktop.height - xyCascade);

	for (int i = m_cIcons; i < m_aFrames.length; i++) {
	    try {
		// If the unmaximize is vetoed, it is ignored and the frame is still moved.
		m_aFrames[i].setMaximum(false);
	    } catch (PropertyVetoException e) {
	    }
	    m_aFrames[i].toFront();
	    m_aFrames[i].setBounds(rcNew);
	    rcNew.x += cyIncrement;
	    rcNew.y += cyIncrement;
	    // Once the offset reaches the spread, placement wraps back to the top-left corner.
	    if (rcNew.x >= xyCascade) {
		rcNew.y = rcNew.x = 0;
	    }
	}
    }

    private void arrangeIcons() {
	int cIconsArranged = 0;
	Rectangle rcIcon = new Rectangle();
	int cIconsPerLine = 1;
	for (int i = 0; i < m_aFrames.length && cIconsArranged < m_cIcons; i++) {
	    if (m_aFrames[i].isIcon()) {
		rcIcon = m_aFrames[cIconsArranged].getBounds();
		// Icons run left to right from x=8, in rows that grow upward from the bottom. With
		// 100-wide icons on an 870-wide desktop, 8 fit per row, and the ninth starts a second row
		// above the first.
		cIconsPerLine = m_rcDesktop.width / (rcIcon.width + 8);
		try {
		    m_aFrames[i].setMaximum(false);
		} catch (PropertyVetoException e) {
		}
		m_aFrames[cIconsArranged].setBounds
		    (new Rectangle(8+rcIcon.width * (cIconsArranged % cIconsPerLine),
				   (m_rcDesktop.height - (rcIcon.height + 8)*
				    (1 + cIconsArranged/cIconsPerLine)),
				   rcIcon.width, rcIcon.height));
		cIconsArranged++;
	    }
	}
	if (cIconsArranged > 0) {
	    // This reserves the icon rows so open frames stay above them. With 8 icons per row, 9
	    // icons reserve two rows.
	    m_rcDesktop.height -= (rcIcon.height + 8) * 
		(1 + cIconsArranged/cIconsPerLine);
	}
    }

    /**
     * Partitions m_aFrames in place by swapping each open iconified frame into the next front
     * slot. Closed frames are never counted as icons.
     */
    private void setupListOfFrames() {
	m_rcDesktop = m_desktop.getBounds();
	m_cIcons = 0;
	for (int i = 0; i < m_aFrames.length; i++) {
	    JInternalFrame f = m_aFrames[i];
	    if (!f.isClosed() && f.isIcon()) {
		JInternalFrame fTemp = m_aFrames[m_cIcons];
		m_aFrames[m_cIcons] = f;
		m_aFrames[i] = fTemp;
		m_cIcons++;
	    }
	}	
    }

    /**
     * Deiconifies and selects its frame later on the event thread. If either call throws, such as
     * on a vetoed change, the frame is only shown instead.
     */
    private class DocumentActivator implements ActionListener {
	JInternalFrame frame;

	DocumentActivator(JInternalFrame frame) {
	    this.frame = frame;
	}

	public void actionPerformed(ActionEvent evt) {
	    SwingUtilities.invokeLater(
		new Runnable () {
		    public void run() {
			try {
			    frame.setIcon(false);
			    frame.setSelected(true);
			} catch (Exception e) {
			    frame.show();
			}
		    }
		} );
	}
    }

    private void rebuildWindowMenu() {
	m_windowMenu.removeAll();

	JMenuItem itemTile = 
	    new JMenuItem("Tile", KeyEvent.VK_T);
	itemTile.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    tile();
		}
	    });
       	m_windowMenu.add(itemTile);
	JMenuItem itemCascade = 
		new JMenuItem("Cascade", KeyEvent.VK_C);
	itemCascade.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    cascade();
		}
	    });
       	m_windowMenu.add(itemCascade);
       	m_windowMenu.addSeparator();

	/*
	 *  Group the open windows (that were in the list from before)
	 *  so that they appear near the top of the desktop's list of
	 *  windows:
	 */
	JInternalFrame[] aFrames = m_desktop.getAllFrames();
	// Frames kept from the old m_aFrames are swapped to the front of the fresh desktop list in
	// their old order. iClosedGone counts down for each old frame that is gone, so later frames
	// close the gap. For example, old A,B,C with B gone and desktop order C,X,A becomes A,C,X.
	int iClosedGone = 0;
	for (int iFrame = 0; iFrame < m_aFrames.length; iFrame++) {
	    boolean fFound = false;
	    for (int i = 0; i < aFrames.length; i++) {
		if (m_aFrames[iFrame] == aFrames[i]) {
		    if (i != iFrame + iClosedGone) {
			aFrames[i] = aFrames[iFrame + iClosedGone];
			aFrames[iFrame + iClosedGone] = m_aFrames[iFrame];
		    }
		    fFound = true;
		    break;
		}
	    }
	    if (!fFound) {
		iClosedGone--;
	    }
	}
	m_aFrames = aFrames;
	
	JInternalFrame frameActive = ActiveDocument.get();
	int cAdded = 0;
	// Up to nine visible frames get numbered radio items with mnemonics 1 to 9, and the active
	// frame's item is checked. A tenth visible frame adds a More Windows entry instead and stops
	// the loop.
	for (int i = 0; i < m_aFrames.length && cAdded < 10; i++) {
	    if (m_aFrames[i].isVisible()) {
		cAdded++;
		if (cAdded < 10) {
		    JMenuItem menuItem = 
			new JRadioButtonMenuItem(Integer.toString(cAdded) + " " +
						 m_aFrames[i].getTitle(), m_aFrames[i] == frameActive);
		    menuItem.setMnemonic(KeyEvent.VK_0 + cAdded);
		    menuItem.addActionListener(new DocumentActivator(m_aFrames[i]));
		    m_windowMenu.add(menuItem);
		} else {
		    JMenuItem moreWindowsItem = 
			new JMenuItem("More Windows...", KeyEvent.VK_M);
		    moreWindowsItem.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			        new SelectWindowDialog(WindowArranger.this).show();
			    }
			});
		    m_windowMenu.add(moreWindowsItem);
		    break;
		}
	    }
	}
    }
        
    void rebuildWindowMenuEventually() {
	// The rebuild is posted to the event thread, so the menu changes run there after the listener
	// call has returned.
	SwingUtilities.invokeLater(
	    new Runnable() {
		public void run() {
		    rebuildWindowMenu();
		}
	    });
    }

    public void documentAdded(JInternalFrame frame) {
	rebuildWindowMenuEventually();
    }

    public void documentActivated(JInternalFrame frame) {
	rebuildWindowMenuEventually();
    }

    public void documentClosed(JInternalFrame frame) {
	rebuildWindowMenuEventually();
    }

    private static class SelectWindowDialog extends SplusDialog
    {
	SplusListBox listBox;
	private final WindowArranger windowArranger;

	public SelectWindowDialog(WindowArranger windowArranger) {
	    super("Select Window");
	    this.windowArranger = windowArranger;
	    setModal(true);
	    // Every frame in m_aFrames is listed by title, visible or not, so a list index maps
	    // straight back to the same array slot in activateWindow().
	    String[] asNames = new String[windowArranger.m_aFrames.length];
	    for (int i = 0; i < asNames.length; i++) {
		asNames[i] = windowArranger.m_aFrames[i].getTitle();
	    }
	    listBox = new SplusListBox("Window:", 'W', asNames);
	    listBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	    panel.setBorder(new EmptyBorder(panel.getInsets()));
	    panel.add(listBox);
	    panel.add(Box.createHorizontalGlue());
	    setCenterPanel(panel);
	}

	public void performOk() {
	    activateWindow();
	    dispose();
	}

	public void performApply() {
	    activateWindow();
	}

	private void activateWindow() {
	    int ichActivate = listBox.getSelectedIndex();
	    if (ichActivate < 0) {
		return;
	    }
	    // This reuses the menu's activation path, which defers the work to the event thread. With
	    // nothing selected, it returns without doing anything.
	    windowArranger.new DocumentActivator(windowArranger.m_aFrames[ichActivate]).actionPerformed(null);
	}
    }
}
