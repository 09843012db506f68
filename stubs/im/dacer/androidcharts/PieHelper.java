// Stand-in for AndroidCharts (im.dacer.androidcharts) PieHelper: one slice of a pie, its share in percent and colour.
package im.dacer.androidcharts;

public class PieHelper {
    final float percent;
    final int color;

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
