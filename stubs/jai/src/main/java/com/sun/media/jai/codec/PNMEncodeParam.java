package com.sun.media.jai.codec;

/** Stand-in for JAI's PNM encoder parameters: the ImageIO writer's defaults. */
public class PNMEncodeParam extends ImageEncodeParam {
}
