// Stand-in for the hellocharts 1.x chart library's ColumnValue: one value of a column and its colour.
package lecho.lib.hellocharts.model;

public class ColumnValue {
    public final float value;
    public final int color;

    public ColumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
