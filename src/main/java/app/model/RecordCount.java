package app.model;

/**
 * Number of cuts of one membrane of one brand (RecordStatsLoader); the first hit counts 1.
 */
public class RecordCount {
    public String membraneName;
    public String brandName;
    public int count;

    public RecordCount(String membraneName, String brandName) {
        this.membraneName = membraneName;
        this.brandName = brandName;
        this.count = 1;
    }
}
