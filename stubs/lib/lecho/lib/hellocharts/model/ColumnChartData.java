// Stand-in for the hellocharts 1.x chart library's ColumnChartData: the columns and the X axis (the plain renderer draws no Y axis).
package lecho.lib.hellocharts.model;

import java.util.List;

public class ColumnChartData {
    public final List<Column> columns;
    public Axis axisX;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public void setAxisXBottom(Axis axis) {
        axisX = axis;
    }

    public void setAxisYLeft(Axis axis) {
    }
}
