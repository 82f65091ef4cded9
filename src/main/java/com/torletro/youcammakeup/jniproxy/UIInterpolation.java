package com.torletro.youcammakeup.jniproxy;

/**
 * How the image engine interpolates pixels when it scales an image.
 */
public enum UIInterpolation {
    NEAREST,
    BILINEAR
}
