package app.dialog;

import app.config.StringPair;

import java.util.Comparator;

/**
 * Orders the brand index by its letter (StringPair.second, "A".."Z"), with "#" last. Only the
 * letter is compared, so the stable sort keeps the database order of brands within one letter.
 */
public class PinyinComparator implements Comparator<StringPair> {

    @Override
    public int compare(StringPair o1, StringPair o2) {
        if (o1.second.equals(o2.second)) {
            return 0;
        }
        if (o1.second.equals("#")) {
            return 1;
        }
        if (o2.second.equals("#")) {
            return -1;
        }
        return o1.second.compareTo(o2.second);
    }
}
