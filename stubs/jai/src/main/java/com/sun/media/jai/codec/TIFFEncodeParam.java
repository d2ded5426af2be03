package com.sun.media.jai.codec;

/** Stand-in for JAI's TIFF encoder parameters: the ImageIO writer's defaults. */
public class TIFFEncodeParam extends ImageEncodeParam {
}
