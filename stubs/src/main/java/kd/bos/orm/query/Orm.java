// Stand-in for the platform: the ORM engine behind the service helpers (tables from metadata, load, save,
// delete, flat queries). Rows are loaded whole and QFilters are evaluated in Java on dotted property paths.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.H2;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.*;
import kd.bos.servicehelper.DBServiceHelper;

public final class Orm {
	private static final Set<String> READY = ConcurrentHashMap.newKeySet();

	private Orm() {
	}

	// ---------------------------------------------------------------- tables

	/** Makes the tables of every metadata/*.json on the classpath (a broken file is reported and skipped). */
	public static void createAllTables() {
		for (String name : metadataNames())
			try {
				ensure(EntityMetadataCache.getDataEntityType(name));
			} catch (RuntimeException e) {
				System.err.println("[platform] no tables for metadata " + name + ": " + e.getMessage());
			}
	}

	private static Set<String> metadataNames() {
		Set<String> names = new TreeSet<>();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			for (URL url : Collections.list((cl != null ? cl : Orm.class.getClassLoader()).getResources("metadata"))) {
				if ("file".equals(url.getProtocol())) {
					try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(url.toURI()), "*.json")) {
						for (Path p : ds)
							names.add(p.getFileName().toString().replaceAll("\\.json$", ""));
					}
				} else if ("jar".equals(url.getProtocol())) {
					JarURLConnection jc = (JarURLConnection) url.openConnection();
					jc.setUseCaches(false);
					try (JarFile jar = jc.getJarFile()) {
						for (JarEntry e : Collections.list(jar.entries()))
							if (e.getName().matches("metadata/[^/]+\\.json"))
								names.add(e.getName().substring(9).replaceAll("\\.json$", ""));
					}
				}
			}
		} catch (Exception e) {
			System.err.println("[platform] cannot list metadata: " + e);
		}
		return names;
	}

	/** The table of a main entity ("tk_<name>" when the entity has no table alias). */
	public static String table(MainEntityType t) {
		return t.getAlias() == null || t.getAlias().isEmpty() ? "tk_" + t.getName() : t.getAlias();
	}

	/** Creates the tables (and missing columns) of an entity once; DDL runs on a connection of its own. */
	public static void ensure(MainEntityType t) {
		if (READY.contains(t.getName()))
			return;
		synchronized (READY) {
			if (READY.contains(t.getName()))
				return;
			try (Connection c = DriverManager.getConnection(H2.url(), "sa", ""); Statement st = c.createStatement()) {
				for (EntityType e : t.getAllEntities().values()) {
					String table = e == t ? table(t) : e.getAlias();
					st.execute("create table if not exists " + table + " (" + e.getPrimaryKey().getAlias() + " "
							+ columnType(e.getPrimaryKey()) + " primary key)");
					if (e != t)
						st.execute("alter table " + table + " add column if not exists "
								+ (e instanceof SubEntryType ? "fentryid bigint" : "fid " + columnType(t.getPrimaryKey())));
					for (DynamicProperty p : columns(e))
						if (p != e.getPrimaryKey())
							st.execute("alter table " + table + " add column if not exists " + p.getAlias() + " " + columnType(p));
				}
				if (t.isShared())
					st.execute("create table if not exists " + table(t) + "_U (fdataid " + columnType(t.getPrimaryKey())
							+ ", fcreateorgid bigint, fuseorgid bigint)");
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot create tables of " + t.getName() + ": " + e.getMessage(), e);
			}
			READY.add(t.getName());
		}
	}

	private static List<DynamicProperty> columns(EntityType t) {
		List<DynamicProperty> l = new ArrayList<>();
		for (IDataEntityProperty p : t.getProperties())
			if (!(p instanceof EntryProp))
				l.add((DynamicProperty) p);
		return l;
	}

	private static String columnType(DynamicProperty p) {
		if (p instanceof LongProp)
			return "bigint";
		if (p instanceof IntegerProp)
			return "int";
		if (p instanceof DecimalProp)
			return "decimal(38,10)";
		if (p instanceof BooleanProp)
			return "boolean";
		if (p instanceof DateProp || p instanceof DateTimeProp || p instanceof TimeProp)
			return "timestamp";
		if (p instanceof BasedataProp)
			try {
				return ((BasedataProp) p).getComplexType().getPrimaryKey() instanceof LongProp ? "bigint" : "varchar";
			} catch (RuntimeException e) {
				return "bigint";
			}
		return "varchar";
	}

	// ---------------------------------------------------------------- SQL helpers

	private static List<Map<String, Object>> rows(String sql, Object... params) {
		List<Map<String, Object>> l = new ArrayList<>();
		try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
			H2.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> m = new HashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						m.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					l.add(m);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return l;
	}

	private static void exec(String sql, Object... params) {
		try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
			H2.bind(ps, params);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	// ---------------------------------------------------------------- load

	/** Loads the objects matching all filters, ordered ("f1 desc, f2") and cut to top (top < 0: all). */
	public static List<DynamicObject> load(MainEntityType t, QFilter[] filters, String orderBy, int top) {
		ensure(t);
		Map<String, DynamicObject> seen = new HashMap<>();
		List<DynamicObject> l = new ArrayList<>();
		for (Map<String, Object> r : rows("select * from " + table(t)))
			l.add(build(t, r, seen));
		l.removeIf(o -> !matchAll(filters, o, null));
		if (orderBy != null && !orderBy.trim().isEmpty())
			l.sort(order(orderBy, (o, path) -> first(resolve(o, null, path))));
		return top >= 0 && l.size() > top ? new ArrayList<>(l.subList(0, top)) : l;
	}

	public static DynamicObject loadById(MainEntityType t, Object pk) {
		return pk == null ? null : byId(t, pk, new HashMap<>());
	}

	/** The referenced object of a base-data field set by its primary key (a bare object if no such row). */
	public static DynamicObject ref(String entity, Object pk) {
		MainEntityType t = EntityMetadataCache.getDataEntityType(entity);
		DynamicObject o = loadById(t, pk);
		if (o == null) {
			o = new DynamicObject(t);
			o.set(t.getPrimaryKey().getName(), pk);
		}
		return o;
	}

	private static DynamicObject byId(MainEntityType t, Object pk, Map<String, DynamicObject> seen) {
		ensure(t);
		pk = t.getPrimaryKey().convert(pk);
		DynamicObject o = seen.get(t.getName() + "#" + pk);
		if (o != null)
			return o;
		List<Map<String, Object>> l = rows("select * from " + table(t) + " where fid = ?", pk);
		return l.isEmpty() ? null : build(t, l.get(0), seen);
	}

	private static DynamicObject build(MainEntityType t, Map<String, Object> row, Map<String, DynamicObject> seen) {
		String key = t.getName() + "#" + t.getPrimaryKey().convert(row.get("fid"));
		DynamicObject o = seen.get(key);
		if (o == null) {
			o = new DynamicObject(t);
			seen.put(key, o);
			fill(o, t, row, seen);
		}
		return o;
	}

	private static void fill(DynamicObject o, EntityType t, Map<String, Object> row, Map<String, DynamicObject> seen) {
		for (IDataEntityProperty ip : t.getProperties()) {
			DynamicProperty p = (DynamicProperty) ip;
			if (p instanceof EntryProp) {
				EntityType et = ((EntryProp) p).getItemType();
				DynamicObjectCollection rows = o.getDynamicObjectCollection(p.getName());
				for (Map<String, Object> r : rows("select * from " + et.getAlias() + " where "
						+ (et instanceof SubEntryType ? "fentryid" : "fid") + " = ? order by fseq", o.getPkValue())) {
					DynamicObject e = new DynamicObject(et);
					fill(e, et, r, seen);
					rows.add(e);
				}
			} else
				o.set(p.getName(), fromDb(p, row.get(p.getAlias()), seen));
		}
	}

	private static Object fromDb(DynamicProperty p, Object v, Map<String, DynamicObject> seen) {
		if (p instanceof MulBasedataProp) {
			MulBasedataProp mp = (MulBasedataProp) p;
			MainEntityType rt = EntityMetadataCache.getDataEntityType(mp.getBaseEntityId());
			DynamicObjectCollection c = new DynamicObjectCollection(rt);
			if (v != null)
				for (String id : v.toString().split(","))
					if (!id.isEmpty()) {
						DynamicObject r = byId(rt, id, seen);
						if (r != null)
							c.add(r);
					}
			return c;
		}
		if (v == null)
			return p instanceof LocaleTextProp ? new OrmLocaleValue() : null;
		if (p instanceof BasedataProp) {
			if (v instanceof Number && ((Number) v).longValue() == 0)
				return null;
			try {
				return byId(EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId()), v, seen);
			} catch (RuntimeException e) {
				return null;
			}
		}
		if (v instanceof java.util.Date)
			return new java.util.Date(((java.util.Date) v).getTime());
		if (v instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0) : d;
		}
		return v;
	}

	// ---------------------------------------------------------------- save / delete

	/** Inserts or updates the objects with their entry rows; new objects and rows get Long ids. */
	public static void save(DynamicObject[] objects) {
		try (TXHandle h = TX.required("save")) {
			try {
				for (DynamicObject o : objects)
					saveOne(o);
			} catch (RuntimeException e) {
				h.markRollback();
				throw e;
			}
		}
	}

	private static boolean noPk(Object pk) {
		return pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0;
	}

	private static void saveOne(DynamicObject o) {
		MainEntityType t = (MainEntityType) o.getDataEntityType();
		ensure(t);
		Object pk = o.getPkValue();
		if (noPk(pk)) {
			if (!(t.getPrimaryKey() instanceof LongProp))
				throw new IllegalArgumentException("A " + t.getName() + " needs its primary key before it is saved");
			o.set("id", pk = DBServiceHelper.genGlobalLongId());
		}
		List<DynamicProperty> cols = columns(t);
		List<Object> vals = new ArrayList<>();
		if (rows("select fid from " + table(t) + " where fid = ?", pk).isEmpty()) {
			StringBuilder names = new StringBuilder(), marks = new StringBuilder();
			for (DynamicProperty p : cols) {
				names.append(names.length() > 0 ? "," : "").append(p.getAlias());
				marks.append(marks.length() > 0 ? ",?" : "?");
				vals.add(toDb(o.get(p.getName())));
			}
			exec("insert into " + table(t) + " (" + names + ") values (" + marks + ")", vals.toArray());
		} else {
			StringBuilder set = new StringBuilder();
			for (DynamicProperty p : cols)
				if (p != t.getPrimaryKey()) {
					set.append(set.length() > 0 ? "," : "").append(p.getAlias()).append("=?");
					vals.add(toDb(o.get(p.getName())));
				}
			vals.add(pk);
			if (set.length() > 0)
				exec("update " + table(t) + " set " + set + " where fid = ?", vals.toArray());
			deleteEntries(t, pk);
		}
		insertEntries(o, t, pk);
	}

	private static void insertEntries(DynamicObject o, EntityType t, Object pk) {
		for (IDataEntityProperty ip : t.getProperties())
			if (ip instanceof EntryProp) {
				EntityType et = ((EntryProp) ip).getItemType();
				List<DynamicProperty> cols = columns(et);
				StringBuilder names = new StringBuilder(et instanceof SubEntryType ? "fentryid" : "fid"), marks = new StringBuilder("?");
				for (DynamicProperty p : cols) {
					names.append(',').append(p.getAlias());
					marks.append(",?");
				}
				int seq = 0;
				for (DynamicObject row : o.getDynamicObjectCollection(ip.getName())) {
					if (noPk(row.getPkValue()))
						row.set("id", DBServiceHelper.genGlobalLongId());
					row.set("seq", ++seq);
					List<Object> vals = new ArrayList<>();
					vals.add(pk);
					for (DynamicProperty p : cols)
						vals.add(toDb(row.get(p.getName())));
					exec("insert into " + et.getAlias() + " (" + names + ") values (" + marks + ")", vals.toArray());
					insertEntries(row, et, row.getPkValue());
				}
			}
	}

	private static void deleteEntries(EntityType t, Object pk) {
		for (IDataEntityProperty ip : t.getProperties())
			if (ip instanceof EntryProp) {
				EntityType et = ((EntryProp) ip).getItemType();
				for (IDataEntityProperty sp : et.getProperties())
					if (sp instanceof EntryProp)
						exec("delete from " + ((EntryProp) sp).getItemType().getAlias() + " where fentryid in (select fentryid from "
								+ et.getAlias() + " where fid = ?)", pk);
				exec("delete from " + et.getAlias() + " where " + (et instanceof SubEntryType ? "fentryid" : "fid") + " = ?", pk);
			}
	}

	private static Object toDb(Object v) {
		if (v instanceof DynamicObject)
			return ((DynamicObject) v).getPkValue();
		if (v instanceof OrmLocaleValue)
			return ((OrmLocaleValue) v).getLocaleValue();
		if (v instanceof DynamicObjectCollection) {
			StringJoiner j = new StringJoiner(",");
			for (DynamicObject o : (DynamicObjectCollection) v)
				j.add(String.valueOf(o.getPkValue()));
			return j.toString();
		}
		return v;
	}

	/** Deletes the matching objects with their entry rows (and use-org rows); returns how many. */
	public static int delete(MainEntityType t, QFilter[] filters) {
		List<DynamicObject> l = load(t, filters, null, -1);
		try (TXHandle h = TX.required("delete")) {
			try {
				for (DynamicObject o : l) {
					deleteEntries(t, o.getPkValue());
					exec("delete from " + table(t) + " where fid = ?", o.getPkValue());
					if (t.isShared())
						exec("delete from " + table(t) + "_U where fdataid = ?", o.getPkValue());
				}
			} catch (RuntimeException e) {
				h.markRollback();
				throw e;
			}
		}
		return l.size();
	}

	// ---------------------------------------------------------------- flat queries

	/** Result of a flat query: column names, their value classes and DataSet types, and the rows. */
	public static final class Result {
		public final List<String> names = new ArrayList<>();
		public final List<Class<?>> classes = new ArrayList<>();
		public final List<DataType> types = new ArrayList<>();
		public final List<Object[]> rows = new ArrayList<>();
	}

	/**
	 * One row per main object, or per entry (and sub-entry) row when a selected, filtered or ordered path goes
	 * through an entry (left join: an object without rows gives one row with empty entry values). Selectors:
	 * "path" or "path alias"; a base-data field gives its primary key.
	 */
	public static Result query(MainEntityType t, String selectFields, QFilter[] filters, String orderBy, int top) {
		List<String[]> sel = new ArrayList<>();
		for (String s : (selectFields == null || selectFields.trim().isEmpty() ? "id" : selectFields).split(",")) {
			String[] w = s.trim().split("\\s+");
			if (!w[0].isEmpty())
				sel.add(new String[] { w[0], w.length > 2 && "as".equalsIgnoreCase(w[1]) ? w[2] : w[w.length - 1] });
		}
		List<String[]> order = new ArrayList<>();
		if (orderBy != null)
			for (String s : orderBy.split(","))
				if (!s.trim().isEmpty())
					order.add(s.trim().split("\\s+"));
		Set<EntityType> used = new HashSet<>();
		for (String[] s : sel)
			uses(t, s[0].split("\\."), 0, used);
		for (String[] s : order)
			uses(t, s[0].split("\\."), 0, used);
		if (filters != null)
			for (QFilter f : filters)
				if (f != null)
					uses(t, f, used);
		for (EntityType e : new ArrayList<>(used))
			for (EntityType p = e.getParent(); p != null && p != t; p = p.getParent())
				used.add(p);

		List<Object[]> found = new ArrayList<>(); // {main object, entry rows}
		for (DynamicObject o : load(t, null, null, -1)) {
			List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
			ctxs.add(new HashMap<>());
			for (EntityType e : t.getAllEntities().values())
				if (used.contains(e)) {
					List<Map<String, DynamicObject>> next = new ArrayList<>();
					for (Map<String, DynamicObject> c : ctxs) {
						DynamicObject parent = e.getParent() == t ? o : c.get(e.getParent().getName());
						List<DynamicObject> items = parent == null ? Collections.emptyList() : parent.getDynamicObjectCollection(e.getName());
						for (DynamicObject r : items.isEmpty() ? Collections.<DynamicObject>singletonList(null) : items) {
							Map<String, DynamicObject> c2 = new HashMap<>(c);
							c2.put(e.getName(), r);
							next.add(c2);
						}
					}
					ctxs = next;
				}
			for (Map<String, DynamicObject> c : ctxs)
				if (matchAll(filters, o, c))
					found.add(new Object[] { o, c });
		}
		if (!order.isEmpty())
			found.sort(order(orderBy, (f, path) -> first(resolve((DynamicObject) f[0], ctx(f), path))));
		Result res = new Result();
		for (String[] s : sel) {
			DynamicProperty p = terminal(t, s[0].split("\\."), 0);
			res.names.add(s[1]);
			res.classes.add(p instanceof DecimalProp ? BigDecimal.class : p instanceof LongProp ? Long.class
					: p instanceof IntegerProp ? Integer.class : p instanceof BooleanProp ? Boolean.class
					: p instanceof DateProp || p instanceof DateTimeProp || p instanceof TimeProp ? java.util.Date.class : String.class);
			res.types.add(p instanceof DecimalProp ? DataType.BigDecimalType : p instanceof LongProp ? DataType.LongType
					: p instanceof IntegerProp ? DataType.IntegerType : p instanceof BooleanProp ? DataType.BooleanType
					: p instanceof TimeProp ? DataType.TimestampType
					: p instanceof DateProp || p instanceof DateTimeProp ? DataType.DateType : DataType.StringType);
		}
		for (Object[] f : found) {
			if (top >= 0 && res.rows.size() >= top)
				break;
			Object[] row = new Object[sel.size()];
			for (int i = 0; i < row.length; i++) {
				Object v = first(resolve((DynamicObject) f[0], ctx(f), sel.get(i)[0]));
				row[i] = res.classes.get(i) == String.class && v != null ? v.toString() : v;
			}
			res.rows.add(row);
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, DynamicObject> ctx(Object[] f) {
		return (Map<String, DynamicObject>) f[1];
	}

	private static void uses(MainEntityType t, QFilter f, Set<EntityType> used) {
		if (!f.getProperty().matches("[\\d.]+"))
			uses(t, f.getProperty().split("\\."), 0, used);
		if (f.isExpressValue())
			uses(t, f.getValue().toString().split("\\."), 0, used);
		for (QFilter.QFilterNest n : f.getNests(false))
			uses(t, n.getFilter(), used);
	}

	private static void uses(EntityType t, String[] s, int i, Set<EntityType> used) {
		DynamicProperty p = t.getProperty(s[i]);
		if (p == null) {
			String[] s2 = viaEntry(t, s, i);
			if (s2 != null)
				uses(t, s2, 0, used);
		} else if (p instanceof EntryProp) {
			used.add(((EntryProp) p).getItemType());
			if (i + 1 < s.length)
				uses(((EntryProp) p).getItemType(), s, i + 1, used);
		}
	}

	/** The property at the end of a path (a reference or entry gives the primary key of its object). */
	private static DynamicProperty terminal(EntityType t, String[] s, int i) {
		DynamicProperty p = t.getProperty(s[i]);
		if (p == null) {
			String[] s2 = viaEntry(t, s, i);
			return s2 == null ? null : terminal(t, s2, 0);
		}
		EntityType next = p instanceof EntryProp ? ((EntryProp) p).getItemType()
				: p instanceof BasedataProp ? (EntityType) ((BasedataProp) p).getComplexType()
				: p instanceof MulBasedataProp ? EntityMetadataCache.getDataEntityType(((MulBasedataProp) p).getBaseEntityId()) : null;
		if (next == null)
			return p;
		return i + 1 < s.length ? terminal(next, s, i + 1) : next.getPrimaryKey();
	}

	/** For a bare field name of an entry: the path with the entry names put in front, else null. */
	private static String[] viaEntry(EntityType t, String[] s, int i) {
		List<String> via = entryPath(t, s[i]);
		if (via == null)
			return null;
		via.addAll(Arrays.asList(s).subList(i, s.length));
		return via.toArray(new String[0]);
	}

	private static List<String> entryPath(EntityType t, String field) {
		for (IDataEntityProperty p : t.getProperties())
			if (p instanceof EntryProp) {
				EntityType et = ((EntryProp) p).getItemType();
				List<String> l = et.getProperty(field) != null ? new ArrayList<>() : entryPath(et, field);
				if (l != null) {
					l.add(0, p.getName());
					return l;
				}
			}
		return null;
	}

	// ---------------------------------------------------------------- filter evaluation

	/** The values at a dotted path (several through entries and multi base data); rows fix entry rows by name. */
	public static List<Object> resolve(DynamicObject o, Map<String, DynamicObject> rows, String path) {
		List<Object> out = new ArrayList<>();
		walk(o, path.split("\\."), 0, rows, out);
		return out;
	}

	private static void walk(DynamicObject o, String[] s, int i, Map<String, DynamicObject> rows, List<Object> out) {
		if (o == null) {
			out.add(null);
			return;
		}
		DynamicObjectType t = o.getDataEntityType();
		DynamicProperty p = t.getProperty(s[i]);
		if (p == null && t instanceof EntityType) {
			String[] s2 = viaEntry((EntityType) t, s, i);
			if (s2 != null) {
				walk(o, s2, 0, rows, out);
				return;
			}
		}
		if (p == null)
			throw new IllegalArgumentException("No property '" + s[i] + "' in " + t.getName());
		Object v = o.get(p.getName());
		boolean last = i == s.length - 1;
		if (p instanceof EntryProp || p instanceof MulBasedataProp) {
			List<DynamicObject> items = rows != null && rows.containsKey(p.getName())
					? Collections.singletonList(rows.get(p.getName())) : (DynamicObjectCollection) v;
			if (items.isEmpty())
				out.add(null);
			for (DynamicObject r : items)
				if (last)
					out.add(r == null ? null : r.getPkValue());
				else
					walk(r, s, i + 1, p instanceof EntryProp ? rows : null, out);
		} else if (v instanceof DynamicObject) {
			if (last)
				out.add(((DynamicObject) v).getPkValue());
			else
				walk((DynamicObject) v, s, i + 1, null, out);
		} else
			out.add(v instanceof OrmLocaleValue ? ((OrmLocaleValue) v).getLocaleValue() : v);
	}

	private static Object first(List<Object> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	public static boolean matchAll(QFilter[] filters, DynamicObject o, Map<String, DynamicObject> rows) {
		if (filters != null)
			for (QFilter f : filters)
				if (f != null && !match(f, o, rows))
					return false;
		return true;
	}

	/** A filter with its nests; "and" binds tighter than "or". */
	public static boolean match(QFilter f, DynamicObject o, Map<String, DynamicObject> rows) {
		boolean any = false, cur = term(f, o, rows);
		for (QFilter.QFilterNest n : f.getNests(false)) {
			boolean v = match(n.getFilter(), o, rows);
			if ("or".equalsIgnoreCase(n.getOp())) {
				any |= cur;
				cur = v;
			} else
				cur &= v;
		}
		return any || cur;
	}

	private static boolean term(QFilter f, DynamicObject o, Map<String, DynamicObject> rows) {
		String p = f.getProperty();
		List<Object> left = p.matches("\\d+(\\.\\d+)?") ? Collections.singletonList(new BigDecimal(p)) : resolve(o, rows, p);
		Object value = f.isExpressValue() ? first(resolve(o, rows, f.getValue().toString())) : f.getValue();
		for (Object l : left)
			if (test(l, f.getCP(), value))
				return true;
		return false;
	}

	private static boolean test(Object l, String cp, Object v) {
		switch (cp) {
		case "is null":
			return isNull(l);
		case "is not null":
			return !isNull(l);
		case "in":
		case "not in":
			boolean in = false;
			for (Object x : QFilter.values(v))
				in |= eq(l, x);
			return in == "in".equals(cp);
		case "like":
		case "not like":
			return l != null && v != null && norm(l).toString().matches(likeRegex(v.toString())) == "like".equals(cp);
		case "=":
			return v instanceof QEmptyValue ? isEmpty(l) : eq(l, v);
		case "!=":
		case "<>":
			return v instanceof QEmptyValue ? !isEmpty(l) : l != null && v != null && !eq(l, v);
		case ">":
		case ">=":
		case "<":
		case "<=":
			Integer c = cmp(l, v);
			return c != null && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0);
		default:
			throw new IllegalArgumentException("Unsupported compare type: " + cp);
		}
	}

	private static String likeRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (char ch : pattern.toCharArray())
			sb.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		return "(?s)" + sb;
	}

	private static boolean isNull(Object v) {
		return v == null || v instanceof String && ((String) v).trim().isEmpty();
	}

	private static boolean isEmpty(Object v) {
		return isNull(v) || v instanceof Number && new BigDecimal(v.toString()).signum() == 0;
	}

	private static boolean eq(Object a, Object b) {
		Integer c = cmp(a, b);
		return c != null && c == 0;
	}

	private static Object norm(Object v) {
		if (v instanceof DynamicObject)
			return ((DynamicObject) v).getPkValue();
		if (v instanceof OrmLocaleValue)
			return ((OrmLocaleValue) v).getLocaleValue();
		if (v instanceof java.util.Date)
			return new java.util.Date(((java.util.Date) v).getTime());
		return v;
	}

	private static Boolean bool(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v;
		String s = v.toString().trim();
		return "1".equals(s) || "true".equalsIgnoreCase(s) ? Boolean.TRUE : "0".equals(s) || "false".equalsIgnoreCase(s) ? Boolean.FALSE : null;
	}

	private static BigDecimal dec(Object v) {
		try {
			return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Compares with conversion (numbers by value, "1"/"0" with booleans, dates as text with text); null: not comparable. */
	public static Integer cmp(Object a, Object b) {
		a = norm(a);
		b = norm(b);
		if (a == null || b == null)
			return null;
		if (a instanceof Boolean || b instanceof Boolean) {
			Boolean x = bool(a), y = bool(b);
			return x == null || y == null ? null : x.compareTo(y);
		}
		if (a instanceof Number || b instanceof Number) {
			BigDecimal x = dec(a), y = dec(b);
			if (x != null && y != null)
				return x.compareTo(y);
		}
		if (a instanceof java.util.Date && b instanceof java.util.Date)
			return ((java.util.Date) a).compareTo((java.util.Date) b);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String x = a instanceof java.util.Date ? df.format(a) : a.toString();
		String y = b instanceof java.util.Date ? df.format(b) : b.toString();
		return x.compareTo(y);
	}

	private static <T> Comparator<T> order(String orderBy, java.util.function.BiFunction<T, String, Object> key) {
		Comparator<T> c = (x, y) -> 0;
		for (String s : orderBy.split(",")) {
			String[] w = s.trim().split("\\s+");
			if (w[0].isEmpty())
				continue;
			boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
			Comparator<T> one = (x, y) -> {
				Object a = key.apply(x, w[0]), b = key.apply(y, w[0]);
				int r = a == null ? (b == null ? 0 : -1) : b == null ? 1 : Objects.requireNonNullElse(cmp(a, b), 0);
				return desc ? -r : r;
			};
			c = c.thenComparing(one);
		}
		return c;
	}
}
