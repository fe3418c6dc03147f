/*
 * Scales the selected shapes of a DrawPltView when its ButtonDialog is confirmed, keeping each
 * shape's bounding-box centre in place. The entered number becomes a pixel change of 40 per unit.
 * mode picks the axis: 0 scales height only, 1 width only, and any other value both. isPositive
 * grows the shape; otherwise it shrinks. For each selected SpClassPoint, the ratio is stored on
 * the item, every point is multiplied by it, and the shape is shifted back to its old centre. The
 * view then receives the list again.
 */
package app.dialog;

import android.util.Log;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.view.DrawPltView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ZoomListener implements ButtonDialog.ButtonDialogListener {

    public final DrawPltView view;

    public final boolean isPositive;

    public final ButtonDialog dialog;

    public final int mode;

    public ZoomListener(DrawPltView view, ButtonDialog dialog, boolean isPositive, int mode) {
        this.view = view;
        this.dialog = dialog;
        this.isPositive = isPositive;
        this.mode = mode;
    }

    @Override
    public void cancel() {
        dialog.dismiss();
    }

    @Override
    public void confirm() {
        // With null or empty input nothing is scaled, but the dialog is still dismissed at the
        // end.
        if (dialog.getInputText() != null && dialog.getInputText().length() > 0) {
            int moveNum = 0;
            try {
                float height = Float.parseFloat(dialog.getInputText());
                // Each input unit is 40 pixels, so an input of 1.5 gives moveNum 60. Unparseable
                // input leaves moveNum at 0, which yields a ratio of 1.
                moveNum = (int)(40 * height);
            } catch (Exception e) {
                // 输入无效时不移动
            }
            Log.e("moveNum==", "" + moveNum);
            List<SpClassPoint> points = view.spClassPoints;
            if (points != null && points.size() > 0) {
                for (int i = 0; i < view.spClassPoints.size(); i++) {
                    SpClassPoint item = view.spClassPoints.get(i);
                    if (item.getSelect()) {
                        // computeRange writes its result into the view's minX, maxX, minY,
                        // maxY, rangeX and rangeY fields. The old bounds are copied to
                        // locals here because the second call below overwrites those fields.
                        view.computeRange(item.getPointList());
                        int minX = view.minX;
                        int minY = view.minY;
                        int maxY = view.maxY;
                        int maxX = view.maxX;
                        int height = view.rangeY;
                        int width = view.rangeX;
                        // The ratio is rounded to five decimals with a US-locale formatter. The
                        // comma replace turns any comma decimal separator into a point before
                        // parsing.
                        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        format.applyPattern("0.00000");
                        if (mode == 0) {
                            // Example: height 200, moveNum 60 and isPositive give 260/200, stored
                            // as 1.3. Shrinking instead gives 140/200, stored as 0.7.
                            float zoomY = height == 0 ? 1f : Float.parseFloat(format.format((float) (isPositive ? height + moveNum
                                    : height - moveNum) / height).replace(",", "."));
                            item.setZoomNumY(zoomY);
                        } else if (mode == 1) {
                            float zoomX = width == 0 ? 1f : Float.parseFloat(format.format((float) (isPositive ? width + moveNum
                                    : width - moveNum) / width).replace(",", "."));
                            item.setZoomNumX(zoomX);
                        } else {
                            int newHeight;
                            int newWidth;
                            if (isPositive) {
                                newHeight = height + moveNum;
                                newWidth = width + moveNum;
                            } else {
                                newHeight = height - moveNum;
                                newWidth = width - moveNum;
                            }
                            float zoomY = height == 0 ? 1f : Float.parseFloat(format.format((float) newHeight / height).replace(",", "."));
                            item.setZoomNumY(zoomY);
                            float zoomX = width == 0 ? 1f : Float.parseFloat(format.format((float) newWidth / width).replace(",", "."));
                            item.setZoomNumX(zoomX);
                        }
                        // 按缩放比例缩放每个点
                        for (int j = 0; j < item.getPointList().size(); j++) {
                            PltDataPoint dataPoint = item.getPointList().get(j);
                            float x = dataPoint.getX();
                            // Points are scaled about the origin, not about the shape's centre, so
                            // the shape also moves. The recentring pass below undoes that shift.
                            int newX = (int) (item.getZoomNumX() * x);
                            float y = dataPoint.getY();
                            int newY = (int) (item.getZoomNumY() * y);
                            dataPoint.setX(newX);
                            dataPoint.setY(newY);
                        }
                        // 平移回缩放前的中心位置
                        view.computeRange(item.getPointList());
                        // The offset is the integer difference between the new and old
                        // bounding-box centres. For example, an old centre x of 100 scaled by 1.3
                        // becomes 130, so every point moves back by 30.
                        int offsetX = (view.minX + view.maxX) / 2 - (minX + maxX) / 2;
                        int offsetY = (view.minY + view.maxY) / 2 - (minY + maxY) / 2;
                        for (int j = 0; j < item.getPointList().size(); j++) {
                            PltDataPoint dataPoint = item.getPointList().get(j);
                            int newX = dataPoint.getX() - offsetX;
                            int newY = dataPoint.getY() - offsetY;
                            dataPoint.setX(newX);
                            dataPoint.setY(newY);
                        }
                    }
                }
                view.setSpClassPoints(view.spClassPoints);
            }
        }
        dialog.dismiss();
    }
}
