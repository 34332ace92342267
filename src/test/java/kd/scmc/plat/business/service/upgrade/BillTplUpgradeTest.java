/*
 * Tests the template upgrade through BillTplUpgradeImpl.doUpdate, with and without a trailing
 * count, and through BillTplUpgradeHelper.doUpdate for a single key. Before each test, tables()
 * recreates both tables. They share keys k1–k5 with different names and widths; k9 is only in the
 * new table, fold only in the old one and fnote only in the new one. newRows() reads the new table
 * ordered by key, so each test can compare the whole table.
 */
package kd.scmc.plat.business.service.upgrade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

/** The template upgrade copies columns of an old template table into the new one by key. */
class BillTplUpgradeTest {
	static final DBRoute ROUTE = DBRoute.of("sys");
	/**
	 * The columns to copy; both tables have them.
	 */
	static final String[] FS = { "fname", "fwidth" };

	@BeforeEach
	void tables() {
		DB.execute(ROUTE, "drop table if exists t_test_tplold");
		DB.execute(ROUTE, "drop table if exists t_test_tplnew");
		DB.execute(ROUTE, "create table t_test_tplold (fkey varchar(20) primary key, fname varchar(50), fwidth int, fold varchar(20))");
		// fname is narrower here than in the old table, which the overflow case at the end relies
		// on.
		DB.execute(ROUTE, "create table t_test_tplnew (fkey varchar(20) primary key, fname varchar(20), fwidth int, fnote varchar(20))");
		for (int i = 1; i <= 5; i++) {
			DB.execute(ROUTE, "insert into t_test_tplold values (?, ?, ?, ?)", "k" + i, "old" + i, 10 * i, "x");
			DB.execute(ROUTE, "insert into t_test_tplnew values (?, ?, ?, ?)", "k" + i, "new" + i, i, "note" + i);
		}
		DB.execute(ROUTE, "insert into t_test_tplnew values (?, ?, ?, ?)", "k9", "new9", 9, "note9");
	}

	static List<String> newRows() {
		List<String> l = new ArrayList<>();
		try (DataSet ds = DB.queryDataSet("BillTplUpgradeTest", ROUTE, "select fkey, fname, fwidth, fnote from t_test_tplnew order by fkey")) {
			for (Row r : ds)
				l.add(r.getString("fkey") + " " + r.getString("fname") + " " + r.get("fwidth") + " " + r.getString("fnote"));
		}
		return l;
	}

	@Test
	void copiesColumnsByKeyInBatches() {
		// All five shared keys take the old name and width, and fnote is left as it was. k9 has no
		// old row and stays as it was.
		UpgradeResult result = new BillTplUpgradeImpl().doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", FS, "fkey", 2);
		assertTrue(result.isSuccess(), result.getErrorInfo());
		assertEquals(List.of("k1 old1 10 note1", "k2 old2 20 note2", "k3 old3 30 note3", "k4 old4 40 note4", "k5 old5 50 note5",
				"k9 new9 9 note9"), newRows());
	}

	@Test
	void oneBatchAndOneKey() {
		// Only fwidth is copied, so k5 keeps its new name and takes width 50.
		assertTrue(new BillTplUpgradeImpl().doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", new String[] { "fwidth" }, "fkey")
				.isSuccess());
		assertEquals("k5 new5 50 note5", newRows().get(4));
		UpgradeResult result = BillTplUpgradeHelper.doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", FS, "fkey", "k2");
		assertTrue(result.isSuccess());
		// Only k2 takes the old name. k1 and k3 keep their new names, but their widths 10 and 30
		// come from the fwidth call above in the same test.
		assertEquals(List.of("k1 new1 10 note1", "k2 old2 20 note2", "k3 new3 30 note3"), newRows().subList(0, 3));
	}

	@Test
	void badColumnLeavesTheNewTable() {
		// Taken before every failing call, so the final check covers all of them.
		List<String> before = newRows();
		// fnosuch is in neither table and fold only in the old one. All three entry points must
		// fail, and the error names the column in either case.
		for (String[] fs : new String[][] { { "fname", "fnosuch" }, { "fname", "fold" } }) {
			UpgradeResult r1 = new BillTplUpgradeImpl().doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", fs, "fkey", 2);
			UpgradeResult r2 = new BillTplUpgradeImpl().doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", fs, "fkey");
			UpgradeResult r3 = BillTplUpgradeHelper.doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", fs, "fkey", "k1");
			for (UpgradeResult r : List.of(r1, r2, r3)) {
				assertFalse(r.isSuccess());
				// The column is accepted in upper or lower case.
				assertTrue(r.getErrorInfo().contains(fs[1].toUpperCase()) || r.getErrorInfo().contains(fs[1]), r.getErrorInfo());
			}
		}
		// a value the new table can't take fails the one batch: the rows before it are rolled back
		DB.execute(ROUTE, "insert into t_test_tplold values (?, ?, ?, ?)", "k9", "a name far too long for the new table", 1, "x");
		UpgradeResult r = new BillTplUpgradeImpl().doUpdate(ROUTE, new UpgradeResult(), "t_test_tplold", "t_test_tplnew", FS, "fkey");
		assertFalse(r.isSuccess());
		// The error text starts with "database execution failed", and the row compare shows that
		// the table is unchanged.
		assertTrue(r.getErrorInfo().startsWith("database execution failed"), r.getErrorInfo());
		assertEquals(before, newRows());
	}
}
