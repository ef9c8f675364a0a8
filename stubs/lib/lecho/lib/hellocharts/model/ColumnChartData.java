// Stand-in for the hellocharts 1.x chart library's ColumnChartData: the columns and the two axes.
package lecho.lib.hellocharts.model;

import java.util.List;

public class ColumnChartData {
    public final List<Column> columns;
    public Axis axisX, axisY;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public void setAxisXBottom(Axis axis) {
        axisX = axis;
    }

    public void setAxisYLeft(Axis axis) {
        axisY = axis;
    }
}
