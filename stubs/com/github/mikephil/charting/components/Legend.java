// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components, not served by any
// registry): keeps its settings, draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { CIRCLE }

    private LegendForm form;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /** Nothing is drawn, so wrapping does not matter. */
    public void setWordWrapEnabled(boolean enabled) {
    }
}
