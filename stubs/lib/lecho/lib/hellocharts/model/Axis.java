// Stand-in for the hellocharts 1.x chart library's Axis: labelled values and how they are drawn.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    public List<AxisValue> values = new ArrayList<>();
    public int textColor = 0xff555555;
    public int textSize = 12;

    public Axis setValues(List<AxisValue> values) {
        this.values = values;
        return this;
    }

    public Axis setTextColor(int color) {
        textColor = color;
        return this;
    }

    public Axis setTextSize(int size) {
        textSize = size;
        return this;
    }

    /**
     * These setters keep nothing; the plain renderer draws no grid lines, inside labels or label
     * limit.
     */
    public Axis setHasLines(boolean on) {
        return this;
    }

    public Axis setHasLeftLines(boolean on) {
        return this;
    }

    public Axis setInside(boolean on) {
        return this;
    }

    public Axis setMaxLabelChars(int n) {
        return this;
    }
}
