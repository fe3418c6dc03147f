/*
 * Moves (one finger) and zooms (two fingers) the photo of a CustomPic print screen. The photo view
 * draws with ScaleType.MATRIX, so the gesture is kept as matrix, in view pixels. toPage turns it
 * into the matrix the compose tasks draw the source bitmap through onto the print page.
 */
package app.ui.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener {

    public final ImageView imageView;
    public final Matrix matrix = new Matrix();
    public final ScaleGestureDetector detector;
    public float lastX, lastY;

    public PhotoTouchListener(ImageView imageView) {
        this.imageView = imageView;
        this.detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** A new photo starts unmoved, at the view's top left. */
    public void reset() {
        matrix.reset();
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen carries on the drag from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !detector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * The page matrix: sourceToView scales the source bitmap to the photo as drawn in the view,
     * the gesture moves it, and pageScale takes view pixels to page pixels.
     */
    public Matrix toPage(float sourceToView, float pageScale) {
        Matrix page = new Matrix();
        page.setScale(sourceToView, sourceToView);
        page.postConcat(matrix);
        page.postScale(pageScale, pageScale);
        return page;
    }
}
