// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight, not served by
// any registry): the history chart only passes it through, so it carries nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
