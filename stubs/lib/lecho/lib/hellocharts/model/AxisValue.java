// Stand-in for the hellocharts 1.x chart library's AxisValue: a position on an axis and its label.
package lecho.lib.hellocharts.model;

public class AxisValue {
    public final float value;
    public char[] label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(char[] label) {
        this.label = label;
        return this;
    }
}
