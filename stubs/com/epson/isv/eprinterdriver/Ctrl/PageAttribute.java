/*
 * STAND-IN for the Epson ePrint SDK's page attribute (the SDK is not available):
 * media size, media type and print quality codes, kept as given.
 */
package com.epson.isv.eprinterdriver.Ctrl;

public class PageAttribute {

    public final int mediaSize;
    public final int mediaType;
    public final int quality;

    public PageAttribute(int mediaSize, int mediaType, int quality) {
        this.mediaSize = mediaSize;
        this.mediaType = mediaType;
        this.quality = quality;
    }
}
