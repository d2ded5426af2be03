/*
 * Defines clickable regions over a graph, each with a label and an action string, in one of three
 * layouts: rectangles given by corner pairs, polygons whose points are split by NaN separators, or
 * all pieces merged into one region. The constructor normalizes the raw arrays, splits polygon
 * point runs and recognizes SHOWIMAGE actions. Window-coordinate rectangles, polygons, parsed
 * SELECT tags and total bounds are built lazily on first use and cached in transient fields;
 * graphSizeChanged and releaseMemory drop them so the next call rebuilds them. getHit picks the
 * region nearest a point and returns a Hit that bounds, outlines or fills it, while
 * getIntersectingTags reports the tags of regions touched by a dragged rectangle. The XML methods
 * write and read back the raw arrays and the two mode flags.
 */
package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

class SGraphIdentify extends SGraphCommand
{
  // RECTANGLES
  //     X1, Y1, X2, Y2 are coordinates of corners of rectangles
  //     Labels & Actions arrays are one to one with rectangles if lengths match
  //
  // OR
  //
  // POLYGONS
  //     X1, Y1 are coordinates of polygon points
  //     X2, Y2 are null
  //     NaN's are used as seperators
  //     Labels & Actions arrays are one to one with polygons if lengths match
  //
  // OR
  //
  // ONE REGION
  //     all rectangles or polygons together form a single region
  //     Labels & Actions arrays have 1 element
  //
  // Rectangle tag selection:
  //     If included in the action command for "rectagle" & "polygons" select tags, certain params are used:
  //     Added optional RECT parameter:
  //           To not select any tags matching the region when dragging out a rectangle
  //           in a mode that supports it:
  //                <SELECT TAG="FOO" RECT="F">
  //     Accepted values for turning it off: OFF, F, FALSE, NO

  private float[]  m_x1 = null, m_y1 = null, m_x2 = null, m_y2 = null;
  private String[] m_labels = null;
  private String[] m_actions = null;
  private boolean  m_isPolygons = false;
  private boolean  m_isOneRegion = false;
  private int      m_numRegions = 0;
  /**
   * One [start index, point count] pair per polygon, indexing into m_x1 and m_y1; stays null in
   * rectangle mode.
   */
  private int[][]  m_polyRuns = null;
  /**
   * Indexed like m_actions; created only when some action in plain rectangle mode parses as a
   * SHOWIMAGE element, so the other entries stay null.
   */
  private ImageRegionInfo[] m_imageRegionInfo = null;

  SGraphIdentify(float[] x1, float[] y1, float[] x2, float[] y2, String[] labels, String[] actions,
                 boolean isPolygons, boolean isOneRegion)
  {
      m_isPolygons = isPolygons;
      m_isOneRegion = isOneRegion;
      // A null x1 becomes an empty array, so every loop below sees zero points instead of failing.
      m_x1 = (x1 == null) ? new float[0] : x1;
      // y1 is cut or padded with NaN to match x1; a null y1 becomes an all-zero array of that
      // length, since Java fills new float arrays with zeros.
      m_y1 = resizeFloatArray(y1, m_x1.length);
      // In polygon mode x2 and y2 are forced to empty arrays because only x1 and y1 carry points.
      m_x2 = resizeFloatArray(x2, (m_isPolygons) ? 0:m_x1.length);
      m_y2 = resizeFloatArray(y2, (m_isPolygons) ? 0:m_x1.length);

      // In rectangle mode each corner pair is one region.
      m_numRegions = m_x1.length;
      m_polyRuns = null;

      if (m_isPolygons)
      {
          // Find number of poly and where in data they start

          m_numRegions = 1;

          for (int i=0; i<m_x1.length; i++)
              if (Float.isNaN(m_x1[i]) || Float.isNaN(m_y1[i]))
                  m_numRegions++;

          m_polyRuns = new int[m_numRegions][2];   // each one has start run and length

          int iStart = 0;
          // Each separator closes the current run; in the example the first run is start 0, length
          // 3, and the next run begins at index 4.
          for (int iPoly=0, i=0; i<m_x1.length; i++)
          {
              if (Float.isNaN(m_x1[i]) || Float.isNaN(m_y1[i]))
              {
                  m_polyRuns[iPoly][0] = iStart;
                  m_polyRuns[iPoly][1] = i - iStart;
                  iStart = i + 1;
                  iPoly++;
              }
          }

          // The final run goes from just after the last separator to the end: start 4, length 3 in
          // the example.
          m_polyRuns[m_numRegions-1][0] = iStart;
          m_polyRuns[m_numRegions-1][1] = m_x1.length - iStart;
      }

      // One-region mode collapses to a single label and action, while m_polyRuns and the corner
      // arrays keep every piece for drawing and hit testing.
      if (m_isOneRegion)
          m_numRegions = 1;

      // These arrays can end up shorter than m_numRegions, which is why getRegionLabel and
      // getRegionAction return "" for indices past the end.
      m_labels = resizeStringArrayCutTrailing(labels, m_numRegions);
      m_actions = resizeStringArrayCutTrailing(actions, m_numRegions);

      m_rects = null;
      m_polygons = null;
      m_astrTags = null;
      m_totalBounds = null;

      m_imageRegionInfo = null;

      // Images are only placed in plain rectangle mode, because ImageRegionInfo draws into the
      // rectangle whose index equals its action index.
      if (!m_isPolygons && !m_isOneRegion)
      {
          for (int i=0; i<m_actions.length; i++)
          {
              // A cheap substring test comes before the full XML parse; an action that fails to
              // parse is skipped and gets no image.
              if (m_actions[i] != null && m_actions[i].toUpperCase().indexOf("SHOWIMAGE") >= 0)
              {
                  XMLElement el = new XMLElement();
                  try { el.parseString(m_actions[i]); }
                  catch(Exception e) { continue; }

                  if (el.getTagName() != null && el.getTagName().equalsIgnoreCase("SHOWIMAGE"))
                  {
                      String s = el.getProperty("HREF");
                      if (s == null)
                          s = "";

                      // The array is sized to the action count so the index of each entry matches
                      // its action and rectangle.
                      if (m_imageRegionInfo == null)
                          m_imageRegionInfo = new ImageRegionInfo[m_actions.length];

                      m_imageRegionInfo[i] = new ImageRegionInfo(s, i);
                  }
              }
          }
      }
  }

  /**
   * Returns the array itself when it already has the requested size; otherwise copies the prefix
   * and pads with NaN, e.g. {1,2} resized to 4 gives {1,2,NaN,NaN}. A null array yields an
   * all-zero array.
   */
  private float[] resizeFloatArray(float[] array, int size)
  {
      if (array == null || array.length != size)
      {
          float[] array2 = new float[size];

          if (array != null)
          {
              int min = array.length;
              for (int i=0; i<array2.length; i++)
                  array2[i] = (i < min) ? array[i] : Float.NaN;
          }

          array = array2;
      }

      return array;
  }

  /**
   * Example: {"a", null, "b", "", null} with size 5 gives the trimmed size 3 and the copy
   * {"a","","b"}. Interior nulls are replaced by "" only when a copy is made; an array already of
   * the final size is returned as it is.
   */
  private String[] resizeStringArrayCutTrailing(String[] array, int size)
  {
      // accept what we can get

      size = Math.min(size, (array == null) ? 0:array.length);

      // cut off trailing nulls or empty strings

      while (size > 0 && (array[size-1] == null || array[size-1].length() < 1))
          size--;

      if (array == null || array.length != size)
      {
          String[] array2 = new String[size];

          int min = (array == null) ? 0:array.length;

          for (int i=0; i<array2.length; i++)
          {
              if (i < min)
                  array2[i] = array[i];
              if (array2[i] == null)
                  array2[i] = "";
          }

          array = array2;
      }

      return array;
  }

  /**
   * Out-of-range numbers, including those past a trimmed label array, give "".
   */
  String getRegionLabel(int num)
  {
      return (num < 0 || num >= m_labels.length) ? "":m_labels[num];
  }

  String getRegionAction(int num)
  {
      return (num < 0 || num >= m_actions.length) ? "":m_actions[num];
  }

  /**
   * Only SHOWIMAGE regions draw anything here; the other regions appear only when highlighted or
   * hit.
   */
  void display(SCanvasAWT qp, Graphics g)
  {
      if (m_imageRegionInfo != null)
          for (int i=0; i<m_imageRegionInfo.length; i++)
              if (m_imageRegionInfo[i] != null)
                  m_imageRegionInfo[i].display(qp, g);
  }

  /**
   * Loads one image from a location resolved against the canvas document base and draws it,
   * scaled, into rectangle m_cmdNum.
   */
  protected class ImageRegionInfo
  {
      private Image   m_grabbedImage = null;
      private int     m_width = -1, m_height = -1;
      private String  m_location = null;
      private int     m_cmdNum = 0;
      /**
       * Once set, this flag stops every later initImage call from trying the load again.
       */
      private boolean m_failedGettingImage = false;

      ImageRegionInfo(String location, int cmdnum)
      {
          m_location = location;
          m_cmdNum   = cmdnum;
      }

      void initImage(SCanvasAWT qp)
      {
          if (m_failedGettingImage)
              return;

          if (m_grabbedImage != null)
              return;

          // The flag is set before the attempt, so any exception leaves it true; it is cleared
          // only after the image reports valid dimensions.
          m_failedGettingImage = true;
          m_width = -1; m_height = -1;

          try
          {
              URL url = new URL(qp.getDocumentBase(), m_location);
              Image image = Toolkit.getDefaultToolkit().getImage(url);

              // wait for image to load
              MediaTracker tracker = new MediaTracker(SGraphCommand.getCreateImageComponent());
              tracker.addImage(image, 0);
              // The tracker waits at most 1000 ms; the image may still be loading afterwards.
              tracker.waitForID(0, 1000);

              // See if we are done
              for (int i=0; true; i++)
              {
                  // A size of -1 means the size is not known yet. The size is checked five times,
                  // at i = 0 through 4, with a 100 ms sleep between checks, so up to about 400 ms
                  // more pass before the exception.
                  m_width = image.getWidth(null);
                  m_height = image.getHeight(null);

                  if (m_width >= 0 && m_height >= 0)
                      break;
                  
                  if (i > 3)
                      throw new Exception("can't access image");
                  
                  Thread.sleep(100);
              }

              m_grabbedImage = image;
              m_failedGettingImage = false;
          }
          catch (Throwable e)
          {
              // Failures are printed only in debug or applet mode; otherwise they are silent and
              // the placeholder is drawn.
              if (qp.getDebug() || qp.getInApplet())
                  System.out.println("Error retrieving image " + m_location + ": " + e);
          }
      }

      void display(SCanvasAWT qp, Graphics g)
      {
          initImage(qp);
          // A rectangle whose corners contain NaN is null, and nothing is drawn for it.
          updateRects(qp);

          Rectangle r = m_rects[m_cmdNum];
          if (r == null)
              return;

          // draw the image or our own image
          
          if (m_failedGettingImage || m_grabbedImage == null)
          {
              // The placeholder is a gray box with a border, an inner box of half the size, and
              // both diagonals.
              g.setColor(Color.lightGray);
              g.fillRect(r.x, r.y, r.width, r.height);

              g.setColor(Color.black);
              g.drawRect(r.x, r.y, r.width, r.height);
              g.drawRect(r.x + (r.width/4), r.y + (r.height/4), r.width / 2, r.height / 2);
              g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
              g.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);
          }
          else
          {
              g.drawImage(m_grabbedImage, r.x, r.y, r.width, r.height, null);
          }
      }
  }

  /**
   * Fills every region whose SELECT tag is in the given set; the clip is narrowed first and
   * restored afterwards when identify clipping is on.
   */
  void highlightActiveRegions(SCanvasAWT qp, Graphics g, TagSet highlightTagSet)
  {
      // Clip

      Rectangle oldClip = null;
      if (qp.getClipIdentify())
          oldClip = setParClip(qp, g);

      for (int i=0; i<m_numRegions; i++)
      {
          String tag = getTag(i);

          if (tag != null && highlightTagSet.contains(tag))
              drawActiveRegion(qp, g, i, true, true);
      }

      // UnClip

      if (qp.getClipIdentify())
          resetClip(qp, g, oldClip);
  }

  /**
   * In one-region mode only number 0 draws, and it draws every piece; otherwise the single
   * rectangle or polygon with that index is drawn.
   */
  private void drawActiveRegion(SCanvasAWT qp, Graphics g, int cmdNumber, boolean filled, boolean bumpUp)
  {
      if (m_isOneRegion)
      {
          if (cmdNumber != 0)
              return;

          // Polygon pieces come from the runs; rectangle pieces are the corner pairs.
          int n = m_isPolygons ? m_polyRuns.length:m_x1.length;
          for (int i=0; i<n; i++)
              if (m_isPolygons)
                  drawActiveRegionPoly(qp, g, i, filled, bumpUp);
              else
                  drawActiveRegionRect(qp, g, i, filled, bumpUp);
      }
      else if (m_isPolygons)
          drawActiveRegionPoly(qp, g, cmdNumber, filled, bumpUp);
      else
          drawActiveRegionRect(qp, g, cmdNumber, filled, bumpUp);
  }

  private void drawActiveRegionRect(SCanvasAWT qp, Graphics g, int cmdNumber, boolean filled, boolean bumpUp)
  {
      updateRects(qp);
      if (cmdNumber < 0 || cmdNumber >= m_rects.length)
          return;

      // get the rectangle
      // bump up width and height if too small if requested
      // draw

      Rectangle r = m_rects[cmdNumber];
      if (r == null)
          return;

      // Each small side grows by half its shortfall on both ends: a width of 4 gives q = 3 and a
      // width of 10, but a width of 5 gives q = 2 and only 9 because of integer division.
      if (bumpUp && (r.width < 10 || r.height < 10))
      {
          Rectangle r2 = new Rectangle(r);
          if (r2.width < 10)
          {
              int q = (10 - r2.width) / 2;
              r2.grow(q, 0);
          }
          if (r2.height < 10)
          {
              int q = (10 - r2.height) / 2;
              r2.grow(0, q);
          }
          r = r2;
      }

      if (filled)
          g.fillRect(r.x, r.y, r.width, r.height);
      else
          g.drawRect(r.x, r.y, r.width, r.height);
  }

  private void drawActiveRegionPoly(SCanvasAWT qp, Graphics g, int cmdNumber, boolean filled, boolean bumpUp)
  {
      // if a bounding rectangle is tiny, draw the rect instead
      updatePolygons(qp);

      if (cmdNumber < 0 || cmdNumber >= m_polygons.length)
          return;

      Polygon poly = m_polygons[cmdNumber];
      if (poly == null)
          return;

      // A polygon under 10 pixels in either direction is replaced by its enlarged bounding box so
      // it stays visible.
      Rectangle r = poly.getBounds();
      if (bumpUp && (r.width < 10 || r.height < 10))
      {
          r = new Rectangle(r);
          if (r.width < 10)
          {
              int q = (10 - r.width) / 2;
              r.grow(q, 0);
          }
          if (r.height < 10)
          {
              int q = (10 - r.height) / 2;
              r.grow(0, q);
          }

          if (filled)
              g.fillRect(r.x, r.y, r.width, r.height);
          else
              g.drawRect(r.x, r.y, r.width, r.height);
      }
      else
      {
          if (filled)
              g.fillPolygon(poly);
          else
              g.drawPolygon(poly);
      }
  }

  /**
   * Parses each region's action once and caches the tag; the cache lives until releaseMemory
   * clears it.
   */
  protected void updateTags()
  {
      // find tags
      //    called from selectable implementations
      //    parse<SELECT TAG="FOO" RECT="F">

      if (m_astrTags == null)
      {
          // The opt-out flags are rebuilt together with the tags and allocated only if some region
          // turns rectangle selection off.
          m_tagIgnoresRectSelect = null;
          m_astrTags = new String[m_numRegions];

          for (int i=0; i<m_numRegions; i++)
          {
              XMLElement el = new XMLElement();
              String cmd = getRegionAction(i);
              // A region without an action gets a null tag, so it is never highlighted and never
              // returned by tag selection.
              if (cmd == null || cmd.length() == 0)
              {
                  m_astrTags[i] = null;
                  continue;
              }

              try { el.parseString(cmd); }
              catch(Exception e) { m_astrTags[i] = null; continue; }

              String tag = el.getTagName();
              // Only a SELECT element gives a tag; SHOWIMAGE and any other action leave it null.
              if (tag != null && tag.equalsIgnoreCase("SELECT"))
              {
                  m_astrTags[i] = el.getProperty("TAG");

                  String ans = el.getProperty("RECT");
                  if (ans != null && (ans.equalsIgnoreCase("OFF") || ans.equalsIgnoreCase("F") ||
                                      ans.equalsIgnoreCase("FALSE") || ans.equalsIgnoreCase("NO")))
                      {
                          if (m_tagIgnoresRectSelect == null)
                          {
                              m_tagIgnoresRectSelect = new boolean[m_numRegions];
                              for (int j=0; j<m_numRegions; j++)
                                  m_tagIgnoresRectSelect[j] = false;
                          }

                          m_tagIgnoresRectSelect[i] = true;
                      }
              }
              else
                  m_astrTags[i] = null;
          }
      }
  }

  // assumes checks have been made & bounds are obeyed
  protected boolean getTagIgnoresRectSelect(int regionNumber)
  {
      // The region number is not range-checked here; callers must pass an index below
      // m_numRegions.
      updateTags();

      if (m_tagIgnoresRectSelect == null)
          return false;

      return m_tagIgnoresRectSelect[regionNumber];
  }

  // assumes checks have been made & bounds are obeyed
  protected String getTag(int regionNumber)
  {
      updateTags();

      return m_astrTags[regionNumber];
  }

  /**
   * Always true, so every identify command is tested by getHit.
   */
  public boolean canHit()
  {
      return true;
  }

  /**
   * Built only in rectangle mode and only once until a cache reset; each rectangle keeps the index
   * of its corner pair.
   */
  void updateRects(SCanvasAWT qp)
  {
      if (m_rects == null && !m_isPolygons)
      {
          int num = m_x1.length;
          Rectangle[] rects = new Rectangle[num];

          for (int i=0; i<num; i++)
          {
              // for isolated NaN's just ignore
              if (Float.isNaN(m_x1[i]) || Float.isNaN(m_y1[i]) || Float.isNaN(m_x2[i]) || Float.isNaN(m_y2[i]))
              {
                  rects[i] = null;
                  continue;
              }

              // create rectangle

              int x1 = valToWindowX(qp, m_x1[i]);
              int y1 = valToWindowY(qp, m_y1[i]);
              int x2 = valToWindowX(qp, m_x2[i]);
              int y2 = valToWindowY(qp, m_y2[i]);

              // Corners may arrive in any order; swapping gives a top-left origin. The +1 counts
              // both end pixels, so x1 = 10 and x2 = 20 give a width of 11.
              if (x1 > x2) { int q = x1; x1 = x2; x2 = q; }     // swap x1 & x2
              if (y1 > y2) { int q = y1; y1 = y2; y2 = q; }     // swap y1 & y2

              rects[i] = new Rectangle(x1, y1, x2-x1+1, y2-y1+1);
          }

          m_rects = rects;
      }
  }

  /**
   * One polygon is built per run; an empty run gives null, which every consumer skips.
   */
  void updatePolygons(SCanvasAWT qp)
  {
      if (m_polygons == null && m_isPolygons)
      {
          int num = m_polyRuns.length;
          Polygon[] polygons    = new Polygon[num];

          for (int i=0; i<num; i++)
          {
              int iStart = m_polyRuns[i][0];
              int iLen   = m_polyRuns[i][1];
              if (iLen < 1)
                  polygons[i] = null;
              else
              {
                  int[] iX = new int[iLen];
                  int[] iY = new int[iLen];
                  for (int j=0; j<iLen; j++)
                  {
                      iX[j] = valToWindowX(qp, m_x1[iStart+j]);
                      iY[j] = valToWindowY(qp, m_y1[iStart+j]);
                  }

                  polygons[i] = new Polygon(iX, iY, iLen);
              }
          }

          m_polygons = polygons;
      }
  }

  /**
   * The result is the union of all non-null pieces, cached until the size changes; an empty
   * Rectangle is returned when there are none.
   */
  public Rectangle getBounds(SCanvasAWT qp)
  {
      if (m_totalBounds != null)
          return m_totalBounds;

      Rectangle bounds = null;

      if (m_isPolygons)
      {
          updatePolygons(qp);
          for (int i=0; i<m_polygons.length; i++)
              if (m_polygons[i] != null)
                  if (bounds == null)
                      bounds = new Rectangle(m_polygons[i].getBounds());
                  else
                      bounds = bounds.union(m_polygons[i].getBounds());
      }
      else
      {
          // rectangles

          updateRects(qp);
          for (int i=0; i<m_rects.length; i++)
              if (m_rects[i] != null)
                  if (bounds == null)
                      bounds = new Rectangle(m_rects[i]);
                  else
                      bounds = bounds.union(m_rects[i]);
      }

      if (bounds == null) bounds = new Rectangle();
      m_totalBounds = bounds;

      return m_totalBounds;
  }

  public SCanvasHit getHit(SCanvasAWT qp, int wx, int wy)
  {
      // find the closest
      //    if overlap, the choice is arbitrary
      //    if two are the same distance, take the first

      int number = -1;
      int closestDistance = -1;

      // check to make sure we are within bounds if clipping

      if (qp.getClipIdentify() && !(getClipBounds(qp).contains(wx, wy)))
          return null;

      // find out if we are anywhere near

      Rectangle bounds = getBounds(qp);
      int loosePixels = 10;

      // Quick rejection: a point more than 10 pixels from the total bounds cannot be near any
      // piece.
      int q = simpleDistanceToRect(wx, wy, bounds);
      if (q > loosePixels)
          return null;

      // find the distance for each

      if (m_isPolygons)
      {
          updatePolygons(qp);
          int num = m_polygons.length;
          for (int i=0; i<num; i++)
          {
              if (m_polygons[i] == null)
                  continue;

              // A containing polygon wins at once and later pieces are not examined.
              if (m_polygons[i].contains(wx, wy))
              {
                  number = i;
                  closestDistance = 0;
                  break;
              }

              // if rectangle is small, we will accept some looseness
              Rectangle r = m_polygons[i].getBounds();
              // Only polygons under 10 pixels wide or high are hit by distance; larger ones must
              // contain the point.
              if (r.width < 10 || r.height < 10)
              {
                  int dist = simpleDistanceToRect(wx, wy, r);
                  if (closestDistance < 0 || dist < closestDistance)
                  {
                      number = i;
                      closestDistance = dist;
                  }
              }
          }
      }
      else
      {
          updateRects(qp);
          int num = m_rects.length;
          boolean checkImages = m_imageRegionInfo != null;
          for (int i=0; i<num; i++)
          {
              // Rectangles showing an image are skipped, so they are never hit.
              if (checkImages && i < m_imageRegionInfo.length && m_imageRegionInfo[i] != null)
                  continue;

              if (m_rects[i] == null)
                  continue;

              if (m_rects[i].contains(wx, wy))
              {
                  number = i;
                  closestDistance = 0;
                  break;
              }

              // The strict comparison keeps the earlier rectangle when two distances tie.
              q = simpleDistanceToRect(wx, wy, m_rects[i]);
              if (closestDistance < 0 || q < closestDistance)
              {
                  number = i;
                  closestDistance = q;
              }
          }
      }

      // The nearest piece must be within 10 pixels.
      if (number < 0 || closestDistance > loosePixels)
          return null;

      // In one-region mode any piece maps to region 0, which carries the only label and action.
      if (m_isOneRegion)
          number = 0;

      return new Hit(number);
  }

  /**
   * Adds the horizontal and vertical gaps and gives 0 inside or on the edge, with the right and
   * bottom edges at x+width and y+height. Point (25,5) against rectangle (10,10,10,10): right edge
   * 20 gives 5, top 10 gives 5, total 10.
   */
  private int simpleDistanceToRect(int px, int py, Rectangle r)
  {
      int d = 0;

      int left = r.x;
      int right = r.x + r.width;
      int top = r.y;
      int bottom = r.y + r.height;

      if (px < left)
          d += left - px;
      if (px > right)
          d += px - right;
      if (py < top)
          d += top - py;
      if (py > bottom)
          d += py - bottom;

      return d;
  }

  public String[] getIntersectingTags(Rectangle rect, SCanvasAWT qp)
  {
      // if one region
      //    0 tags if outside clip
      //    return the tag & quit if it intersects

      if (rect == null || rect.width < 0 || rect.height < 0)
          return new String[0];

      // A merged region with no tag, or one that opts out of rectangle selection, can never match.
      if ((m_isOneRegion && getTag(0) == null) ||
          (m_isOneRegion && getTagIgnoresRectSelect(0)))
          return new String[0];

      // check clip
      //    intersect bounds
      //    return 0 tags if outside clip

      if (qp.getClipIdentify())
      {
          Rectangle clip = getClipBounds(qp);
          if (rect.intersects(clip) == false)
              return new String[0];

          // The drag rectangle is narrowed to the clip area, so parts outside it cannot select.
          rect = rect.intersection(clip);
      }

      // add all the ones to the vector

      Vector vc = new Vector();

      if (m_isPolygons)
      {
          updatePolygons(qp);
          // One-region mode walks every piece; otherwise the region count equals the piece count.
          for (int i=0; i<(m_isOneRegion ? m_polygons.length : m_numRegions); i++)
          {
              // In one-region mode every piece carries the single tag at index 0.
              int tagIndex = m_isOneRegion ? 0 : i;
              String tag = getTag(tagIndex);
              Polygon poly = m_polygons[i];

              if (getTagIgnoresRectSelect(tagIndex) || tag == null || poly == null || !polygonIntersectsRectangle(poly, rect))
                  continue;

              // One matching piece is enough to return the single shared tag.
              if (m_isOneRegion)
                  return new String[] {getTag(0)};

              // A tag is added once per matching region, so regions sharing a tag give duplicates.
              vc.addElement(tag);
          }
      }
      else
      {
          updateRects(qp);
          for (int i=0; i<(m_isOneRegion ? m_rects.length : m_numRegions); i++)
          {
              // In one-region mode every piece carries the single tag at index 0.
              int tagIndex = m_isOneRegion ? 0 : i;
              String tag = getTag(tagIndex);
              Rectangle region = m_rects[i];

              if (getTagIgnoresRectSelect(tagIndex) || tag == null || region == null || !rect.intersects(region))
                  continue;

              if (m_isOneRegion)
                  return new String[] {getTag(0)};

              vc.addElement(tag);
          }
      }

      String[] strings = new String[vc.size()];
      vc.copyInto(strings);

      return strings;
  }

  /**
   * Tests from cheapest to costliest: bounding boxes, polygon vertices inside the rectangle,
   * rectangle corners inside the polygon, then every edge against the rectangle sides.
   */
  private boolean polygonIntersectsRectangle(Polygon poly, Rectangle rect)
  {
      int npoints = poly.npoints;
      int[] xpoints = poly.xpoints;
      int[] ypoints = poly.ypoints;

      // make sure poly is even in the zone

      if (!poly.getBounds().intersects(rect))
          return false;

      // if any polygon coordinate is inside the rectangle, they intersect

      for (int i=0; i<npoints; i++)
          if (rect.contains(xpoints[i], ypoints[i]))
              return true;

      // if any rectangle corner is inside the polygon, they intersect

      if (poly.contains(rect.x, rect.y) ||
          poly.contains(rect.x + rect.width, rect.y) ||
          poly.contains(rect.x, rect.y + rect.height) ||
          poly.contains(rect.x + rect.width, rect.y + rect.height))
          return true;

      // create a line for each polygon point
      //     check whether any of the segments intersect the rectangle

      int lastX = xpoints[npoints-1];
      int lastY = ypoints[npoints-1];

      for (int i=0; i<npoints; i++)
      {
          int x = xpoints[i];
          int y = ypoints[i];

          if (lineIntersectsRectangle(lastX, lastY, x, y, rect))
              return true;

          lastX = x; lastY = y;
      }

      return false;
  }

  /**
   * Endpoint containment and a bounding-box rejection come before the four side tests.
   */
  private boolean lineIntersectsRectangle(int x1, int y1, int x2, int y2, Rectangle rect)
  {
      // if either endpoint is in the rectangle, true
      if (rect.contains(x1, y1) || rect.contains(x2, y2))
          return true;

      // see if the line as a bounding box could intersect
      //    the rectangle

      if (rect.x > Math.max(x1, x2) || rect.y > Math.max(y1, y2) ||
          rect.x + rect.width < Math.min(x1, x2) ||
          rect.y + rect.height < Math.min(y1, y2))
              return false;

      // check whether the line intersects any of the 4 sides

      // left line
      if (lineIntersectsLine(x1, y1, x2, y2, rect.x, rect.y, rect.x, rect.y + rect.height))
          return true;

      // top line
      if (lineIntersectsLine(x1, y1, x2, y2, rect.x, rect.y, rect.x + rect.width, rect.y))
          return true;

      // right line
      if (lineIntersectsLine(x1, y1, x2, y2, rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height))
          return true;

      // bottom line
      if (lineIntersectsLine(x1, y1, x2, y2, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height))
          return true;

      return false;
  }

  /**
   * Solves the two segments as parametric lines: ua is the position along the first and ub along
   * the second, and both in [0,1] means they cross. For (0,0)-(10,10) against (0,10)-(10,0): denom
   * = -200, numA = numB = -100, so ua = ub = 0.5 and the result is true.
   */
  private boolean lineIntersectsLine(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
      // returns TRUE if the coordinates touch

      int denom = (x2-x1) * (y4-y3) - (y2-y1) * (x4-x3);

      // If the denominators for the equations for ua and ub are
      // zero then the two lines are parallel.

      if (denom == 0)
          return false;

      // a zero numerator for ua is treated as touching

      double numB, numA;
      numA = (y1-y3) * (x4-x3) - (x1-x3) * (y4-y3);
      numB = (y1-y3) * (x2-x1) - (x1-x3) * (y2-y1);

      if (numA == 0)
          return true;

      double ua = numA / denom;
      if (ua < 0 || ua > 1.0)
          return false;

      double ub = numB / denom;
      if (ub < 0 || ub > 1.0)
          return false;

      return true;
  }

  /**
   * Stands for one region of the enclosing command; two hits are equal when they share a region
   * number and the same command object.
   */
  protected class Hit implements SCanvasHitRegion
  {
      int m_hitRegionNum = 0;

      Hit(int hitRegionNum)
      {
          m_hitRegionNum = hitRegionNum;
      }

      public SGraphCommand getCmd()
      {
          return SGraphIdentify.this;
      }

      public boolean equals(Object o)
      {
          if (o == null || !(o instanceof Hit))
              return false;

          Hit h = (Hit) o;

          return m_hitRegionNum == h.m_hitRegionNum && getCmd() == h.getCmd();
      }

      /**
       * The region's bounds, or the total bounds in one-region mode, are cut to the clip, or made
       * empty outside it, then grown by 8 on every side, so a 10x10 region gives 26x26.
       */
      public Rectangle getRectangle(SCanvasAWT qp)
      {
          Rectangle bounds = null;

          if (m_isOneRegion)
              bounds = new Rectangle(getBounds(qp));
          else if (m_isPolygons)
          {
              updatePolygons(qp);
              bounds = new Rectangle(m_polygons[m_hitRegionNum].getBounds());
          }
          else
          {
              updateRects(qp);
              bounds = new Rectangle(m_rects[m_hitRegionNum]);
          }

          if (bounds == null)
              bounds = new Rectangle();

          if (qp.getClipIdentify())
          {
              Rectangle clip = getClipBounds(qp);
              if (clip.intersects(bounds))
                  bounds = bounds.intersection(clip);
              else
                  bounds = new Rectangle();
          }

          // GROW SO THE ACTIVE REGIONS WILL DISPLAY
          bounds.grow(8, 8);

          return bounds;
      }

      public String getLabel()
      {
          return getRegionLabel(m_hitRegionNum);
      }

      public String getAction()
      {
          return getRegionAction(m_hitRegionNum);
      }

      /**
       * Draws an outline with the same 10-pixel enlargement used for highlighting.
       */
      public void drawRegion(SCanvasAWT qp, Graphics g)
      {
          Rectangle oldClip = null;
          if (qp.getClipIdentify())
              oldClip = setParClip(qp, g);

          drawActiveRegion(qp, g, m_hitRegionNum, false, true);

          if (qp.getClipIdentify())
              resetClip(qp, g, oldClip);
      }

      /**
       * Same as drawRegion but filled.
       */
      public void fillRegion(SCanvasAWT qp, Graphics g)
      {
          Rectangle oldClip = null;
          if (qp.getClipIdentify())
              oldClip = setParClip(qp, g);

          drawActiveRegion(qp, g, m_hitRegionNum, true, true);

          if (qp.getClipIdentify())
              resetClip(qp, g, oldClip);
      }

      public boolean drawRegionSupportsXOR()
      {
          // XOR only for plain rectangle regions

          return !m_isPolygons && !m_isOneRegion;
      }

  }

  /**
   * Only cached window geometry is dropped; tags do not depend on size and are kept.
   */
  void graphSizeChanged()
  {
      m_rects = null;
      m_polygons = null;
      m_totalBounds = null;
  }

  //////////////////
  // XML
  //////////////////

  public String getXMLTag() { return "IDENTIFY"; }

  /**
   * Writes the normalized arrays, so padded NaNs and trimmed labels are saved, not the original
   * input.
   */
  public void writeXMLContents(PrintWriter ps)
  {
      writeXMLBoolean(ps, "ONE.REGION", m_isOneRegion);
      writeXMLBoolean(ps, "POLYGONS", m_isPolygons);
      XML.writeData(ps, "X1", m_x1);
      XML.writeData(ps, "Y1", m_y1);
      XML.writeData(ps, "X2", m_x2);
      XML.writeData(ps, "Y2", m_y2);
      XML.writeData(ps, "LABELS", m_labels);
      XML.writeData(ps, "ACTIONS", m_actions);
  }

  private void writeXMLBoolean(PrintWriter ps, String tag, boolean b)
  {
      XML.writeData(ps, tag, new String[] { b ? "true":"false" });
  }

  /**
   * Matches "true" or "false" ignoring case; anything else, or a missing value, gives the default.
   */
  private static boolean readXMLBoolean(XMLElement el, String tag, boolean defVal)
  {
      // default value only for missing or invalid value

      String[] astr = XML.getStringArrayData(el, tag);
      if (astr == null || astr.length < 1 || astr[0] == null)
          return defVal;

      String str = astr[0].toLowerCase();
      if (str.equals("true"))
          return true;

      if (str.equals("false"))
          return false;

      return defVal;
  }

  /**
   * Both flags default to false, so a missing flag reads as plain rectangles; missing arrays are
   * handled by the constructor's normalization.
   */
  public static SGraphCommand createFromXML(XMLElement el, IDHash idHash)
  {
      boolean isOneRegion = readXMLBoolean(el, "ONE.REGION", false);
      boolean isPolygons = readXMLBoolean(el, "POLYGONS", false);

      float[] x1 = XML.getFloatArrayData(el, "X1");
      float[] y1 = XML.getFloatArrayData(el, "Y1");
      float[] x2 = XML.getFloatArrayData(el, "X2");
      float[] y2 = XML.getFloatArrayData(el, "Y2");

      String[] labels  = XML.getStringArrayData(el, "LABELS");
      String[] actions = XML.getStringArrayData(el, "ACTIONS");

      return new SGraphIdentify(x1, y1, x2, y2, labels, actions, isPolygons, isOneRegion);
  }

  //////////////
  // Memory
  //////////////

  private transient Rectangle[] m_rects = null;               // window coordinates
  private transient Polygon[]   m_polygons = null;            // window coordinates
  private transient String[]    m_astrTags = null;            // tags
  private transient boolean[]   m_tagIgnoresRectSelect = null;
  private transient Rectangle   m_totalBounds = null;

  /**
   * Drops every cache including the tags; the next use rebuilds each one from the kept raw arrays.
   */
  public void releaseMemory()
  {
      m_rects = null; m_polygons = null; m_astrTags = null; m_tagIgnoresRectSelect = null; m_totalBounds = null;
  }
}
