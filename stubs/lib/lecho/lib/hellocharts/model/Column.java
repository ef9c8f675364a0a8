// Stand-in for the hellocharts 1.x chart library's Column: the values stacked in one column.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Column {
    public final List<ColumnValue> values;

    public Column(List<ColumnValue> values) {
        this.values = values;
    }

    public Column setHasLabelsOnlyForSelected(boolean on) {
        return this;
    }
}
