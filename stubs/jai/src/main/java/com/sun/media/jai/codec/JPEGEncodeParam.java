package com.sun.media.jai.codec;

import javax.imageio.ImageWriteParam;

/** Stand-in for JAI's JPEG encoder parameters: the quality, 0 to 1. */
public class JPEGEncodeParam extends ImageEncodeParam {
    private float quality = 0.75f;

    public void setQuality(float quality) {
        this.quality = quality;
    }

    protected void setUp(ImageWriteParam param) {
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
    }
}
