// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components, not served by
// any registry): only the enabled flag of ComponentBase is used.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
