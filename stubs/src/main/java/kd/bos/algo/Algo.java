// Stand-in for the platform: factory of in-memory DataSets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {
	private Algo() {
	}

	public static Algo create(String name) {
		return new Algo();
	}

	public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
		List<Object[]> list = new ArrayList<>();
		rows.forEachRemaining(list::add);
		return new DataSet(meta, list);
	}
}
