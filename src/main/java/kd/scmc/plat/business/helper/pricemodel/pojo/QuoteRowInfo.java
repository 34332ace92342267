/*
 * Snapshots a data set's row meta and rows into a list held in memory.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class QuoteRowInfo {

    private List<Row> rows = new ArrayList<>();

    private RowMeta rowMeta;

    /**
     * Iterates a copy of result, closed by try-with-resources, so result itself is not iterated
     * here.
     */
    public QuoteRowInfo(DataSet result) {
        rowMeta = result.getRowMeta();
        try (DataSet dataSet = result.copy()) {
            for (Row row : dataSet) {
                rows.add(row);
            }
        }

    }

    public List<Row> getRows() {
        return rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
