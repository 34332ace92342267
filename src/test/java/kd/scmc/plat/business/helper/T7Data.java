package kd.scmc.plat.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Fixtures of issue 7's tests: entities saved as a user would, and the form model over a saved t7_bill. */
final class T7Data {
	static DynamicObject obj(String entity, Object... kv) {
		return set(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), kv);
	}

	static DynamicObject set(DynamicObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	static DynamicObject save(String entity, Object... kv) {
		DynamicObject o = obj(entity, kv);
		SaveServiceHelper.save(new DynamicObject[] { o });
		return o;
	}

	static DynamicObject row(DynamicObject bill, Object... kv) {
		return set(bill.getDynamicObjectCollection("billentry").addNew(), kv);
	}

	/** Saves the bill, loads it again and puts the form model over it. */
	static IDataModel model(DynamicObject bill) {
		SaveServiceHelper.save(new DynamicObject[] { bill });
		return new PlainDataModel(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName()));
	}

	static Date day(String iso) {
		return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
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
