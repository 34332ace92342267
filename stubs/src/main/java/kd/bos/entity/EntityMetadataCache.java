// Stand-in for the platform: entity metadata, read from metadata/<name>.json on the classpath and cached.
// JSON format (name, displayName, kind, table, pkType, mainOrg, shared, app,
// billParameter, fields[name, displayName, type, ref, orgFunc, items, default], entries[name, displayName, table,
// fields, entries]). Optional keys this loader adds: an entry without "table" gets "<parent table>_<entry name>";
// a field "default" is converted to the field's type. Without "default", decimal/integer/long fields start at 0,
// boolean at false, text/combo at "", localetext at an empty value, the others at null.
// Storage columns: f<field> (lower case), f<field>id for basedata/mainorg; main pk fid, entry pk fentryid (+ fid,
// fseq), sub-entry pk fdetailid (+ fentryid, fseq). An unknown entity name throws KDBizException.
package kd.bos.entity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.*;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String name) {
		MainEntityType t = CACHE.get(name);
		if (t == null) {
			synchronized (CACHE) {
				t = CACHE.get(name);
				if (t == null) {
					t = load(name);
					CACHE.put(name, t);
				}
			}
		}
		return t;
	}

	private static MainEntityType load(String name) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null)
			cl = EntityMetadataCache.class.getClassLoader();
		JsonNode n;
		try (InputStream in = cl.getResourceAsStream("metadata/" + name + ".json")) {
			if (in == null)
				throw new KDBizException("Entity metadata not found: " + name);
			n = new ObjectMapper().readTree(in);
		} catch (java.io.IOException e) {
			throw new KDBizException("Entity metadata unreadable: " + name + ": " + e.getMessage());
		}
		String kind = n.path("kind").asText("entity");
		MainEntityType t = "bill".equals(kind) ? new BillEntityType()
				: "basedata".equals(kind) ? new BasedataEntityType() : new MainEntityType();
		t.setName(n.path("name").asText(name));
		t.setAlias(n.path("table").asText(""));
		t.setMainOrg(n.hasNonNull("mainOrg") ? n.get("mainOrg").asText() : null);
		t.setShared(n.path("shared").asBoolean(false));
		DynamicProperty pk = "string".equalsIgnoreCase(n.path("pkType").asText()) ? new TextProp() : new PKFieldProp();
		if (pk instanceof PKFieldProp)
			pk.setDefaultValue(0L);
		fill(t, n, pk, "fid");
		return t;
	}

	private static void fill(EntityType t, JsonNode n, DynamicProperty pk, String pkColumn) {
		t.setDisplayName(new OrmLocaleValue(n.path("displayName").asText(t.getName())));
		pk.setName("id");
		pk.setAlias(pkColumn);
		t.addProperty(pk);
		t.setPrimaryKey(pk);
		if (t instanceof EntryType) {
			DynamicProperty seq = field("seq", "integer", null);
			seq.setAlias("fseq");
			t.addProperty(seq);
		}
		for (JsonNode f : n.path("fields")) {
			DynamicProperty p = field(f.path("name").asText(), f.path("type").asText("text"), f);
			p.setDisplayName(new OrmLocaleValue(f.path("displayName").asText(p.getName())));
			t.addProperty(p);
		}
		for (JsonNode e : n.path("entries")) {
			EntryType et = t instanceof EntryType ? new SubEntryType() : new EntryType();
			et.setName(e.path("name").asText());
			et.setParent(t);
			et.setAlias(e.hasNonNull("table") ? e.get("table").asText() : t.getAlias() + "_" + et.getName());
			PKFieldProp epk = new PKFieldProp();
			epk.setDefaultValue(0L);
			fill(et, e, epk, et instanceof SubEntryType ? "fdetailid" : "fentryid");
			EntryProp ep = new EntryProp(et);
			ep.setAlias(et.getAlias());
			t.addProperty(ep);
		}
	}

	private static DynamicProperty field(String name, String type, JsonNode f) {
		DynamicProperty p;
		Object dflt = null;
		switch (type) {
		case "localetext": p = new LocaleTextProp(); dflt = new OrmLocaleValue(); break;
		case "long": p = new LongProp(); dflt = 0L; break;
		case "integer": p = new IntegerProp(); dflt = 0; break;
		case "decimal": p = new DecimalProp(); dflt = BigDecimal.ZERO; break;
		case "boolean": p = new BooleanProp(); dflt = false; break;
		case "date": p = new DateProp(); break;
		case "datetime": p = new DateTimeProp(); break;
		case "time": p = new TimeProp(); break;
		case "combo":
			ComboProp c = new ComboProp();
			for (JsonNode i : f.path("items"))
				c.getComboItems().add(new ValueMapItem(i.path("value").asText(), new OrmLocaleValue(i.path("name").asText())));
			p = c; dflt = ""; break;
		case "basedata": case "mainorg":
			BasedataProp b = "mainorg".equals(type) ? new MainOrgProp() : new BasedataProp();
			b.setBaseEntityId(f.path("ref").asText());
			if (b instanceof MainOrgProp && f.hasNonNull("orgFunc"))
				((MainOrgProp) b).setOrgFunc(f.get("orgFunc").asText());
			p = b; break;
		case "mulbasedata":
			MulBasedataProp m = new MulBasedataProp();
			m.setBaseEntityId(f.path("ref").asText());
			p = m; break;
		case "text": p = new TextProp(); dflt = ""; break;
		default: throw new KDBizException("Unknown field type " + type + " of field " + name);
		}
		p.setName(name);
		p.setAlias("f" + name.toLowerCase() + (p instanceof BasedataProp ? "id" : ""));
		if (f != null && f.hasNonNull("default") && !(p instanceof BasedataProp))
			dflt = p.convert(f.get("default").isNumber() ? f.get("default").decimalValue()
					: f.get("default").isBoolean() ? f.get("default").asBoolean() : f.get("default").asText());
		p.setDefaultValue(dflt);
		return p;
	}
}
