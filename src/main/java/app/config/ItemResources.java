package app.config;

/**
 * Hot brands shown above the brand grid, one table per category type 100..111 (AppConfig category
 * type): image URL, Chinese text and English text at the same index. A text must equal a brand
 * name (or English name) of that category for a tap to open it. No hot brands are listed yet.
 */
public class ItemResources {

    public static String[] images100 = {};
    public static String[] zhTexts100 = {};
    public static String[] enTexts100 = {};

    public static String[] images101 = {};
    public static String[] zhTexts101 = {};
    public static String[] enTexts101 = {};

    public static String[] images102 = {};
    public static String[] zhTexts102 = {};
    public static String[] enTexts102 = {};

    public static String[] images103 = {};
    public static String[] zhTexts103 = {};
    public static String[] enTexts103 = {};

    public static String[] images104 = {};
    public static String[] zhTexts104 = {};
    public static String[] enTexts104 = {};

    public static String[] images105 = {};
    public static String[] zhTexts105 = {};
    public static String[] enTexts105 = {};

    public static String[] images106 = {};
    public static String[] zhTexts106 = {};
    public static String[] enTexts106 = {};

    public static String[] images107 = {};
    public static String[] zhTexts107 = {};
    public static String[] enTexts107 = {};

    public static String[] images108 = {};
    public static String[] zhTexts108 = {};
    public static String[] enTexts108 = {};

    public static String[] images109 = {};
    public static String[] zhTexts109 = {};
    public static String[] enTexts109 = {};

    public static String[] images110 = {};
    public static String[] zhTexts110 = {};
    public static String[] enTexts110 = {};

    public static String[] images111 = {};
    public static String[] zhTexts111 = {};
    public static String[] enTexts111 = {};
}
