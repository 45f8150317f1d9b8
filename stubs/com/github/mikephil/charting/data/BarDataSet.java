// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data, not served by any
// registry): a labelled list of bars and their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    /** Nothing is drawn, so this is ignored. */
    @Override
    public void setDrawValues(boolean enabled) {
    }
}
