package com.dorvilix.splus.eclipse.views.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Ruler column that paints the annotations of a ConsoleHistoryDocument beside the console text, as
 * one band per annotation covering all of its lines.
 */
public class PromptRulerColumn extends AnnotationRulerColumn {
	/**
	 * One mutable region is reused for every annotation in a paint pass, so converting model
	 * ranges to widget ranges allocates no new regions.
	 */
	private class ReusableRegion implements IRegion {
		/** The region's range */
		private int fOffset, fLength;

		public int getLength() {
			return fLength;
		}

		public int getOffset() {
			return fOffset;
		}

		public void update(final int offset, final int length) {
			fOffset = offset;
			fLength = length;
		}

	}

	private class Tuple {
		Annotation annotation;
		Position position;

		Tuple(Annotation annotation, Position position) {
			this.annotation = annotation;
			this.position = position;
		}
	}

	/**
	 * Orders tuples by model offset, so within one layer annotations are painted top to bottom.
	 */
	private class TupleComparator implements Comparator {

		/**
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object arg0, Object arg1) {
			Position p0 = ((Tuple) arg0).position;
			Position p1 = ((Tuple) arg1).position;
			return p0.getOffset() - p1.getOffset();
		}

	}

	/**
	 * Model position comparator.
	 */
	private TupleComparator myTupleComparator = new TupleComparator();

	/** The annotation access extension to this column. */
	private IAnnotationAccessExtension myAnnotationAccess;
	/** The console document whose annotations are painted in this column */
	private ConsoleHistoryDocument myModel;
	/**
	 * Top pixel of the text widget, taken at the start of each paint and used to shift rectangles
	 * into ruler coordinates.
	 */
	private int myScrollPos;

	public PromptRulerColumn(IAnnotationModel model, int width,
			IAnnotationAccess access) {
		super(model, width, access);

		// Without the extension every annotation counts as layer 0, and nothing is painted, since
		// painting goes through this access.
		if (access instanceof IAnnotationAccessExtension)
			myAnnotationAccess = (IAnnotationAccessExtension) access;

		// Annotations are read only from this model; a model of any other type leaves it unset.
		if (model instanceof ConsoleHistoryDocument)
			myModel = (ConsoleHistoryDocument) model;
	}

	/**
	 * @see IVerticalRulerColumn#createControl(CompositeRuler,Composite)
	 */
	public Control createControl(CompositeRuler parentRuler, Composite parent) {
		return super.createControl(parentRuler, parent);
	}

	/**
	 * Paints all annotations of the document 'myModel' which lie in the
	 * visible part of the text widget.
	 * 
	 * @param gc
	 *            the graphics context
	 */
	protected void doPaint1(GC gc) {
		if (null == getCachedTextViewer())
			return;

		ITextViewerExtension5 extension = (ITextViewerExtension5) getCachedTextViewer();

		StyledText textWidget = getCachedTextViewer().getTextWidget();
		myScrollPos = textWidget.getTopPixel();
		final int lineHeight = textWidget.getLineHeight();
		final Point rulerInfoSize = getControl().getSize();

		// -----------------------------
		// set the image to the top of the text area
		// in the editor
		final int topInset = getCachedTextViewer().getTopInset();

		int widgetOffset = getInclusiveTopIndexStartOffset();
		// optimization: retrieve the widgets end offset using the viewers model
		int widgetEndOffset;
		if (textWidget == null || textWidget.isDisposed()) {
			widgetEndOffset = -1;
		} else {
			// Example: top pixel 0, client height 50, line height 12 gives 50 % 12 = 2, so one
			// more partly visible line is included.
			int bottomIndex = getCachedTextViewer().getBottomIndex();
			// the number of fully visible lines - we need to include the line
			// of
			// the top offset
			if ((textWidget.getTopPixel() + textWidget.getClientArea().height)
					% textWidget.getLineHeight() != 0)
				// there is an additional line partially visible - we need to
				// include
				// the line of the bottom offset
				bottomIndex += 1;

			int lineOfEndOffset;
			try {
				IDocument d = getCachedTextViewer().getDocument();
				// guard for artifacts in document
				if (bottomIndex >= d.getNumberOfLines()) {
					bottomIndex = d.getNumberOfLines() - 1;
				}

				lineOfEndOffset = d.getLineOffset(bottomIndex)
						+ d.getLineLength(bottomIndex);
			} catch (BadLocationException e) {
				// A bad line makes the end offset 0, which leaves the visible range empty or
				// negative, so no annotation overlaps it.
				lineOfEndOffset = 0;
			}
			widgetEndOffset = lineOfEndOffset;
		}

		// Widened by one so an annotation starting exactly at the end offset still overlaps;
		// offsets 100 to 140 give length 41.
		int length = widgetEndOffset - widgetOffset;
		if (length != 0)
			length += 1;

		Rectangle r = new Rectangle(0, 0, 0, 0);
		ReusableRegion region = new ReusableRegion();
		int layer, maxLayers, minLayers;
		// If nothing is visible these stay inverted and the layer loop below does not run.
		minLayers = Integer.MAX_VALUE;
		maxLayers = Integer.MIN_VALUE;
		ArrayList tuples = new ArrayList();

		Iterator e = myModel.getAnnotationIterator();
		while (e.hasNext()) {
			Annotation a = (Annotation) e.next();
			Position p = myModel.getPosition(a);
			if (p == null || !p.overlapsWith(widgetOffset, length))
				continue;

			layer = 0;
			if (myAnnotationAccess != null)
				layer = myAnnotationAccess.getLayer(a);

			minLayers = Math.min(minLayers, layer);
			maxLayers = Math.max(maxLayers, layer);
			tuples.add(new Tuple(a, p));
		}

		Collections.sort(tuples, myTupleComparator);
		// Lower layers are painted first so higher layers draw over them.
		for (int i = minLayers; i <= maxLayers; i++) {
			// Assumption: current line height of text widget is equal to line
			// height of this column
			final int size = tuples.size();
			for (int j = 0; j < size; j++) {
				Tuple tuple = (Tuple) tuples.get(j);
				Annotation a = tuple.annotation;
				Position p = tuple.position;

				layer = 0;
				if (myAnnotationAccess != null)
					layer = myAnnotationAccess.getLayer(a);

				if (layer != i)
					continue;

				region.update(p.getOffset(), p.getLength());
				IRegion widgetRegion = extension
						.modelRange2WidgetRange(region);

				if (widgetRegion == null)
					continue;

				int markerLine = extension.widgetLineOfWidgetOffset(widgetRegion
						.getOffset());
				if (markerLine == -1)
					continue;

				// The end line uses the last character of the range; a zero-length range uses its
				// start.
				int endLine = extension.widgetLineOfWidgetOffset(widgetRegion
						.getOffset()
						+ Math.max(widgetRegion.getLength() - 1, 0));
				if (endLine == -1)
					continue;
				int annotationHeight = endLine - markerLine;

				r.x = 0;
				// Example: marker line 5, line height 12, top pixel 30, top inset 2 gives y = 60 -
				// 30 + 2 = 32.
				r.y = markerLine * lineHeight - myScrollPos + topInset;
				r.width = rulerInfoSize.x;
				if (annotationHeight < 0)
					annotationHeight = -annotationHeight;
				r.height = (annotationHeight + 1) * lineHeight;

				// Bands that start below the ruler's visible height are not painted.
				if (r.y < rulerInfoSize.y && myAnnotationAccess != null)
					myAnnotationAccess.paint(a, gc, (Canvas) getControl(), r);
			}
		}
	}

}
