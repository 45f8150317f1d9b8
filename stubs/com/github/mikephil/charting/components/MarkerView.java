// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components, not served by
// any registry): a RelativeLayout holding the given layout. The stand-in chart never draws it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private BarChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public BarChart getChartView() {
        return chartView;
    }

    public void setChartView(BarChart chart) {
        chartView = chart;
    }

    /** Called with the entry to show; subclasses fill their views, then lay them out with this. */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
