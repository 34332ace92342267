package kd.scmc.plat.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Form-model fixtures on TestData: the form model over a saved bill (test_samplebill, entry billentry) and numeric checks of its values. */
final class FormModelData extends TestData {
	/** Saves the bill, loads it again and puts the form model over it. */
	static IDataModel model(DynamicObject bill) {
		save(bill);
		return new PlainDataModel(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName()));
	}

	static BigDecimal dec(String s) {
		return new BigDecimal(s);
	}

	/** Checks "key=number ..." against the values (numerically). */
	static void check(Function<String, Object> values, String expected) {
		for (String kv : expected.split(" ")) {
			String[] p = kv.split("=");
			Object v = values.apply(p[0]);
			assertEquals(0, dec(p[1]).compareTo((BigDecimal) v), p[0] + " was " + v);
		}
	}

	static void check(IDataModel m, int row, String expected) {
		check(k -> m.getValue(k, row), expected);
	}
}
