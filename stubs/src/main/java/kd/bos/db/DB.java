// Stand-in for the platform: plain SQL on the one H2 database; queries give in-memory DataSets.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

public class DB {
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return queryDataSet(algoKey, route, sql, null);
	}

	/** Column names are the lower-case column labels; numbers become Long/Integer/BigDecimal, times Date. */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		List<Object[]> rows = new ArrayList<>();
		String[] names;
		DataType[] types;
		// The route is ignored in this stub and every statement runs on the one H2 database,
		// whereas the platform runs it on the database the route names.
		try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
			H2.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				names = new String[n];
				types = new DataType[n];
				for (int i = 0; i < n; i++) {
					names[i] = md.getColumnLabel(i + 1).toLowerCase();
					types[i] = type(md.getColumnType(i + 1));
				}
				while (rs.next()) {
					Object[] r = new Object[n];
					for (int i = 0; i < n; i++)
						r[i] = value(rs.getObject(i + 1), types[i]);
					rows.add(r);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return Algo.create(algoKey).createDataSet(rows.iterator(), new RowMeta(names, types));
	}

	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
		if (params == null || params.isEmpty())
			return new int[0];
		try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
			for (Object[] p : params) {
				H2.bind(ps, p);
				ps.addBatch();
			}
			return ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Runs one statement (DDL or DML) with optional parameters. */
	public static boolean execute(DBRoute route, String sql, Object... params) {
		try (PreparedStatement ps = H2.connection().prepareStatement(sql)) {
			H2.bind(ps, params);
			return ps.execute();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static DataType type(int sqlType) {
		switch (sqlType) {
		case Types.BIGINT: return DataType.LongType;
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return DataType.IntegerType;
		case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return DataType.BigDecimalType;
		case Types.BOOLEAN: case Types.BIT: return DataType.BooleanType;
		case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: case Types.TIME: return DataType.DateType;
		default: return DataType.StringType;
		}
	}

	private static Object value(Object v, DataType t) {
		if (v == null)
			return null;
		if (t == DataType.LongType)
			return ((Number) v).longValue();
		if (t == DataType.IntegerType)
			return ((Number) v).intValue();
		if (t == DataType.BigDecimalType)
			return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
		if (t == DataType.DateType)
			return new Date(v instanceof Date ? ((Date) v).getTime() : ((java.time.temporal.TemporalAccessor) v).getLong(java.time.temporal.ChronoField.INSTANT_SECONDS) * 1000);
		return t == DataType.StringType ? v.toString() : v;
	}
}
