// Stand-in for AndroidCharts (im.dacer.androidcharts) BarView: one bar per value, its height value / max of the
// chart height over a grey full-height bar, with its label underneath.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> bottomTexts = new ArrayList<>();
    private ArrayList<Integer> values = new ArrayList<>();
    private int max = 1;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        bottomTexts = new ArrayList<>(bottomTextList);
        postInvalidate();
    }

    public void setDataList(ArrayList<Integer> dataList, int max) {
        values = new ArrayList<>(dataList);
        this.max = max > 0 ? max : 1;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.max(values.size(), bottomTexts.size());
        if (count == 0) {
            return;
        }
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float textHeight = paint.getTextSize() * 1.5f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + slot * i + slot * 0.2f;
            float right = left + slot * 0.6f;
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(left, top, right, bottom, paint);
            if (i < values.size()) {
                float share = Math.max(0, Math.min(values.get(i), max)) / (float) max;
                paint.setColor(0xFF4A90E2);
                canvas.drawRect(left, bottom - (bottom - top) * share, right, bottom, paint);
            }
            if (i < bottomTexts.size()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(bottomTexts.get(i), (left + right) / 2, getHeight() - getPaddingBottom()
                        - textHeight / 4, paint);
            }
        }
    }
}
