/*
 * Builds pointList, a list of SpClassPoint strokes whose PltDataPoint entries are flagged 'U' for
 * a stroke's start point and 'D' for drawn points. The input is either pen-command text
 * (readTmpPltData) or parallel point and flag lists (optimizeData). Both clear pointList first and
 * drop consecutive repeated points. parseMaxMinAndCenter then computes the bounding box into the
 * max/min fields, width and height. imageMirror and imageRotation read those fields, so the box
 * must be recomputed after any transform that changes the extents. Every transform edits the
 * stored points in place.
 */
package app.config;

import android.graphics.PointF;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;

import java.util.ArrayList;
import java.util.List;

public class PointDataProcessor {
    /**
     * Filled by the parsers and changed point by point by the transforms.
     */
    public List<SpClassPoint> pointList = new ArrayList<SpClassPoint>();
    /**
     * Bounding-box fields. -1 means not computed yet and also marks the first point in
     * parseMaxMinAndCenter.
     */
    public int max_x = -1;
    public int max_y = -1;
    /**
     * Equals max_y - min_y after parseMaxMinAndCenter, and 0 when there are no points, because
     * both extents stay -1.
     */
    public int height = -1;
    public int width = -1;
    public int min_y = -1;
    public int min_x = -1;

    /**
     * Walks the split commands once. A pen-up opens a new stroke, pen-downs append points, and an
     * "@" command ends parsing. Only strokes with more than three points are kept, so a start
     * point with up to two drawn points is dropped. A malformed coordinate throws
     * NumberFormatException.
     */
    public void readTmpPltData(String tmpData) {
        // clear data
        pointList.clear();

        // True between a pen-up and the first pen-down after it; that pen-down adds the start
        // point again as a 'D' point, so the drawn path begins where the pen went down.
        Boolean find_min_max = false;
        // Type from the last SP command; every new stroke inherits it.
        int curr_selected_sp = 0;
        int init_x = 0;
        int init_y = 0;

        String[] pltDatas = null;
        // Text containing this header is split on ';' and text containing "IN IN " is split on
        // spaces; anything else falls back to ';'.
        if (tmpData.contains(";:H A L0 ECN")) {
            pltDatas = tmpData.split(";");
        } else if (tmpData.contains("IN IN ")) {
            pltDatas = tmpData.split(" ");
        } else {
            pltDatas = tmpData.split(";");
        }

        List<PltDataPoint> tmpPointList = null;
        SpClassPoint spData = null;

        for (int j = 0; j < pltDatas.length; j++) {
            if (!pltDatas[j].isEmpty()) {
                // The pending stroke is saved before returning, since nothing after "@" is read.
                if (pltDatas[j].contains("@")) {
                    if (tmpPointList != null && tmpPointList.size() > 3) {
                        spData.setPointList(tmpPointList);
                        pointList.add(spData);
                    }
                    return;  // 到结尾标志@，结束
                } else if (pltDatas[j].contains("SP0")) {
                    // 之前有路点则先保存，再新建点类型
                    if (tmpPointList != null && tmpPointList.size() > 3) {
                        spData.setPointList(tmpPointList);
                        pointList.add(spData);
                    }
                    // The type is the digits after the first 'P', so "SP01" gives 1.
                    curr_selected_sp = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("P")+1, pltDatas[j].length()));
                    spData = new SpClassPoint();
                    spData.setType(curr_selected_sp);
                    tmpPointList = new ArrayList<>();
                }

                // An SP command directly before a pen-up also closes the previous stroke and
                // starts one with its type, even when the number does not begin with 0.
                if (pltDatas[j].contains("SP") && j<pltDatas.length-1) {
                    // 下一句是PU时，之前有路点则先保存，再新建点类型
                    if (pltDatas[j+1].contains("PU")  || pltDatas[j+1].contains("U")) {
                        if (tmpPointList != null && tmpPointList.size() > 3) {
                            spData.setPointList(tmpPointList);
                            pointList.add(spData);
                        }
                        curr_selected_sp = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("P") + 1, pltDatas[j].length()));
                        spData = new SpClassPoint();
                        spData.setType(curr_selected_sp);
                        tmpPointList = new ArrayList<>();
                    }
                }

                // Any command containing 'U' counts as a pen-up, not only "PU".
                if (pltDatas[j].contains("PU") || pltDatas[j].contains("U")) {
                    // Removes the header prefix so the first pen-up's coordinates can be parsed.
                    if (pltDatas[j].contains(":H A L0 ECN U ")) {
                        pltDatas[j] = pltDatas[j].replace(":H A L0 ECN U ", "");
                    }

                    if (j<pltDatas.length-1) {
                        // Of several pen-ups in a row only the last sets the start point, so moves
                        // that draw nothing create no stroke.
                        if (pltDatas[j + 1].contains("PU") || pltDatas[j + 1].contains("U")) {
                            // 两个或以上PU，只取最后一个
                            continue;
                        }
                    }

                    // A pen-up without coordinates leaves the current stroke open and unchanged.
                    if (pltDatas[j].contains(",") || pltDatas[j].contains(" ")) {
                        if (tmpPointList != null && tmpPointList.size() > 3) {
                            spData.setPointList(tmpPointList);
                            pointList.add(spData);
                        }

                        spData = new SpClassPoint();
                        spData.setType(curr_selected_sp);
                        tmpPointList = new ArrayList<>();
                        find_min_max = true;

                        PltDataPoint pointData = new PltDataPoint();
                        pointData.setPD('U');
                        if (pltDatas[j].contains(",")) {
                            // x runs from after the first 'U' to the comma, so "PU120,45" gives
                            // start (120, 45).
                            init_x = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("U") + 1, pltDatas[j].indexOf(",")));
                            init_y = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf(",") + 1, pltDatas[j].length()));
                        } else if (pltDatas[j].contains(" ")) {
                            // With a space separator, x ends at the first space: "PU120 45" also
                            // gives (120, 45).
                            init_x = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("U") + 1, pltDatas[j].indexOf(" ")));
                            init_y = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf(" ") + 1, pltDatas[j].length()));
                        } else {
                            init_x = 0;
                            init_y = 0;
                        }
                        pointData.setX(init_x);
                        pointData.setY(init_y);
                        tmpPointList.add(pointData);
                    }
                } else if ((pltDatas[j].contains("PD") || pltDatas[j].contains("D"))
                        && (pltDatas[j].contains(",") || pltDatas[j].contains(" "))) {
                    // Only pen-down commands containing a comma or a space reach here; a bare "PD"
                    // is skipped.
                    int tmp_x = 0;
                    int tmp_y = 0;

                    if (pltDatas[j].contains(",")) {
                        // x starts after the first 'D', so "PD130,45" gives (130, 45).
                        tmp_x = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("D") + 1, pltDatas[j].indexOf(",")));
                        tmp_y = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf(",") + 1, pltDatas[j].length()));
                    } else if (pltDatas[j].contains(" ")) {
                        tmp_x = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf("D") + 1, pltDatas[j].indexOf(" ")));
                        tmp_y = Integer.parseInt(pltDatas[j].substring(pltDatas[j].indexOf(" ") + 1, pltDatas[j].length()));
                    }

                    if (true == find_min_max) {
                        // A pen-down at the start point adds one 'D' point, giving U(120,45),
                        // D(120,45).
                        if (tmp_x == init_x && tmp_y == init_y) {
                            // PU 和 后边PD重复
                            PltDataPoint pointData = new PltDataPoint();
                            pointData.setPD('D');
                            pointData.setX(tmp_x);
                            pointData.setY(tmp_y);
                            tmpPointList.add(pointData);
                        } else {
                            // PU 和 后边PD不重复 则添加PU 开头点
                            PltDataPoint pointData = new PltDataPoint();
                            // Otherwise the start point is added as 'D' before the new point:
                            // U(120,45), D(120,45), D(130,45).
                            pointData.setPD('D');
                            pointData.setX(init_x);
                            pointData.setY(init_y);
                            tmpPointList.add(pointData);

                            pointData = new PltDataPoint();
                            pointData.setPD('D');
                            pointData.setX(tmp_x);
                            pointData.setY(tmp_y);
                            tmpPointList.add(pointData);
                        }
                        find_min_max = false;  // 初始置false
                    } else {
                        // A point equal to the previous one is skipped.
                        if (tmp_x != init_x || tmp_y != init_y) {
                            PltDataPoint pointData = new PltDataPoint();
                            pointData.setPD('D');
                            pointData.setX(tmp_x);
                            pointData.setY(tmp_y);
                            tmpPointList.add(pointData);
                        }
                    }

                    // Keeping the last point here is what lets the comparison above drop repeats.
                    init_x = tmp_x;
                    init_y = tmp_y;
                }
            }
        }
        if (tmpPointList != null && tmpPointList.size() > 3) {
            spData.setPointList(tmpPointList);
            pointList.add(spData);
        }
    }

    /**
     * 点集合优化：去掉重复的点
     * @param pUData 点坐标
     * @param pDData 抬笔(U)/落笔(D)标志
     */
    public void optimizeData(ArrayList<PointF> pUData, ArrayList<Character> pDData) {
        // clear data
        pointList.clear();
        // Same role as find_min_max in readTmpPltData: the first 'D' after a 'U' repeats the start
        // point.
        Boolean pdFrist = false;
        int init_x = 0;
        int init_y = 0;

        List<PltDataPoint> tmpPointList = null;
        SpClassPoint spData = null;

        // pUData and pDData are read by the same index, so pUData needs at least as many entries.
        // Each 'U' opens a stroke of type 1 marked selected, and flags other than 'U' and 'D' are
        // ignored. Unlike readTmpPltData, a stroke with any points is kept.
        for (int i=0; i<pDData.size(); i++) {
            if (pDData.get(i) == 'U') {
                spData = new SpClassPoint();
                spData.setType(1);
                spData.setSelect(true);

                tmpPointList = new ArrayList<>();
                pdFrist = true;

                PltDataPoint pointData = new PltDataPoint();
                pointData.setPD('U');
                // Coordinates are truncated to int, so 10.7 becomes 10.
                init_x = (int) pUData.get(i).x;
                init_y = (int) pUData.get(i).y;
                pointData.setX(init_x);
                pointData.setY(init_y);
                tmpPointList.add(pointData);
            } else if (pDData.get(i) == 'D') {
                // A 'D' directly before a 'U' is the stroke's last point, so the stroke is saved
                // here, before the next 'U' replaces spData and tmpPointList.
                if (i < pDData.size()-1 && pDData.get(i + 1) == 'U') {
                    if (tmpPointList != null && tmpPointList.size() > 0) {
                        spData.setPointList(tmpPointList);
                        pointList.add(spData);
                    }
                }

                int tmp_x = (int) pUData.get(i).x;
                int tmp_y = (int) pUData.get(i).y;

                if (true == pdFrist) {
                    if (tmp_x == init_x && tmp_y == init_y) {
                        PltDataPoint pointData = new PltDataPoint();
                        pointData.setPD('D');
                        pointData.setX(tmp_x);
                        pointData.setY(tmp_y);
                        tmpPointList.add(pointData);
                    } else {
                        PltDataPoint pointData = new PltDataPoint();
                        pointData.setPD('D');
                        pointData.setX(init_x);
                        pointData.setY(init_y);
                        tmpPointList.add(pointData);

                        pointData = new PltDataPoint();
                        pointData.setPD('D');
                        pointData.setX(tmp_x);
                        pointData.setY(tmp_y);
                        tmpPointList.add(pointData);
                    }
                    pdFrist = false;  // 初始置false
                } else {
                    if (tmp_x != init_x || tmp_y != init_y) {
                        PltDataPoint pointData = new PltDataPoint();
                        pointData.setPD('D');
                        pointData.setX(tmp_x);
                        pointData.setY(tmp_y);
                        tmpPointList.add(pointData);
                    }
                }
                init_x = tmp_x;
                init_y = tmp_y;
            }
            // The final entry saves whatever stroke is still open, so the last stroke is kept even
            // without a following 'U'.
            if (i == pDData.size() - 1) {
                if (tmpPointList != null && tmpPointList.size() > 0) {
                    spData.setPointList(tmpPointList);
                    pointList.add(spData);
                }
            }
        }
    }

    /**
     * Resets the box to -1, then scans every point of every stroke; the first point seeds all four
     * extents and later points widen them. Points (10,5) and (40,25) give min_x 10, max_x 40,
     * min_y 5, max_y 25, width 30 and height 20.
     */
    public void parseMaxMinAndCenter() {
        height = -1;
        width = -1;
        max_y = -1;
        min_y = -1;
        min_x = -1;
        max_x = -1;

        if (pointList != null && pointList.size() > 0) {
            for (int h = 0; h < pointList.size(); h++) {
                for (int i = 0; i < pointList.get(h).getPointList().size(); i++) {
                    // All four fields still at -1 means no point has been seen yet.
                    if (max_x == -1 && min_x == -1 && min_y == -1 && max_y == -1) {
                        // 初始化时候取第一个点做比较
                        max_x = pointList.get(h).getPointList().get(i).getX();
                        min_x = pointList.get(h).getPointList().get(i).getX();
                        max_y = pointList.get(h).getPointList().get(i).getY();
                        min_y = pointList.get(h).getPointList().get(i).getY();
                    } else {
                        max_x = Math.max(pointList.get(h).getPointList().get(i).getX(), max_x);
                        max_y = Math.max(pointList.get(h).getPointList().get(i).getY(), max_y);
                        min_x = Math.min(pointList.get(h).getPointList().get(i).getX(), min_x);
                        min_y = Math.min(pointList.get(h).getPointList().get(i).getY(), min_y);
                    }
                }
            }
        }
        height = max_y - min_y;
        width = max_x - min_x;
    }

    /**
     * Subtracts the offset from every point. Passing min_x and min_y moves the box corner to
     * (0,0), and the mirror and rotation formulas then keep points within 0..width and 0..height.
     */
    public void movePltData(int move_x, int move_y) {
        if (pointList != null && pointList.size() > 0) {
            for (int h = 0; h < pointList.size(); h++) {
                for (int i = 0; i < pointList.get(h).getPointList().size(); i++) {
                    // 移动图形
                    int x = pointList.get(h).getPointList().get(i).getX();
                    int y = pointList.get(h).getPointList().get(i).getY();
                    pointList.get(h).getPointList().get(i).setX(x - move_x);
                    pointList.get(h).getPointList().get(i).setY(y - move_y);
                }
            }
        }
    }

    /**
     * 图形镜像
     */
    public void imageMirror(int maxX, int maxY) {
        // An argument of 1 flips that axis; any other value leaves it alone. With points shifted
        // to start at 0 and width 30, x 0 becomes 30 and x 10 becomes 20. The box fields are not
        // updated.
        if (pointList != null && pointList.size() > 0) {
            for (int h = 0; h < pointList.size(); h++) {
                for (int i = 0; i < pointList.get(h).getPointList().size(); i++) {
                    if(maxX == 1){
                        int xx = max_x - min_x - pointList.get(h).getPointList().get(i).getX();
                        pointList.get(h).getPointList().get(i).setX(xx);
                    }

                    if(maxY == 1){
                        int yy = max_y - min_y - pointList.get(h).getPointList().get(i).getY();
                        pointList.get(h).getPointList().get(i).setY(yy);
                    }
                }
            }
        }
    }

    /**
     * 图形旋转
     */
    public void imageRotation() {
        // Maps (x, y) to (height - y, width - x); with width 30 and height 20, (10,5) becomes
        // (15,20). The stored box keeps the old orientation, so call parseMaxMinAndCenter again
        // before relying on it.
        if (pointList != null && pointList.size() > 0) {
            for (int h = 0; h < pointList.size(); h++) {
                for (int i = 0; i < pointList.get(h).getPointList().size(); i++) {
                    int y = max_x - min_x - pointList.get(h).getPointList().get(i).getX();
                    int x = max_y - min_y - pointList.get(h).getPointList().get(i).getY();

                    pointList.get(h).getPointList().get(i).setX(x);
                    pointList.get(h).getPointList().get(i).setY(y);
                }
            }
        }
    }

    /**
     * 图形缩放（缩放后x、y互换）
     */
    public void imageScale(float scale, boolean enlarge) {
        // Multiplies by scale when enlarge is true and divides otherwise, truncating to int, then
        // stores x and y swapped. Enlarging (10,5) by 2 gives (10,20).
        if (pointList != null && pointList.size() > 0) {
            for (int h = 0; h < pointList.size(); h++) {
                for (int i = 0; i < pointList.get(h).getPointList().size(); i++) {
                    int x, y;

                    if (enlarge) {
                        x = (int) (pointList.get(h).getPointList().get(i).getX() * scale);
                        y = (int) (pointList.get(h).getPointList().get(i).getY() * scale);
                    } else {
                        x = (int) (pointList.get(h).getPointList().get(i).getX() / scale);
                        y = (int) (pointList.get(h).getPointList().get(i).getY() / scale);
                    }

                    pointList.get(h).getPointList().get(i).setX(y);
                    pointList.get(h).getPointList().get(i).setY(x);
                }
            }
        }
    }
}
