/*
 * Orders ClassTypeDataInfo items by listOrder from largest to smallest.
 */
package app.ui.listener;

import com.ixderex.data.ClassTypeDataInfo;

import java.util.Comparator;

/**
 *  按照ListOrder值从大到小排序
 */
public class ListOrderComparator implements Comparator{

    public ListOrderComparator(HomeFragment task) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {

        ClassTypeDataInfo cti1 = (ClassTypeDataInfo) lhs;
        ClassTypeDataInfo cti2 = (ClassTypeDataInfo) rhs;
            // A larger listOrder sorts first: 5 against 3 gives -1, so 5 comes first, and equal
            // values give 0.
            return cti1.getListOrder() > cti2.getListOrder() ? -1
                    : (cti1.getListOrder() < cti2.getListOrder() ? 1 : 0);

    }

}
