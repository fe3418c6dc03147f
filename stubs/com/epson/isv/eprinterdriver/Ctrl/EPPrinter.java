/*
 * STAND-IN for a printer found by the Epson ePrint SDK. It accepts every job:
 * EPrintManager.startPrint hands it the image file's bytes, which it keeps in received.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EPPrinter {

    public final String modelName;
    public final String ipAddress;

    /** The image of every job this printer accepted, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    public EPPrinter(String modelName, String ipAddress) {
        this.modelName = modelName;
        this.ipAddress = ipAddress;
    }

    public String getModelName() {
        return modelName;
    }
}
