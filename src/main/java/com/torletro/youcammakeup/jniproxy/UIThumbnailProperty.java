package com.torletro.youcammakeup.jniproxy;

/**
 * What the image engine reads of a file's embedded thumbnail.
 */
public class UIThumbnailProperty {
}
