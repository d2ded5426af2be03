/*
 * Exports a graph canvas either to a bitmap image or, for the SPJ type, to an XML file holding one
 * or more canvases. It has two entry paths. The interactive doExecute seeds the settings from the
 * last-used statics, finds the canvas, shows the dialog, confirms any overwrite and writes. The
 * static saveCanvasBitmap and saveMultiCanvas fill the settings from Properties through
 * loadProperties. For JAI types, writeBitmapFile works out any missing size, paints the canvas
 * into a BufferedImage through doGraphics2DWork, may reduce it to gray, and encodes it with
 * parameters from getImageEncoder. Output goes to a local file, or to a server stream when the
 * system property splus.client.mode is exactly "true".
 */
package com.dorvilix.splus.graph;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.gdevice.XML;
import com.dorvilix.splus.ActiveDocument;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.util.FileUtilities;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.PNMEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * 
 * The command class to export an SCanvas to a bitmap file.
 * 
 */
public class ExportGraphCommand {
    
    /** Supported bitmap file format */ 
    public static final int IMAGE_TYPE_JPEG = 0;
    public static final int IMAGE_TYPE_TIFF = 1;
    public static final int IMAGE_TYPE_PNG = 2;
    public static final int IMAGE_TYPE_PNM = 3;
    public static final int IMAGE_TYPE_BMP = 4;
    public static final int IMAGE_TYPE_SPJ = 5;
    
    /** Unsupported bitmap file format */ 
    public static final int IMAGE_TYPE_PDF = 6;
    public static final int IMAGE_TYPE_EPS = 7;
    public static final int IMAGE_TYPE_WMF = 8;
    
    /**
     * FIRST..LAST spans codes 0 to 5, so PDF, EPS and WMF (6 to 8) are rejected by canEncodeType
     * and can never be returned by parseTypeString.
     */
    private static final int FIRST_IMAGE_TYPE = IMAGE_TYPE_JPEG;
    private static final int LAST_IMAGE_TYPE = IMAGE_TYPE_SPJ;

    public int getFirstImageType() { return FIRST_IMAGE_TYPE; }
    public int getLastImageType() { return LAST_IMAGE_TYPE; }
    /**
     * Reached from canEncodeType for the SPJ code, so a subclass that returns false here turns SPJ
     * export off.
     */
    public boolean canEncodeSPJ() { return true; }
    
    public boolean canEncodeType(int imageType) {
        // SPJ is tested before the range check even though SPJ equals LAST, so the result follows
        // canEncodeSPJ() and not the range alone.
        if (imageType==IMAGE_TYPE_SPJ) return canEncodeSPJ();
        if (imageType < getFirstImageType()) return false;
        if (imageType > getLastImageType()) return false;
        return true;
    }
    
    public boolean canJAIEncode(int imageType) {
        // Codes 0 to 4 go through the JAI encoder; SPJ (5) is written as XML by writeMultiCanvas
        // instead.
        return imageType >= IMAGE_TYPE_JPEG && imageType <= IMAGE_TYPE_BMP;
    }
    
    private String m_encoding = "UTF-8";

    static final int INIT_IMAGE_TYPE = IMAGE_TYPE_JPEG;
    /**
     * A non-positive width or height means the size is derived in writeBitmapFile from the other
     * side at a 4:3 ratio.
     */
    static final int INIT_IMAGE_WIDTH = -1;
    static final int INIT_IMAGE_HEIGHT = -1;
    static final int INIT_IMAGE_BIT_DEPTH = 8;
    static final boolean INIT_IMAGE_IS_COLOR = true;
    static final double INIT_IMAGE_QUALITY = 1.0;

    /**
     * These names double as the JAI format names given to "encode" and "filestore", and
     * parseTypeString matches against them; any unknown code, negative ones included, maps to
     * "JPEG".
     */
    public static String getImageTypeString(int imageType) {
        switch (imageType) {
        case IMAGE_TYPE_TIFF:
            return "TIFF";
        case IMAGE_TYPE_PNG:
            return "PNG";
        case IMAGE_TYPE_PNM:
            return "PNM";
        case IMAGE_TYPE_BMP:
            return "BMP";
        case IMAGE_TYPE_SPJ:
            return "SPJ";
        case IMAGE_TYPE_PDF:
            return "PDF";
        case IMAGE_TYPE_EPS:
            return "EPS";
        case IMAGE_TYPE_WMF:
            return "WMF";
        case IMAGE_TYPE_JPEG:
        default:
            return "JPEG";
        }
    }

    public static String getImageTypeDescription(int imageType) {
        switch (imageType) {
        case IMAGE_TYPE_JPEG:
            return "JPEG Image (JPEG)";
        case IMAGE_TYPE_TIFF:
            return "Tagged Image File Format (TIFF)";
        case IMAGE_TYPE_PNG:
            return "Portable Network Graphics (PNG)";
        case IMAGE_TYPE_PNM:
            return "Portable Any Map (PNM)";
        case IMAGE_TYPE_BMP:
            return "Windows Bitmap (BMP)";
        case IMAGE_TYPE_SPJ:
            return "S-PLUS Graphlet (SPJ)";
        case IMAGE_TYPE_PDF:
            return "PDF File (PDF)";
        case IMAGE_TYPE_EPS:
            return "Embedded Postscript File (EPS)";
        case IMAGE_TYPE_WMF:
            return "Windows Metafile (WMF)";
        default:
            return "unknown";
        }
    }

    /**
     * Matching ignores case, and null or empty input counts as JPEG; for example "png" becomes
     * "PNG" and returns 2, while "pdf" finds no match inside 0..5 and returns JPEG (0).
     */
    public static int parseTypeString(String typeString) {
        if (typeString==null || typeString.length()==0) typeString = "JPEG";
        typeString = typeString.toUpperCase();
        for (int i=FIRST_IMAGE_TYPE; i<=LAST_IMAGE_TYPE; i++) {
            if (typeString.equals(getImageTypeString(i))) return i;
        }
        return INIT_IMAGE_TYPE;
    }
    
    /**
     * Builds a fresh parameter object on each call from the current fields; SPJ and any other code
     * not listed get JPEG parameters.
     */
    public ImageEncodeParam getImageEncoder() {
        ImageEncodeParam param = null;
        switch (m_imageType) {
        case IMAGE_TYPE_TIFF:
            param = new TIFFEncodeParam();
            break;
        case IMAGE_TYPE_PNG:
            // PNG chooses an RGB or Gray parameter from m_imageIsColor and takes its bit depth
            // from m_imageBitDepth, so setImagePNGColor must have been applied first.
            if (m_imageIsColor) param = new PNGEncodeParam.RGB();
            else param = new PNGEncodeParam.Gray();
            ((PNGEncodeParam)param).setBitDepth(m_imageBitDepth);
            ((PNGEncodeParam)param).setPhysicalDimension(3816, 3816, 1);
            break;
        case IMAGE_TYPE_PNM:
            param = new PNMEncodeParam();
            break;
        case IMAGE_TYPE_BMP:
            param = new BMPEncodeParam();
            break;
        case IMAGE_TYPE_JPEG:
        default:
            // The quality is clamped to 0..1 by setImageQuality and narrowed to float here.
            param = new JPEGEncodeParam();
            ((JPEGEncodeParam)param).setQuality((float)m_imageQuality);
            break;
        }
        return param;
    }

    /**
     * Per-instance settings; doExecute overwrites them from the sav_ statics, and loadProperties
     * overwrites them from Properties.
     */
    int m_imageType = INIT_IMAGE_TYPE;
    int m_imageWidth = INIT_IMAGE_WIDTH;
    int m_imageHeight = INIT_IMAGE_HEIGHT;
    int m_imageBitDepth = INIT_IMAGE_BIT_DEPTH;
    boolean m_imageIsColor = INIT_IMAGE_IS_COLOR;
    double m_imageQuality = INIT_IMAGE_QUALITY;
    String m_imageFilename = "temp.jpeg";
    
    /**
     * Which of the canvas or the pane is set depends on the constructor; doExecute fills in
     * whichever is missing from the active graph window.
     */
    Frame m_frameParent = null;
    SCanvas m_canvas = null;
    CanvasTabbedPane m_canvasPane = null;
    
    protected Frame getParentFrame() { return m_frameParent; }
    protected SCanvas getCanvas() { return m_canvas; }
    
    protected int getImageWidth() { return m_imageWidth; }

    protected int getImageHeight() { return m_imageHeight; }
    
    public void setImageType(int imageType) { m_imageType = imageType; }

    public int getImageType() { return m_imageType; }

    public void setImageSize(int imageWidth, int imageHeight) {
        m_imageWidth = imageWidth;
        m_imageHeight = imageHeight;
    }
    
    public Dimension getImageSize() {
        return new Dimension(m_imageWidth, m_imageHeight);
    }
    
    public void setImageBitDepth(int imageBitDepth) { m_imageBitDepth = imageBitDepth; }

    public int getImageBitDepth() { return m_imageBitDepth; }
 
    public void setImageIsColor(boolean imageIsColor) { m_imageIsColor = imageIsColor; }

    public boolean getImageIsColor() { return m_imageIsColor; }
 
    /**
     * Matching ignores case and accepts both spellings; null counts as "color" (8-bit color), and
     * any unknown word such as "rgb" gives 16-bit color.
     */
    public void setImagePNGColor(String pngColor) {
        if (pngColor==null) pngColor = "color";
        String colorLower = pngColor.toLowerCase();

        boolean imageIsColor;
        int imageBitDepth;
        
        if (colorLower.equals("gray1") || colorLower.equals("grey1")) {
            imageIsColor = false;
            imageBitDepth = 1;
        }
        else if (colorLower.equals("gray2") || colorLower.equals("grey2")) {
            imageIsColor = false;
            imageBitDepth = 2;
        }
        else if (colorLower.equals("gray4") || colorLower.equals("grey4")) {
            imageIsColor = false;
            imageBitDepth = 4;
        }
        else if (colorLower.equals("gray8") || colorLower.equals("grey8")) {
            imageIsColor = false;
            imageBitDepth = 8;
        }
        else if (colorLower.equals("color") || colorLower.equals("colour")) {
            imageIsColor = true;
            imageBitDepth = 8;
        }
        else {
            imageIsColor = true;
            imageBitDepth = 16;
        }

        // Both values are set for every type, but only the PNG branches read them.
        setImageIsColor(imageIsColor);
        setImageBitDepth(imageBitDepth);
   }

    public void setImageQuality(double imageQuality) {
        // Clamped to the 0..1 range, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        m_imageQuality = Math.max(0.0, Math.min(1.0, imageQuality));
    }

    public double getImageQuality() { return m_imageQuality; }

    public String getImageFilename() { return m_imageFilename; }

    public void setImageFilename(String imageFilename) {
        m_imageFilename = imageFilename;
    }
    
    public ExportGraphCommand() {
        m_frameParent = SplusSystem.getDefaultFrame();
    }
    
    public ExportGraphCommand(Frame frameParent) {
        m_frameParent = frameParent;
    }
    
    public ExportGraphCommand(Frame frameParent, CanvasTabbedPane canvasPane) {
        m_frameParent = frameParent;
        m_canvasPane = canvasPane;
    }
    
    public ExportGraphCommand(Frame frameParent, SCanvas canvas) {
        m_frameParent = frameParent;
        m_canvas = canvas;
    }
    
    /**
     * Static, so they are shared by every instance: each doExecute seeds from them, and they
     * change only after the dialog reports OK. The filename is not kept.
     */
    static int sav_imageType = INIT_IMAGE_TYPE;
    static int sav_imageWidth = INIT_IMAGE_WIDTH;
    static int sav_imageHeight = INIT_IMAGE_HEIGHT;
    static int sav_imageBitDepth = INIT_IMAGE_BIT_DEPTH;
    static boolean sav_imageIsColor = INIT_IMAGE_IS_COLOR;
    static double sav_imageQuality = INIT_IMAGE_QUALITY;

    /**
     * Returns false only when no canvas can be found; cancelling, declining an overwrite and write
     * failures all still return true.
     */
    public boolean doExecute() {

        // use previous settings to initialize the dialog.
        setImageType(sav_imageType);
        setImageSize(sav_imageWidth, sav_imageHeight);
        setImageBitDepth(sav_imageBitDepth);
        setImageIsColor(sav_imageIsColor);
        setImageQuality(sav_imageQuality);

        // A pane given at construction takes priority; otherwise it comes from the active
        // document, but only when that is a GraphWindow.
        if (m_canvasPane==null) {
            JInternalFrame activeFrame = ActiveDocument.get();
            if (activeFrame!=null && activeFrame instanceof GraphWindow) {
                m_canvasPane = ((GraphWindow)activeFrame).getCanvasTabbedPane();
            }
        }
        if (m_canvas==null && m_canvasPane!=null) {
            m_canvas = m_canvasPane.getCanvas();
        }
        if (m_canvas==null) {
            System.out.println("ExportGraphCommand: null canvas");
            return false;
        }
        
        // Settings are stored before the overwrite prompt, so they are kept for next time even if
        // the user then declines.
        if (showExportGraphDialog()) {

            // remember settings for next time.
            sav_imageType = getImageType();
            sav_imageWidth = getImageSize().width;
            sav_imageHeight = getImageSize().height;
            sav_imageBitDepth = getImageBitDepth();
            sav_imageIsColor = getImageIsColor();
            sav_imageQuality = getImageQuality();

            if (!confirmSaveAs(getImageFilename())) return true;
            // Failures from writeBitmapFile arrive wrapped in RuntimeException and are shown to
            // the user in an error dialog and not rethrown.
            try {
                writeBitmapFile();
            }
            catch (Exception e) {
                e.printStackTrace(System.out);
                System.out.flush();
                handleError("S-PLUS", e.toString());
            }
        }
        return true;
    }

    protected boolean showExportGraphDialog() {
        ExportGraphDialog dialog = new ExportGraphDialog(this, getParentFrame());
        dialog.show();
        // Reads the dialog's m_ok flag as it stands once show() returns.
        return dialog.m_ok;
    }
    
    protected boolean confirmSaveAs(String filename) {
        return FileUtilities.confirmSaveAs(getParentFrame(), filename);
    }
    
    protected void handleError(String title, String message) {
        JOptionPane.showMessageDialog(getParentFrame(),
                                      message,
                                      title,
                                      JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Write a bitmap file of an SCanvas.
     */
    public void writeBitmapFile() {
        
        String filename = getImageFilename();
        // An empty or null filename writes nothing, which is what happens when loadProperties
        // finds no "file" key.
        if (filename==null || filename.length() < 1) return;

        int width = getImageWidth();
        int height = getImageHeight();
        // With both sides unset, width becomes 576 and height (int)(576/1.33333) = 432; a height
        // of 300 alone gives width (int)(399.999) = 399; a width of 800 alone gives height 600.
        if (width <= 0  &&  height <= 0) width = 576;
        if (height <= 0) height = Math.max(1, (int)(width / 1.33333));
        else if (width <= 0) width = Math.max(1, (int)(height * 1.33333));
    
        int imageType = getImageType();
        // SPJ ignores the computed size and prefers the pane's full canvas list over the single
        // canvas; with neither set, nothing is written.
        if (imageType==IMAGE_TYPE_SPJ) {
            if (m_canvasPane!=null) {
                writeMultiCanvas(m_canvasPane.getAllCanvases());
            }
            else if (m_canvas!=null) {
                Vector canvases = new Vector();
                canvases.addElement(m_canvas);
                writeMultiCanvas(canvases);
            }
            return;
        }

        OutputStream stream = null;
        
        try {
            // Only codes accepted by canEncodeType open a stream; any other code ends the method
            // without output.
            if (canEncodeType(m_imageType)) {
                if (System.getProperty("splus.client.mode", "").equals("true")) {
                    stream = SplusSystem.getServerFileHandler().getServerFileOutputStream(getImageFilename());
                }
                else {
                    stream = new FileOutputStream(getImageFilename());
                }
                if (canJAIEncode(m_imageType)) {
                    createJaiBitmapFile(stream, width, height);
                }
                // The finally block closes the stream again; a second close of a closed
                // FileOutputStream has no effect.
                stream.flush();
                stream.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both failures reach callers unchecked: doExecute shows them, while saveCanvasBitmap
            // prints them.
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            if (stream!=null) {
                try { stream.close(); } catch (IOException e) {}
            }
        }
    }
    
    /**
     * Paints the canvas centred on a background-filled area of width x height, at the size
     * returned by getBestFitSize.
     */
    protected void doGraphics2DWork(Graphics2D gr2, int width, int height) {
        Dimension bestfit = m_canvas.getBestFitSize(new Dimension(width, height));
        int savecw = m_canvas.getWidth();
        int savech = m_canvas.getHeight();
        try {
            gr2.setColor(m_canvas.getBackgroundColor());
            gr2.fillRect(0,  0,  width, height);
            
            // Offsets by half the spare room on each axis; for example a 576x432 image with a
            // 576x400 best fit is shifted by (0, 16).
            gr2.translate((width-bestfit.width)/2, (height-bestfit.height)/2);
            // The canvas is resized only for this paint, and the finally block restores its
            // on-screen size even if paint throws.
            m_canvas.setSize(bestfit.width, bestfit.height);
            
            m_canvas.paint(gr2);
            
            // Disposes the Graphics2D it was given, so the caller must not draw with it
            // afterwards.
            gr2.dispose();
        }
        finally {
            m_canvas.setSize(savecw, savech);
        }
    }

    private void createJaiBitmapFile(OutputStream stream, int inputWidth, int inputHeight) 
    {
        // Always 8 bits per channel in three bands; any gray or bit-depth change is made
        // afterwards on the JAI image.
        BufferedImage buffImg = new BufferedImage(inputWidth, inputHeight, BufferedImage.TYPE_3BYTE_BGR);
        doGraphics2DWork(buffImg.createGraphics(), inputWidth, inputHeight);
        RenderedOp renderedOp = JAI.create("awtimage", buffImg);
        
        // Convert to grayscale when a gray PNG is requested.
        if (getImageType()==IMAGE_TYPE_PNG && !getImageIsColor()) {
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(renderedOp);
            double max = 1.0;
            // Depth 8 and any other value leave max at 1.0; depths 1, 2 and 4 divide the weights
            // by 128, 64 and 16.
            switch(getImageBitDepth()) {
            case 1: max = 128.0; break;
            case 2: max = 64.0; break;
            case 4: max = 16.0; break;
            default: break;
            }
            double redWeight = 0.333/max;
            double greenWeight = 0.333/max;
            double blueWeight = 0.333/max;
            double offset = 0.0;
            // A 1x4 band-combine matrix gives one output band equal to 0.333*(r+g+b)/max + offset;
            // white (255,255,255) yields about 254.7 at depth 8, 15.9 at depth 4 and 1.99 at depth
            // 1.
            double [][] matrix = { { redWeight, greenWeight, blueWeight, offset } };
            pb.add(matrix);
            renderedOp = JAI.create("bandcombine", pb, null);
        }
                
        // Client mode encodes into a server stream named by the filename; otherwise "filestore"
        // writes the file directly. Both use the type's name as the format together with
        // getImageEncoder().
        if (System.getProperty("splus.client.mode", "").equals("true")) {
            FileOutputStream stream2 = null;
            try {
                stream2 = SplusSystem.getServerFileHandler().getServerFileOutputStream(getImageFilename());
                JAI.create("encode",
                        renderedOp,
                        stream2,
                        getImageTypeString(m_imageType),
                        getImageEncoder());
                stream2.close();
            }
            catch (Exception e) {
                e.printStackTrace(System.out);
                System.out.flush();
                // Wrapped so the failure reaches writeBitmapFile's caller like its other errors.
                throw new RuntimeException(e);
            }
            finally {
                if (stream2!=null) {
                    try { stream2.close(); } catch (IOException e) {}
                }
            }
        }
        else {
            JAI.create("filestore", renderedOp,
                    getImageFilename(), getImageTypeString(m_imageType), getImageEncoder());
        }
    }

    /**
     * Load exportGraph parameters from properties.
     * Keywords are as follows:
                   format      "format of image (jpeg, tiff, png, pnm, bmp, spj)"
                   file      "./graph.jpeg"
                   width      "576"
                   height      "432"
                   png.color      "color"
                   jpeg.quality      "0.7"
         * @param prop the export properties.
         */
        public void loadProperties(Properties prop) {

            String filename = prop.getProperty("file", "");
            String format = prop.getProperty("format", "jpeg");
            // -1 width and height mean "derive" in writeBitmapFile, and with both at -1 the output
            // is 576x432.
            int width = -1;
            int height = -1;
            String png_color = "color";
            double jpeg_quality = 1.0;
            // All parses share one try, so a failure stops the later reads; for example, a bad
            // width leaves height at -1, png.color at "color" and quality at 1.0.
            try {
                width = Integer.parseInt(prop.getProperty("width", "-1"));
                height = Integer.parseInt(prop.getProperty("height", "-1"));
                png_color = prop.getProperty("png.color", "color");
                jpeg_quality = Double.parseDouble(prop.getProperty("jpeg.quality", "1.0"));
            }
            catch (Exception e) {};

            // The format falls back to JPEG on unknown names, and png.color is applied whatever
            // the format.
            setImageType(parseTypeString(format));
            setImageSize(width, height);
            setImagePNGColor(png_color);
            setImageQuality(jpeg_quality);
            setImageFilename(filename);
        }

        /**
         * Builds a one-off command bound to the given canvas with no pane, so SPJ output holds
         * just that canvas; errors are printed and not thrown.
         */
        public static void saveCanvasBitmap(com.dorvilix.gdevice.SCanvas canvas, 
                                            java.util.Properties properties) 
        {
            try {
                ExportGraphCommand exportGraph = new ExportGraphCommand(SplusSystem.getDefaultFrame(), canvas);
                exportGraph.loadProperties(properties);
                exportGraph.writeBitmapFile();
            }
            catch (Exception e) {
                e.printStackTrace(System.out);
                System.out.flush();
            }
        }

        /** Return true if the properties have format=SPJ. */
        public static boolean multiCanvasSupported(java.util.Properties properties)
        {
            // Case is ignored, so "spj" and "SPJ" both match; a missing key reads as "jpeg" and
            // gives false.
            return parseTypeString(properties.getProperty("format", "jpeg")) == IMAGE_TYPE_SPJ;
        }

        /** Export a vector of SCanvases to a Graphlet (.spj file) */
        public static void saveMultiCanvas(java.util.Vector canvases,
                java.util.Properties properties) 
        {
            // No canvas is attached here. The vector passed to writeMultiCanvas is the only
            // source. As in saveCanvasBitmap, errors are printed, so the device still closes.
            try {
                ExportGraphCommand exportGraph = new ExportGraphCommand(SplusSystem.getDefaultFrame());
                // Of the loaded settings only the filename matters to writeMultiCanvas; type, size
                // and color go unused here.
                exportGraph.loadProperties(properties);
                exportGraph.writeMultiCanvas(canvases);
            }
            catch (Exception e) {
                e.printStackTrace(System.out);
                System.out.flush();
            }
        }

        /**
         * Writes the whole vector as XML regardless of the image type; an empty or null filename
         * is a no-op.
         */
        public void writeMultiCanvas(java.util.Vector canvases)
        {
            String filename = getImageFilename();
            if (filename==null || filename.length() < 1) return;

            OutputStream stream = null;
            try {
                // Chooses its destination the same way as the bitmap path: a server stream in
                // client mode, a local file otherwise.
                if (System.getProperty("splus.client.mode", "").equals("true")) {
                    stream = SplusSystem.getServerFileHandler().getServerFileOutputStream(filename);
                }
                else {
                    stream = new FileOutputStream(filename);
                }
                XML.writeCanvasVectorToFile(stream, canvases);
                stream.close();
            }
            catch (Exception e) {
                e.printStackTrace(System.out);
                // Wrapped unchecked so callers such as saveMultiCanvas and doExecute can catch one
                // exception type.
                throw new RuntimeException(e);
            }
            finally {
                if (stream!=null) {
                    try { stream.close(); } catch (IOException e) {}
                }
            }
        }

}
