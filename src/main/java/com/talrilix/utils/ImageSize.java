package com.talrilix.utils;

/**
 * Size of an item picture; Utils.formatItemImageURL picks the file by it.
 */
public enum ImageSize {
    ImageSizeBig,
    ImageSizeMedium
}
