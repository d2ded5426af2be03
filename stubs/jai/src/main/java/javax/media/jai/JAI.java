package javax.media.jai;

import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for Java Advanced Imaging's operation registry (not served). It knows the operations
 * graph/ExportGraphCommand uses: "awtimage", "bandcombine", "encode" and "filestore"; the codecs
 * are ImageIO's.
 */
public final class JAI {

    private JAI() {
    }

    /** "awtimage": the AWT image as a rendered image. */
    public static RenderedOp create(String opName, Object param) {
        if (!opName.equalsIgnoreCase("awtimage"))
            throw new IllegalArgumentException("Unsupported operation " + opName);
        Image image = (Image)param;
        if (image instanceof BufferedImage)
            return new RenderedOp((BufferedImage)image);
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.createGraphics().drawImage(image, 0, 0, null);
        return new RenderedOp(copy);
    }

    /**
     * "bandcombine": source 0 times parameter 0, a matrix with a row per output band and a column
     * per source band plus a constant; one output band gives a gray image, three an RGB one.
     * Results are rounded and clamped to bytes.
     */
    public static RenderedOp create(String opName, ParameterBlock pb, RenderingHints hints) {
        if (!opName.equalsIgnoreCase("bandcombine"))
            throw new IllegalArgumentException("Unsupported operation " + opName);
        BufferedImage src = ((RenderedOp)pb.getSource(0)).getAsBufferedImage();
        double[][] matrix = (double[][])pb.getObjectParameter(0);
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage dst = new BufferedImage(w, h, matrix.length == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
        Raster in = src.getRaster();
        WritableRaster out = dst.getRaster();
        int bands = in.getNumBands();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int b = 0; b < matrix.length; b++) {
                    double v = matrix[b][bands];
                    for (int i = 0; i < bands; i++)
                        v += matrix[b][i] * in.getSample(x, y, i);
                    out.setSample(x, y, b, Math.max(0, Math.min(255, (int)Math.round(v))));
                }
        return new RenderedOp(dst);
    }

    /**
     * "encode" (p1 an OutputStream) or "filestore" (p1 a file name): the source written in format
     * p2 ("JPEG", "TIFF", "PNG", "PNM", "BMP") with the encoder parameters p3.
     */
    public static RenderedOp create(String opName, RenderedOp source, Object p1, Object p2, Object p3) {
        try {
            OutputStream stream;
            if (opName.equalsIgnoreCase("encode"))
                stream = (OutputStream)p1;
            else if (opName.equalsIgnoreCase("filestore"))
                stream = new FileOutputStream((String)p1);
            else
                throw new IllegalArgumentException("Unsupported operation " + opName);
            ImageOutputStream out = ImageIO.createImageOutputStream(stream);
            ((ImageEncodeParam)p3).encode(source.getAsBufferedImage(), (String)p2, out);
            out.close();
            if (stream != p1)
                stream.close();
            return source;
        }
        catch (IOException e) {
            throw new RuntimeException(e.toString(), e);
        }
    }
}
