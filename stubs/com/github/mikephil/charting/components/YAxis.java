// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components, not served by any
// registry): only what AxisBase offers is used.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
