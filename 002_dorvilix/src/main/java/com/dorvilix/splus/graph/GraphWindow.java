/*
 * Provides an internal frame that holds a CanvasTabbedPane of graph canvases, registers itself
 * with a canvas handler, and sizes itself so the visible plot area matches the canvas's requested
 * size. Closing the frame asks the engine to switch off the graphics device behind the tabs.
 * Printing treats each tab as one page, and save-as runs an export command. Both go through static
 * helpers that take the tabbed pane as a parameter, so other windows that hold a CanvasTabbedPane
 * can reuse them.
 */
package com.dorvilix.splus.graph;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SaveAsable;
import com.dorvilix.splus.SplusCanvasHandler;
import com.dorvilix.splus.SplusPrintable;
import com.dorvilix.splus.SplusSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * GraphWindow is a frame for viewing and controlling graph output. It contains
 * a tabbed pane of different graph canvases as tabs.
 */
public class GraphWindow extends JInternalFrame implements SplusPrintable, SaveAsable {

    CanvasTabbedPane paneTabs;

    /**
     * Shared by every GraphWindow and incremented once per construction, so titles run "Graph
     * Window 1", "Graph Window 2", and so on.
     */
    static int graphNameCounter = 0;

	/**
	 * GraphWindow constructor.
	 * @param handler -  Instance of a class implementing SplusCanvasHandler, may be null
	 */
    public GraphWindow(SplusCanvasHandler handler, SCanvas canvas) {
        // The four flags make the frame resizable, closable, maximizable and iconifiable.
        super("", true, true, true, true);

		// If the splus.shome property is unset the path starts at "/java/res".
		setFrameIcon(new ImageIcon(System.getProperty("splus.shome", "") + "/java/res/graphwin.gif"));
        graphNameCounter++;

		setTitle("Graph Window " + graphNameCounter);

		paneTabs = new CanvasTabbedPane();
		JComponent contentPane = (JComponent)getContentPane();
		contentPane.setLayout(new BorderLayout());
        contentPane.add(paneTabs, BorderLayout.CENTER);

        if (handler != null) {
            handler.addGraphWindow(this);
        }

		paneTabs.setActiveCanvas(canvas);
		paneTabs.addCanvasTab(canvas);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				// Only a device number above zero triggers cleanup; the canvases are unlinked from
				// the pane before the engine is told to close that device.
				int dev = paneTabs.getDeviceNumber();
				if (dev > 0) {
					paneTabs.unlinkCanvases();
					// The braces run dev.off for this device and then yield an empty vector as the
					// expression's value.
					String cmd = "{dev.off(" + dev + ");vector(\"missing\",0)}\n";
					SplusSystem.getEngineQueryHandler().processDataQuery(cmd, 5);
				}
			}
		});

		// determine size of plot to be shown (default if necessary)
		Dimension gSize = null;
		if (canvas != null) {
			gSize = new Dimension(canvas.getUserSize());  // must copy for changes
		}
		// Falls back to 520 by 390 when there is no canvas or its requested size has a zero or
		// negative side.
		if (gSize == null || (gSize.width < 1 || gSize.height < 1)) {
			gSize = new Dimension(520, 390);
		}
		// For example, a requested 1200 by 50 becomes 1000 by 100.
		gSize.width = Math.min(1000, Math.max(100, gSize.width));  // limit range
		gSize.height = Math.min(1000, Math.max(100, gSize.height));

		// initial sets window size to graphics area plus the borders and title bar
		setSize(gSize.width + 10, gSize.height + 47);
		// Showing the frame lays it out, which gives the canvas component a real size that the
		// next step can measure.
		show();

		// now resize to correct actual graphics area
		Dimension cSize = paneTabs.getCanvasComponent().getSize();
		// Corrects for the guessed border sizes. If 520 by 390 was wanted but the canvas came out
		// 510 by 370, the frame grows by 10 and 20.
		setSize(getWidth() + gSize.width - cSize.width, getHeight() + gSize.height - cSize.height);
    }

	public int getNumberOfPages() { return paneTabs.getTabCount(); }

	/**
	 * Method implementing the java.awt.print.Printable interface.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		return doPrint(g, pf, pageIndex, paneTabs);
	}


	// static method for use by other *Windows
	static int doPrint(Graphics g, PageFormat pf, int pageIndex, CanvasTabbedPane paneTabs) {
		if (pageIndex >= paneTabs.getTabCount()) {
			return Printable.NO_SUCH_PAGE;
		}

		SCanvas c = paneTabs.getCanvas(pageIndex);
		int canvasW = c.getWidth();
		int canvasH = c.getHeight();
		try {
			int pageW = (int)pf.getImageableWidth() - 2 * 4;
			int pageH = (int)pf.getImageableHeight() - 2 * 4;
			int pageX = (int)pf.getImageableX() + 4;
			int pageY = (int)pf.getImageableY() + 4;

			Dimension d = c.getBestFitSize(new Dimension(pageW, pageH));
			c.setSize(d.width, d.height);
			g.translate(pageX + (pageW - d.width) / 2, pageY + (pageH - d.height) / 2);
			c.paint(g);
		}
		finally {
			c.setSize(canvasW, canvasH);
		}
		return Printable.PAGE_EXISTS;
	}

	public File saveAs(Frame f, File file) {
		return doSaveAs(f, file, paneTabs);
	}

	/**
	 * A non-null file only sets the working directory; ExportGraphCommand does the export and any
	 * file choice. The return value is the working directory as read after the export runs.
	 */
	static File doSaveAs(Frame f, File file, CanvasTabbedPane paneTabs) {
		if (file != null) {
			SplusSystem.setCwd(file);
		}
        ExportGraphCommand exportGraphCommand = new ExportGraphCommand(f, paneTabs);
        exportGraphCommand.doExecute();

		return SplusSystem.getCwd();
	}

	public void save() { }

    public CanvasTabbedPane getCanvasTabbedPane() { return paneTabs; }

	public SCanvas getCanvas() { return paneTabs.getCanvas(); }

	public SCanvas getCanvas(int index) {
		return paneTabs.getCanvas(index);
	}

    public void zoom(double factor) { paneTabs.zoom(factor); }
    public void zoomToRect() { paneTabs.zoomToRect(); }
    public void zoomToFrame() { paneTabs.zoomToFrame(); }
}
