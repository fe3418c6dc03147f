/*
 * Sorts MembraneDataInfo items in descending order by list order and then by id; items equal in
 * both compare as 0.
 */
package app.ui.listener;

import com.ixderex.data.MembraneDataInfo;
import com.ixderex.phonecut_t.ClassifyModelShowActivity;

import java.util.Comparator;

public class MembraneOrderComparator implements Comparator {
    public MembraneOrderComparator(ClassifyModelShowActivity activity) {
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        MembraneDataInfo info1 = (MembraneDataInfo) obj;
        MembraneDataInfo info2 = (MembraneDataInfo) obj2;
        int order1 = info1.getListOrder();
        int order2 = info2.getListOrder();
        // higher list order first, then higher id first
        if (order1 > order2) {
            return -1;
        }
        if (info1.getListOrder() >= info2.getListOrder()) {
            if (info1.getId() > info2.getId()) {
                return -1;
            }
            if (info1.getId() >= info2.getId()) {
                return 0;
            }
        }
        return 1;
    }
}
