package com.sun.media.jai.codec;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * Stand-in for JAI's PNG encoder parameters: the bit depth and the physical pixel size (pHYs).
 */
public abstract class PNGEncodeParam extends ImageEncodeParam {
    private static final String FORMAT = "javax_imageio_png_1.0";

    int bitDepth = 8;
    private int[] physicalDimension;

    /**
     * Any depth is accepted here, where JAI's RGB and Gray parameters throw
     * IllegalArgumentException for a depth they do not support (RGB takes 8 or 16, Gray 1, 2, 4, 8
     * or 16).
     */
    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    /** Pixels per unit in x and y; unit 1 is the meter, 0 unknown. */
    public void setPhysicalDimension(int xPixelsPerUnit, int yPixelsPerUnit, int unitSpecifier) {
        physicalDimension = new int[] { xPixelsPerUnit, yPixelsPerUnit, unitSpecifier };
    }

    protected IIOMetadata metadata(ImageWriter writer, ImageTypeSpecifier type, ImageWriteParam param) throws IOException {
        if (physicalDimension == null) return null;
        IIOMetadata metadata = writer.getDefaultImageMetadata(type, param);
        IIOMetadataNode phys = new IIOMetadataNode("pHYs");
        phys.setAttribute("pixelsPerUnitXAxis", Integer.toString(physicalDimension[0]));
        phys.setAttribute("pixelsPerUnitYAxis", Integer.toString(physicalDimension[1]));
        phys.setAttribute("unitSpecifier", physicalDimension[2] == 1 ? "meter" : "unknown");
        IIOMetadataNode root = new IIOMetadataNode(FORMAT);
        root.appendChild(phys);
        metadata.mergeTree(FORMAT, root);
        return metadata;
    }

    /** Color PNG, 8 or 16 bits a sample; 16 bits scale each 8-bit sample by 257. */
    public static class RGB extends PNGEncodeParam {
        protected RenderedImage prepare(RenderedImage image) {
            if (bitDepth != 16) return image;
            ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
            WritableRaster out = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
            Raster src = image.getData();
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    for (int b = 0; b < 3; b++)
                        out.setSample(x, y, b, 257 * src.getSample(src.getMinX() + x, src.getMinY() + y, b));
            return new BufferedImage(cm, out, false, null);
        }
    }

    /** Gray PNG: the first band's samples, which must lie below 2^bitDepth, in 1, 2, 4 or 8 bits. */
    public static class Gray extends PNGEncodeParam {
        protected RenderedImage prepare(RenderedImage image) {
            int levels = 1 << bitDepth;
            byte[] ramp = new byte[levels];
            for (int i = 0; i < levels; i++)
                ramp[i] = (byte)(i * 255 / (levels - 1));
            BufferedImage gray = bitDepth == 8
                ? new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY)
                : new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY,
                                    new IndexColorModel(bitDepth, levels, ramp, ramp, ramp));
            Raster src = image.getData();
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    gray.getRaster().setSample(x, y, 0,
                        Math.min(levels - 1, src.getSample(src.getMinX() + x, src.getMinY() + y, 0)));
            return gray;
        }
    }
}
