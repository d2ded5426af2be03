package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for JAI's encoder parameters (Java Advanced Imaging is not served): a format's
 * settings, applied when the image is written through ImageIO.
 */
public abstract class ImageEncodeParam {

    /** Writes the image to the stream in the named format (an ImageIO format name). */
    public void encode(RenderedImage image, String format, ImageOutputStream out) throws IOException {
        Iterator writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext())
            throw new IOException("No image writer for format " + format);
        ImageWriter writer = (ImageWriter)writers.next();
        try {
            image = prepare(image);
            ImageWriteParam param = writer.getDefaultWriteParam();
            setUp(param);
            IIOMetadata metadata = metadata(writer, ImageTypeSpecifier.createFromRenderedImage(image), param);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, metadata), param);
        }
        finally {
            writer.dispose();
        }
    }

    /** The image as this format stores it. */
    protected RenderedImage prepare(RenderedImage image) {
        return image;
    }

    protected void setUp(ImageWriteParam param) {
    }

    protected IIOMetadata metadata(ImageWriter writer, ImageTypeSpecifier type, ImageWriteParam param) throws IOException {
        return null;
    }
}
