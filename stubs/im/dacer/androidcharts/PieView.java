// Stand-in for AndroidCharts (im.dacer.androidcharts) PieView: draws the slices it is given clockwise from
// twelve o'clock, each sweeping percent * 3.6 degrees, with its percent label; a tap reports the slice touched.
// It draws at once from its current size, so it can be drawn off screen into any canvas.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PieView extends View {
    public interface OnPieClickListener {
        void onPieClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ArrayList<PieHelper> slices = new ArrayList<>();
    private boolean showPercentLabel = true;
    private OnPieClickListener onPieClickListener;

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDate(ArrayList<PieHelper> helperList) {
        slices = new ArrayList<>(helperList);
        postInvalidate();
    }

    public void showPercentLabel(boolean show) {
        showPercentLabel = show;
        postInvalidate();
    }

    public void setOnPieClickListener(OnPieClickListener listener) {
        onPieClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(radius / 5);
        float start = -90;
        for (int i = 0; i < slices.size(); i++) {
            PieHelper slice = slices.get(i);
            float sweep = slice.percent * 360 / 100;
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (showPercentLabel && slice.percent > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.BLACK);
                canvas.drawText(Math.round(slice.percent) + "%", cx + (float) Math.cos(middle) * radius * 0.6f,
                        cy + (float) Math.sin(middle) * radius * 0.6f + paint.getTextSize() / 3, paint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onPieClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - oval.centerX();
            float dy = event.getY() - oval.centerY();
            int index = -999;
            if (Math.hypot(dx, dy) <= oval.width() / 2) {
                // Angle clockwise from twelve o'clock, in degrees.
                double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
                float start = 0;
                for (int i = 0; i < slices.size(); i++) {
                    float sweep = slices.get(i).percent * 360 / 100;
                    if (angle >= start && angle < start + sweep) {
                        index = i;
                        break;
                    }
                    start += sweep;
                }
            }
            onPieClickListener.onPieClick(index);
            performClick();
        }
        return true;
    }
}
