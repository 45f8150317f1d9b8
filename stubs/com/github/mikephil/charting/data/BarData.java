// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data, not served by any
// registry): the data sets of a bar chart and the bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public BarData(IBarDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /** No bounds are cached, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
