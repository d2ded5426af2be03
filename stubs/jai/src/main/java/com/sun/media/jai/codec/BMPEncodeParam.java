package com.sun.media.jai.codec;

/** Stand-in for JAI's BMP encoder parameters: the ImageIO writer's defaults. */
public class BMPEncodeParam extends ImageEncodeParam {
}
