package javax.media.jai;

import java.awt.image.BufferedImage;

/** Stand-in for JAI's RenderedOp: the image an operation made. */
public class RenderedOp {
    private final BufferedImage image;

    RenderedOp(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }
}
