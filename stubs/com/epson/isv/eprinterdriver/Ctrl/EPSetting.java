/*
 * STAND-IN for the Epson ePrint SDK's print settings: one shared instance that
 * keeps the settings of the next job.
 */
package com.epson.isv.eprinterdriver.Ctrl;

public class EPSetting {

    private static final EPSetting INSTANCE = new EPSetting();

    public EPPrinter selectedPrinter;
    public PageAttribute pageAttribute;
    public int printDirection;
    public int colorMode;
    public int paperSource;
    public boolean borderless;
    public boolean duplexPrint;
    public int totalPages;
    public String temporaryImageFilePath;

    public static EPSetting instance() {
        return INSTANCE;
    }

    public void setSelEpsPrinter(EPPrinter printer) {
        selectedPrinter = printer;
    }

    public void setSelPageAttri(PageAttribute attribute) {
        pageAttribute = attribute;
    }

    public void setPrintDirection(int direction) {
        printDirection = direction;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public void setPaperSource(int source) {
        paperSource = source;
    }

    public void setBorderless(boolean value) {
        borderless = value;
    }

    public void setDuplexPrint(boolean value) {
        duplexPrint = value;
    }

    public void setTotalPages(int pages) {
        totalPages = pages;
    }

    public void setTemporaryImageFilePath(String path) {
        temporaryImageFilePath = path;
    }
}
