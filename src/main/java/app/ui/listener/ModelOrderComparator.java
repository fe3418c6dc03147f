/*
 * Orders ModelDataInfo items by list order, highest first, then by id, highest first; two items
 * with equal order and id compare as 0.
 */
package app.ui.listener;

import com.ixderex.data.ModelDataInfo;
import com.ixderex.phonecut_t.ModelListViewActivity;

import java.util.Comparator;

public class ModelOrderComparator implements Comparator
{
    public ModelOrderComparator(ModelListViewActivity activity) {
    }

    // 指定比较器
    @Override
    public int compare(Object o1, Object o2)
    {
        // Both arguments must be ModelDataInfo, or the cast throws ClassCastException.
        ModelDataInfo u1 = (ModelDataInfo) o1;
        ModelDataInfo u2 = (ModelDataInfo) o2;
        // E.g. (order 3, id 5) comes before (order 3, id 2), which comes before (order 1, id 9).
        if (u1.getListOrder() > u2.getListOrder())// 按第一优先级排序
        {
            return -1;
        }
        else if (u1.getListOrder() >= u2.getListOrder())// 按第二优先级查询
        {
            if (u1.getId() > u2.getId()) {
                return -1;
            } else if (u1.getId() >= u2.getId()) {
                return 0;
            }else{
                return 1;
            }
        } else {
            return 1;
        }

    }
}
