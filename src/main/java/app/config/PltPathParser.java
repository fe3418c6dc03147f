/*
 * Parses plotter command text into pen-numbered paths of pen-up and pen-down points, then rewrites
 * and serializes them. parse fills the shared paths list. The geometric and layout methods change
 * those points in place, and the two serializers walk the same list to emit U/D commands with y
 * written before x. Only computeBounds writes the six int fields, so mirror, which reads them, and
 * toCommandString, which emits height, see the box as of the last computeBounds call.
 */
package app.config;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PltPathParser {
    /**
     * Bounding box cached by computeBounds; -1 everywhere until then, and not updated when points
     * later move.
     */
    public int maxX = -1, maxY = -1, height = -1, width = -1, minY = -1, minX = -1;

    /**
     * parse adds an entry whenever a U command, an SP command or the end of input closes a
     * non-empty point run; the transforms edit or replace these entries directly.
     */
    public List<SpClassPoint> paths = new ArrayList<>();

    /**
     * Walks the tokens once, keeping the current pen number, the open point run and the last
     * coordinate: a U flushes the open run and starts another, and a D extends it. Expects a U or
     * SP token before the first D with a nonzero coordinate, because until then pointCollection is
     * null. Integer.parseInt throws NumberFormatException when the text after P, U or D is not a
     * plain integer.
     */
    public void parse(String cmds) {

        this.paths.clear();
        Boolean DorU = false;
        int curPoint = 0;
        List<PltDataPoint> pointCollection = null;


        // A run of exactly 14 or 7 @ becomes one @. A run of 10 becomes 4 (7 replaced, 3 left),
        // which still holds @@ and so sets isFd1 below.
        if (cmds.contains("@@@@@@@@@@@@@@"))
            cmds = cmds.replace("@@@@@@@@@@@@@@", "@");

        if (cmds.contains("@@@@@@@"))
            cmds = cmds.replace("@@@@@@@", "@");

        Boolean isMplus = false;
        // Input carrying this header is rebuilt as "IN;" followed by everything after the first
        // "ECN;", dropping the header and all text before it.
        if (cmds.contains(";:H A L0 ECN")) {
            cmds = StringUtils.builder("IN;").append(cmds.substring(cmds.indexOf("ECN;") + 4, cmds.length())).toString();
        } else if (cmds.contains("IN ")) {
            // Text containing "IN " but no semicolon is treated as space-separated (isMplus).
            // Otherwise, when there is no @, an "@;" terminator is appended so that the @ check
            // below ends the loop.
            if (!cmds.contains(";"))
                isMplus = true;
            else if (!cmds.contains("@"))
                cmds = StringUtils.concat(cmds, "@;");
        }

        SpClassPoint spClassPoint = null;
        String[] tempCmds = null;

        // isMplus is only set when there is no ';', and cmds is not changed afterwards, so space
        // splitting applies exactly when isMplus is set.
        if (isMplus && !cmds.contains(";")) {
            tempCmds = cmds.split(" ");
        } else {
            tempCmds = cmds.split(";");
        }

        // isFd1 latches true at the first token containing @@, and from then on it turns off the
        // single-@ stop rules for the rest of the input.
        Boolean isFd1 = false;
        // 上一个点的坐标
        int lastX = 0, lastY = 0;
        for (int i = 0; i < tempCmds.length; i++) {
            String tempCmd = tempCmds[i];

            if (tempCmd.isEmpty())
                continue;

            // Tokens with WU or WD are dropped before the U and D checks, which would otherwise
            // read them as pen moves.
            if (tempCmd.contains("WU") || tempCmd.contains("WD"))
                continue;

            if (tempCmd.contains("@@"))
                isFd1 = true;

            // A pen change closes the open run into paths. The new SpClassPoint is added only once
            // it gains points, so consecutive SP tokens leave no empty path.
            if (tempCmd.contains("SP")) {
                if (pointCollection != null && pointCollection.size() > 0) {
                    spClassPoint.setPointList(pointCollection);

                    this.paths.add(spClassPoint);
                }

                // Stops at the final token, or at an SP token carrying @ while isFd1 is off; the
                // run was flushed just above, so none of its points are lost.
                if (i == tempCmds.length - 1 || !isFd1 && tempCmd.contains("@")) {
                    break;
                } else {

                    // The pen number is everything after the first P, so "SP3" gives 3; later U
                    // commands give this number to the runs they start.
                    curPoint = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf("P") + 1, tempCmd.length()));

                    spClassPoint = new SpClassPoint();
                    spClassPoint.setType(curPoint);
                    pointCollection = StringUtils.newList();
                }
            }
            // Outside isFd1 mode, any token with @ flushes the open run and ends parsing.
            if (!isFd1 && tempCmd.contains("@")) {
                if (pointCollection != null && pointCollection.size() > 0) {
                    spClassPoint.setPointList(pointCollection);

                    this.paths.add(spClassPoint);
                }

                if (tempCmd.contains("@")) {
                    break;
                } else {
                    curPoint = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf("P") + 1, tempCmd.length()));

                    spClassPoint = new SpClassPoint();
                    spClassPoint.setType(curPoint);
                    pointCollection = StringUtils.newList();
                }
            }
            // U is checked before D, so a token holding both letters counts as a pen-up. It always
            // starts a new SpClassPoint with the current pen number, after flushing the previous
            // run if that run has points. It also sets DorU so the next D knows a stroke begins
            // here.
            if (tempCmd.contains("U")) {
                if (pointCollection != null && pointCollection.size() > 0) {
                    spClassPoint.setPointList(pointCollection);

                    this.paths.add(spClassPoint);
                }

                spClassPoint = new SpClassPoint();
                spClassPoint.setType(curPoint);

                pointCollection = StringUtils.newList();

                DorU = true;

                PltDataPoint tempPoint = new PltDataPoint();
                tempPoint.setPD('U');

                int x = 0, y = 0;
                // Coordinates come as "U<x>,<y>" or "U<x> <y>", split at the first comma or space,
                // so "U100,200" gives x=100, y=200. A token with neither, such as a bare "U",
                // keeps 0,0.
                if (tempCmd.contains(",")) {

                    x = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf("U") + 1, tempCmd.indexOf(",")));

                    y = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf(",") + 1, tempCmd.length()));

                } else if (!tempCmd.contains(" ")) {

                } else {
                    x = Integer.parseInt(tempCmd.substring(tempCmd.indexOf("U") + 1, tempCmd.indexOf(" ")));
                    y = Integer.parseInt(tempCmd.substring(tempCmd.indexOf(" ") + 1, tempCmd.length()));
                }

                tempPoint.setX(x);
                tempPoint.setY(y);

                pointCollection.add(tempPoint);

                lastX = x;
                lastY = y;
            } else if (tempCmd.contains("D")) {
                // Parsed like the U coordinates, with 0,0 when there is neither a comma nor a
                // space.
                int x = 0, y = 0;
                if (tempCmd.contains(",")) {
                    x = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf("D") + 1, tempCmd.indexOf(",")));
                    y = Integer.parseInt(tempCmd.substring(
                            tempCmd.indexOf(",") + 1, tempCmd.length()));
                } else if (!tempCmd.contains(" ")) {
                    x = 0;
                    y = 0;

                } else {
                    x = Integer.parseInt(tempCmd.substring(tempCmd.indexOf("D") + 1, tempCmd.indexOf(" ")));
                    y = Integer.parseInt(tempCmd.substring(tempCmd.indexOf(" ") + 1, tempCmd.length()));
                }

                // After a U, the stroke's first D also records the U position, so the run reads
                // U(a), D(a), D(b). For example, U10,20 then D30,40 adds D(10,20) and D(30,40). If
                // the D repeats the U position, only one D is added. Later D's that repeat the
                // previous coordinate are skipped.
                if (true == DorU) {
                    if (x == lastX && y == lastY) {
                        PltDataPoint tempPoint = new PltDataPoint();
                        tempPoint.setPD('D');
                        tempPoint.setX(x);
                        tempPoint.setY(y);

                        pointCollection.add(tempPoint);
                    } else {
                        PltDataPoint tempPoint = new PltDataPoint();
                        tempPoint.setPD('D');
                        tempPoint.setX(lastX);
                        tempPoint.setY(lastY);

                        pointCollection.add(tempPoint);

                        tempPoint = new PltDataPoint();
                        tempPoint.setPD('D');
                        tempPoint.setX(x);
                        tempPoint.setY(y);

                        pointCollection.add(tempPoint);
                    }

                    DorU = false;
                } else if (x != lastX || y != lastY) {
                    PltDataPoint tempPoint = new PltDataPoint();
                    tempPoint.setPD('D');
                    tempPoint.setX(x);
                    tempPoint.setY(y);

                    pointCollection.add(tempPoint);
                }

                lastX = x;
                lastY = y;
            }
        }
        // Flushes a run still open at the end. The identity check skips it when a break above
        // already added this same SpClassPoint, which would otherwise appear twice.
        if (pointCollection != null && pointCollection.size() > 0
                && (this.paths.isEmpty() || this.paths.get(this.paths.size() - 1) != spClassPoint)) {
            spClassPoint.setPointList(pointCollection);

            this.paths.add(spClassPoint);
        }
    }

    /**
     * Subtracts rather than adds, so translate(minX, minY) after computeBounds moves the minimum
     * corner of the box to (0,0).
     */
    public void translate(int dx, int dy) {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    this.paths.get(i).getPointList().get(j).setX(x - dx);
                    this.paths.get(i).getPointList().get(j).setY(y - dy);
                }
            }
        }
    }

    /**
     * Reverses drawing order across all paths. The point sequence is cut into groups that each
     * start at a U point, and the groups are written back last first, with each group's points
     * also reversed. For example, a group U(0,0), D(0,0), D(5,5) comes back as U(5,5), D(0,0),
     * D(0,0). The SpClassPoint objects and their types stay in place; only their point lists are
     * refilled, so group n of the result goes into path n.
     */
    public void reversePaths() {
        // 步骤1: 按U指令对数据点进行分组
        List<List<int[]>> groupedIndices = new ArrayList<>();
        List<int[]> currentGroup = new ArrayList<>();
        for (int j = 0; j < this.paths.size(); j++) {
            List<PltDataPoint> pointList = this.paths.get(j).getPointList();
            for (int k = 0; k < pointList.size(); k++) {
                PltDataPoint currentPoint = pointList.get(k);
                // A U closes the previous group only if that group has points, so a leading U
                // creates no empty group. A group can span a path boundary when a path does not
                // start with U.
                if (currentPoint.getPD() == 'U' && !currentGroup.isEmpty()) {
                    groupedIndices.add(currentGroup);
                    currentGroup = new ArrayList<>();
                }
                currentGroup.add(new int[]{j, k});
            }
        }
        if (!currentGroup.isEmpty()) {
            groupedIndices.add(currentGroup);
        }

        // 步骤2: 创建原始数据的副本以供读取
        List<SpClassPoint> originalPaths = new ArrayList<>();
        // Reads come from deep copies because the live lists are cleared next and then refilled in
        // a different order.
        for (SpClassPoint path : this.paths) {
            originalPaths.add(path.deepCopy());
        }

        // 步骤3: 清空当前的路径列表
        for (SpClassPoint path : this.paths) {
            path.getPointList().clear();
        }

        // 步骤4: 按组的逆序，从副本构建反转后的新路径
        int newPathIndex = 0;
        // Needs no more groups than paths, or this.paths.get(newPathIndex) runs past the end.
        // parse output meets this, because each U there also starts a path. When there are fewer
        // groups than paths, the trailing paths stay empty.
        for (int i = groupedIndices.size() - 1; i >= 0; i--) {
            List<int[]> group = groupedIndices.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                int[] indices = group.get(j);
                int oldPathIndex = indices[0];
                int oldPointIndex = indices[1];
                PltDataPoint originalPoint = originalPaths.get(oldPathIndex).getPointList().get(oldPointIndex);

                PltDataPoint pointToReverse = new PltDataPoint(originalPoint);

                // The group's last point becomes its first and is made the pen-up; every other
                // point becomes a pen-down.
                if (j == group.size() - 1) {
                    pointToReverse.setPD('U');
                } else {
                    pointToReverse.setPD('D');
                }

                this.paths.get(newPathIndex).getPointList().add(pointToReverse);
            }
            newPathIndex++;
        }
    }

    /**
     * Recomputes the box over every point. With no points, all four bounds stay -1, so height and
     * width come out 0.
     */
    public void computeBounds() {
        this.height = -1;
        this.width = -1;
        this.maxY = -1;
        this.minY = -1;
        this.minX = -1;
        this.maxX = -1;

        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {

                    // All four at -1 means no point has been seen yet, so the first point seeds
                    // min and max. If that first point is exactly (-1,-1), the marker stays in
                    // place and the next point seeds the bounds again.
                    if (this.maxX == -1 && this.minX == -1 && this.minY == -1 && this.maxY == -1) {
                        this.minX = this.maxX = this.paths.get(i).getPointList().get(j).getX();
                        this.minY = this.maxY = this.paths.get(i).getPointList().get(j).getY();
                    } else {
                        this.maxX = Math.max(this.paths.get(i).getPointList().get(j).getX(), this.maxX);
                        this.maxY = Math.max(this.paths.get(i).getPointList().get(j).getY(), this.maxY);
                        this.minX = Math.min(this.paths.get(i).getPointList().get(j).getX(), this.minX);
                        this.minY = Math.min(this.paths.get(i).getPointList().get(j).getY(), this.minY);
                    }
                }
            }

        }

        this.height = this.maxY - this.minY;
        this.width = this.maxX - this.minX;

    }

    /**
     * Adds a fixed 120 to every x, the same 120 the fit methods add when a shape is too wide to
     * center.
     */
    public void shiftRight() {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX() + 120;

                    this.paths.get(i).getPointList().get(j).setX(x);
                }
            }
        }
    }

    /**
     * Replaces paths with two stacked deep copies of every path. Both copies get the same x
     * offset, (outPaperWidth - 8632) / 2 + halfSquareSize + 25, and the second sits 1984 -
     * 2*offset further in y than the first. For example, outPaperWidth 9632 and halfSquareSize 100
     * add 625 to x.
     */
    public void duplicateForLayout(int outPaperWidth, int outPaperHeight, int kerf, int halfSquareSize, int offset) {

        // Integer division truncates toward zero, and the shift is negative when the paper is
        // below 2600 or 8632.
        int outPaperDis = (outPaperHeight - 2600) / 2;
        int outPaperWidthDis = (outPaperWidth - 8632) / 2;
        // The list is copied before clear() because the loops below still read the originals; with
        // no paths the result stays empty.
        List<SpClassPoint> original = new ArrayList<>(this.paths);
        this.paths.clear();
        if (!original.isEmpty()) {
            for (SpClassPoint path : original) {
                SpClassPoint copy = path.deepCopy();
                for (PltDataPoint p : copy.getPointList()) {
                    p.setX(p.getX() + outPaperWidthDis + halfSquareSize + 25);
                    p.setY(p.getY() + kerf + offset + outPaperDis - 90);
                }
                this.paths.add(copy);
            }
            for (SpClassPoint path : original) {
                SpClassPoint copy = path.deepCopy();
                for (PltDataPoint p : copy.getPointList()) {
                    p.setX(p.getX() + outPaperWidthDis + halfSquareSize + 25);
                    p.setY(p.getY() + kerf - 16 - offset + 2000 + outPaperDis - 90);
                }
                this.paths.add(copy);
            }
        }
    }

    /**
     * Reflects using the cached bounds, so computeBounds must run first; x becomes (maxX - minX) -
     * x. With minX 0 and maxX 100, x=30 becomes 70. Only the value 1 enables an axis, and the
     * bounds are left unchanged.
     */
    public void mirror(int mirrorX, int mirrorY) {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {

                    if (mirrorX == 1) {
                        int mX = this.maxX - this.minX - this.paths.get(i).getPointList().get(j).getX();

                        this.paths.get(i).getPointList().get(j).setX(mX);
                    }

                    if (mirrorY == 1) {
                        int mY = this.maxY - this.minY - this.paths.get(i).getPointList().get(j).getY();

                        this.paths.get(i).getPointList().get(j).setY(mY);
                    }
                }
            }
        }
    }

    /**
     * Rotates every point about (0,0), with a positive degree turning +x toward +y, so (10,0)
     * turned by 90 becomes (0,10). Angles with a magnitude below 0.01, including 0, return without
     * change.
     */
    public void rotate(double degree) {
        if (degree > 0) {
            if (degree < 0.01) {
                return;
            }
        } else if (degree > -0.01) {
            return;
        }

        double radian = (degree / 180.0) * 3.14159265;
        double sina = Math.sin(radian);
        double cosa = Math.cos(radian);
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    double newX = (((double) x) * cosa) - (((double) y) * sina);
                    // The long cast truncates toward zero, so 9.7 becomes 9 and -9.7 becomes -9.
                    // The cached bounds are not refreshed.
                    this.paths.get(i).getPointList().get(j).setX((int) ((long) newX));
                    this.paths.get(i).getPointList().get(j).setY((int) ((long) ((((double) y) * cosa) + (((double) x) * sina))));
                }
            }
        }
    }

    /**
     * Exchanges x and y of every point; the cached bounds keep their old axes until computeBounds
     * runs.
     */
    public void swapXY() {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    this.paths.get(i).getPointList().get(j).setX(y);
                    this.paths.get(i).getPointList().get(j).setY(x);
                }
            }
        }
    }

    /**
     * Centers the shape on each axis where it is smaller than the area. If the shape is narrower,
     * x gains (areaWidth - shapeWidth) / 2, so 8000 and 6000 give +1000; otherwise x gains 120. If
     * the shape is shorter, y gains (areaHeight - shapeHeight) / 2 - 210; otherwise y is
     * untouched. The difference is taken in long before the int cast.
     */
    public void fitToArea(long shapeHeight, long shapeWidth, int areaWidth, int areaHeight) {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    if (shapeWidth < areaWidth) {
                        x = (int) ((((long) areaWidth) - shapeWidth) / 2 + x);
                    } else {
                        x = x + 120;
                    }

                    if (shapeHeight < areaHeight) {
                        y = (int) ((((long) areaHeight) - shapeHeight) / 2 + ((long) -210) + y);
                    }

                    this.paths.get(i).getPointList().get(j).setX(x);
                    this.paths.get(i).getPointList().get(j).setY(y);
                }
            }
        }
    }

    /**
     * Picks a paper size from paperType and orientation, starting from 7600 wide by 6920 high,
     * then centers the shape as fitToArea does. Types 2 and 3 change only one side, so type 2
     * horizontal gives 7600 by 4120.
     */
    public void fitToPaper(long shapeHeight, long shapeWidth, int paperType, boolean isOrientationHori) {
        int paperHeight = 6920, paperWidth = 7600;

        switch (paperType) {
            case 1:
                if (isOrientationHori) {
                    paperWidth = 7200;
                    paperHeight = 4120;
                } else {
                    paperHeight = 6520;
                    paperWidth = 4800;
                }
                break;
            case 2:
                if (isOrientationHori)
                    paperHeight = 4120;
                else
                    paperWidth = 4800;
                break;
            case 3:
                if (isOrientationHori)
                    paperHeight = 5120;
                else
                    paperWidth = 5800;
                break;
            case 4:
                if (isOrientationHori) {
                    paperWidth = 7800;
                    paperHeight = 9320;
                } else {
                    paperHeight = 7120;
                    paperWidth = 10000;
                }
                break;
            case 5:
                if (isOrientationHori) {
                    paperWidth = 8000;
                    paperHeight = 11320;
                } else {
                    paperHeight = 7320;
                    paperWidth = 12000;
                }
                break;
            case 6:
                if (isOrientationHori) {
                    paperWidth = 9800;
                    paperHeight = 12720;
                } else {
                    paperHeight = 9120;
                    paperWidth = 13400;
                }
                break;
            case 7:
                if (isOrientationHori) {
                    paperWidth = 11600;
                    paperHeight = 16120;
                } else {
                    paperHeight = 10920;
                    paperWidth = 16800;
                }
                break;
            // Type 0 and any unknown type get a 0-by-0 paper. Type 0 is handled separately below;
            // the others then take the too-large branches (x + 120, y unchanged) for non-negative
            // shape sizes.
            default:
                paperWidth = 0;
                paperHeight = 0;
                break;
        }

        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    if (paperType == 0) {
                        this.paths.get(i).getPointList().get(j).setX(x + 120);
                    } else {
                        if (shapeWidth < paperWidth) {
                            x = (int) ((((long) paperWidth) - shapeWidth) / 2 + x);
                        } else {
                            x = x + 120;
                        }

                        if (shapeHeight < paperHeight) {
                            y = (int) ((((long) paperHeight) - shapeHeight) / 2 + ((long) -210) + y);
                        }

                        this.paths.get(i).getPointList().get(j).setX(x);
                        this.paths.get(i).getPointList().get(j).setY(y);
                    }
                }
            }
        }
    }

    /**
     * Writes every point as "U<y>,<x>;" or "D<y>,<x>;", y first, after a prefix chosen by the
     * flags (isM wins over isMplus). It ends with a pen-up at (height, 0), with height taken from
     * the last computeBounds. Any pen value other than 'U' is written as D. Each command passes
     * through transformCommand, which leaves it unchanged only when isMplus is true.
     */
    public String toCommandString(boolean isM, boolean isMplus) {
        String prefix = "";
        if (isM) {
            prefix = "";
        } else if (isMplus) {
            prefix = "IN;";
        } else {
            prefix = "XSR;" +
                    "IN;";

        }

        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    if (this.paths.get(i).getPointList().get(j).getPD() == 'U') {
                        String tempUCmd = "U" + y + "," + x + ";";
                        prefix = StringUtils.builder(prefix).append(transformCommand(isMplus, tempUCmd)).toString();
                    } else {
                        String tempUCmd = "D" + y + "," + x + ";";
                        prefix = StringUtils.builder(prefix).append(transformCommand(isMplus, tempUCmd)).toString();
                    }
                }
            }
        }

        // If bounds were never computed, height is -1 and this emits "U-1,0;".
        String temp = StringUtils.builder("U").append(this.height).append(",").append(0).append(";").toString();
        prefix = StringUtils.builder(prefix).append(transformCommand(isMplus, temp)).toString();

        return prefix;
    }

    /**
     * 替换指令中 U/D 之后与逗号之后的首位数字。
     *
     * @param isMplus 为 true 时原样返回指令
     * @param cmd     要处理的指令
     * @return 替换后的指令
     */
    public static String transformCommand(boolean isMplus, String cmd) {
        if (isMplus) return cmd;

        String firstDigit;
        boolean isUp;
        // Only the first U, or failing that the first D, is examined, and the commands built in
        // this class carry one letter before the comma. For example, "U45,70;" becomes "U55,50;",
        // and "D-3,40;" keeps its minus and becomes "D-3,60;".
        if (cmd.indexOf("U") != -1) {
            firstDigit = cmd.substring(cmd.indexOf("U") + 1, cmd.indexOf("U") + 2);
            isUp = true;
        } else {
            firstDigit = cmd.substring(cmd.indexOf("D") + 1, cmd.indexOf("D") + 2);
            isUp = false;
        }
        String secondDigit = cmd.substring(cmd.indexOf(",") + 1, cmd.indexOf(",") + 2);
        StringBuilder result = new StringBuilder(cmd);

        // U/D 之后的首位数字：4与5互换，3与7互换
        String newFirst;
        if (firstDigit.equals("4")) {
            newFirst = "5";
        } else if (firstDigit.equals("5")) {
            newFirst = "4";
        } else if (firstDigit.equals("3")) {
            newFirst = "7";
        } else if (firstDigit.equals("7")) {
            newFirst = "3";
        } else {
            newFirst = firstDigit;
        }
        // For a negative value the first character is the minus sign, so that number's leading
        // digit is not swapped.
        if (!firstDigit.equals("-")) {
            if (isUp) {
                result.replace(cmd.indexOf("U") + 1, cmd.indexOf("U") + 2, newFirst);
            } else {
                result.replace(cmd.indexOf("D") + 1, cmd.indexOf("D") + 2, newFirst);
            }
        }

        // 逗号之后的首位数字：4与6互换，5与7互换
        String newSecond;
        if (secondDigit.equals("4")) {
            newSecond = "6";
        } else if (secondDigit.equals("6")) {
            newSecond = "4";
        } else if (secondDigit.equals("5")) {
            newSecond = "7";
        } else if (secondDigit.equals("7")) {
            newSecond = "5";
        } else {
            newSecond = secondDigit;
        }
        if (!secondDigit.equals("-")) {
            result.replace(cmd.indexOf(",") + 1, cmd.indexOf(",") + 2, newSecond);
        }

        return result.toString();
    }

    /**
     * Like toCommandString, but with no prefix and no final pen-up. Points whose pen value is
     * neither 'U' nor 'D' are skipped, and paths must not be null.
     */
    public String toCommandsOnly(boolean isMplus) {
        String cmdString = "";
        for (int i = 0; i < this.paths.size(); i++) {
            for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                int x = this.paths.get(i).getPointList().get(j).getX();
                int y = this.paths.get(i).getPointList().get(j).getY();

                if (this.paths.get(i).getPointList().get(j).getPD() == 'D') {
                    String temp = "D" + y + "," + x + ";";
                    cmdString = StringUtils.builder(cmdString).append(transformCommand(isMplus, temp)).toString();

                } else if (this.paths.get(i).getPointList().get(j).getPD() == 'U') {
                    String temp = "U" + y + "," + x + ";";
                    cmdString = StringUtils.builder(cmdString).append(transformCommand(isMplus, temp)).toString();
                }
            }
        }
        return cmdString;
    }

    /**
     * On each axis where the shape is smaller than the area, adds half the leftover space plus the
     * given offsets and a fixed correction: y gets yOffset + yExtra - 82, and x gets xOffset +
     * xExtra - 20. For example, areaHeight 3000, shapeHeight 2000, yOffset 10 and yExtra 0 add 428
     * to y. Axes where the shape does not fit are left unchanged.
     */
    public void alignToOrigin(long shapeHeight, long shapeWidth, int areaWidth, int areaHeight, int yOffset, int xOffset, int xExtra, int yExtra) {
        if (this.paths != null && this.paths.size() > 0) {
            for (int i = 0; i < this.paths.size(); i++) {
                for (int j = 0; j < this.paths.get(i).getPointList().size(); j++) {
                    int x = this.paths.get(i).getPointList().get(j).getX();
                    int y = this.paths.get(i).getPointList().get(j).getY();

                    if (shapeHeight < areaHeight) {
                        y = (int) (((((long) areaHeight) - shapeHeight) / 2) + ((long) yOffset) + ((long) yExtra) - 90L + 8L + y);
                    }

                    if (shapeWidth < areaWidth) {
                        x = (int) (((((long) areaWidth) - shapeWidth) / 2) + ((long) xOffset) + ((long) xExtra) - 20L + x);
                    }

                    this.paths.get(i).getPointList().get(j).setX(x);
                    this.paths.get(i).getPointList().get(j).setY(y);
                }
            }
        }
    }

    /**
     * Like duplicateForLayout, replaces paths with two deep-copied sets, here using 2200 as the
     * height base and x offset (outPaperWidth - 8632) / 2 - squareSize - 25 + 8452. The first
     * set's y offset is kerf + outPaperDis + offset - 68 and the second's is kerf + outPaperDis +
     * 1910 - offset, so the sets sit 1978 - 2*offset apart. Coordinates are only shifted.
     */
    public void duplicateMirrored(int outPaperWidth, int outPaperHeight, int kerf, int squareSize, int offset) {

        int outPaperDis = (outPaperHeight - 2200) / 2;
        int outPaperWidthDis = (outPaperWidth - 8632) / 2;
        List<SpClassPoint> original = new ArrayList<>(this.paths);
        this.paths.clear();
        if (!original.isEmpty()) {
            for (SpClassPoint path : original) {
                SpClassPoint copy = path.deepCopy();
                for (PltDataPoint p : copy.getPointList()) {
                    p.setX(p.getX() + outPaperWidthDis - squareSize - 25 + 8452);
                    p.setY(p.getY() + kerf + outPaperDis + offset + 6 + 16 - 90);
                }
                this.paths.add(copy);
            }
            for (SpClassPoint path : original) {
                SpClassPoint copy = path.deepCopy();
                for (PltDataPoint p : copy.getPointList()) {
                    p.setX(p.getX() + outPaperWidthDis - squareSize - 25 + 8452);
                    p.setY(p.getY() + kerf + 2000 - offset + outPaperDis - 90);
                }
                this.paths.add(copy);
            }

        }
    }

}
