package kd.scmc.plat.business.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test fixtures: entities saved as a platform user would save them. */
public class TestData {
	/** A new entity object with the given "field", value pairs (a value may be a primary key of a reference). */
	public static DynamicObject obj(String entity, Object... kv) {
		DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	public static DynamicObject save(DynamicObject o) {
		SaveServiceHelper.save(new DynamicObject[] { o });
		return o;
	}

	public static DynamicObject save(String entity, Object... kv) {
		return save(obj(entity, kv));
	}

	/** Adds an entry row with the given "field", value pairs. */
	public static DynamicObject row(DynamicObject o, String entry, Object... kv) {
		DynamicObject r = o.getDynamicObjectCollection(entry).addNew();
		for (int i = 0; i < kv.length; i += 2)
			r.set((String) kv[i], kv[i + 1]);
		return r;
	}

	/** An org with its function codes ("01,02"), and optionally its company. */
	public static DynamicObject org(String number, String functions, Object... kv) {
		DynamicObject o = obj("bos_org", kv);
		o.set("number", number);
		o.set("orgfunctions", functions);
		return save(o);
	}

	public static Date day(String iso) {
		return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	public static Object id(DynamicObject o) {
		return o == null ? null : o.getPkValue();
	}
}
