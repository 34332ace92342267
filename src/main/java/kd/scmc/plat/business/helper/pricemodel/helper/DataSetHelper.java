/*
 * Turns pricing source bills, or flattened maps of their values, into in-memory Algo DataSets with
 * one row per bill or per entry row. A RowMeta is built first, and the rows are then filled in the
 * same column order: header fields, then entry fields, then the key columns from QuoteKeyInfo.
 * When QuoteKeyInfo says the entity has a table, the RowMeta comes from an empty query. Otherwise
 * each column type is derived from the entity metadata through findPropertys and transferDataType.
 * The remaining helpers look up result-field metadata, fill type defaults for nulls and check
 * which columns a DataSet has.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;

/**
 * dataset转换类
 */

public class DataSetHelper {
	private static final Log LOGGER = LogFactory.getLog(DataSetHelper.class);

	/**
	 * Each map gives one row, and its values are read by the full dimension path, key fields
	 * included. dimensions and alias are parallel lists, so the alias at index i names dimension
	 * i.
	 */
	public static DataSet toDataSetByMap(List<Map<String,Object>> listEntrys, String entityType,List<String> dimensions,List<String> alias,QuoteKeyInfo qccInfo) {
		// An empty list returns null rather than an empty DataSet, so callers must check for null;
		// a null list throws NullPointerException.
		if (listEntrys.size() <= 0) {
			return null;
		}
		//由于取报价计算的流程将地址拍平的情况，所以无法在实例化DataSet时通过源对象属性组装metadata，必须先用void query的方式构建空的数据集，获取表结构，后获取数据
		List<String> headerProperties = new ArrayList<>();// 单头字段
		List<String> entryProperties = new ArrayList<>();//  单身字段
		List<String> headerAlias = new ArrayList<>();// 单头字段别名
		List<String> entryAlias = new ArrayList<>();//  单身字段别名
		for (int i = 0; i < dimensions.size(); i++) {
			String property = dimensions.get(i);
			// A dimension counts as an entry field when its path starts with the entry name.
			if (property.startsWith(qccInfo.getEntryName() + ".")) {
				entryProperties.add(property);
				entryAlias.add(alias.get(i));
			} else {
				headerProperties.add(property);
				headerAlias.add(alias.get(i));
			}
		}
		// RowMeta
		RowMeta quoteRowMeta = getRowMeta(entityType, qccInfo, headerProperties, entryProperties, headerAlias, entryAlias);
		// 顺序化字段
		PropertySort propertySort = new PropertySort(qccInfo, headerProperties, entryProperties, headerAlias, entryAlias).invoke();
		// This PropertySort is built from the same lists getRowMeta used, so allProperties index p
		// matches RowMeta field p.
		List<String> allProperties = propertySort.getAllProperties();
		Collection<Object[]> quoteBillList = new ArrayList<>();
		//无论是单据头取价还是整单取价，都是基于分录行数作为数据的取价单位
		if (listEntrys.size() > 0) {
			for (int i = 0; i < listEntrys.size(); i++) {
				Object[] quoteRow = new Object[quoteRowMeta.getFieldCount()];
				Map<String, Object> properties = listEntrys.get(i);
				// 添加需要取价的单据属性
				for (int p = 0; p < allProperties.size(); p++) {
					// A missing map key gives null, which is then replaced by the column type's
					// default, for example 0L for a Long column.
					quoteRow[p] = defaultValue4Null(properties.get(allProperties.get(p)), quoteRowMeta.getFields()[p].getDataType());
				}
				quoteBillList.add(quoteRow);
			}
		}

		return Algo.create("DateSetHelper").createDataSet(quoteBillList.iterator(), quoteRowMeta);
	}
	/**
	 * support header and entry
	 *
	 * @param bills
	 * @param entityType
	 * @param qccInfo
	 * @param properties
	 * @return
	 */
	public static DataSet toDataSet(DynamicObject[] bills, String entityType, String[] properties, String[] alias, QuoteKeyInfo qccInfo) {
		// An empty array returns null; callers must handle that as well as a DataSet.
		if (bills.length <= 0) {
			return null;
		}
		// 单头取价
		if (qccInfo.getEntryCount() == 0) {
			// With no entries configured, each bill becomes one row; otherwise each entry row
			// becomes one row.
			return dataSet4Header(bills, entityType, properties, alias, qccInfo);
		}
		return dataSet4Whole(bills, entityType, properties, alias, qccInfo);
	}

	/**
	 * 单头取价
	 *
	 * @param bills
	 * @param entityType
	 * @param properties
	 * @param alias
	 * @param qccInfo
	 * @return
	 */
	private static DataSet dataSet4Header(DynamicObject[] bills, String entityType, String[] properties, String[] alias, QuoteKeyInfo qccInfo) {
		// Passing null for the entry lists makes getRowMeta and PropertySort lay out header
		// columns followed directly by the key columns.
		RowMeta quoteRowMeta = getRowMeta(entityType, qccInfo, Arrays.asList(properties), null, Arrays.asList(alias), null);
		Collection<Object[]> quoteBillList = new ArrayList<>(bills.length);
		for (int i = 0; i < bills.length; i++) {
			DynamicObject quoteBill = bills[i];
			Object[] quoteRow = new Object[quoteRowMeta.getFieldCount()];
			// 添加需要取价的单据属性
			for (int k = 0; k < properties.length; k++) {
				String headProperty = properties[k];
				String[] headDividePropertys = headProperty.split("\\.");
				// startIndex 0 walks the whole path on the bill, so "customer.id" reads customer
				// and then its id.
				quoteRow[k] = getValue(headDividePropertys, 0, quoteBill, quoteRowMeta.getFields()[k].getDataType());
			}
			// The bill's primary key fills the last column, with 0L when the key is null; this
			// relies on the key section holding a single column here.
			quoteRow[quoteRowMeta.getFieldCount() - 1] = quoteBill.getPkValue() == null ? 0L : quoteBill.getPkValue();
			quoteBillList.add(quoteRow);
		}

		return createDataSet(quoteRowMeta, quoteBillList);
	}

	/**
	 * 分录取价
	 *
	 * @param bills
	 * @param entityType
	 * @param properties
	 * @param alias
	 * @param qccInfo
	 * @return
	 */
	private static DataSet dataSet4Whole(DynamicObject[] bills, String entityType, String[] properties, String[] alias, QuoteKeyInfo qccInfo) {
		//由于取报价计算的流程将地址拍平的情况，所以无法在实例化DataSet时通过源对象属性组装metadata，必须先用void query的方式构建空的数据集，获取表结构，后获取数据
		List<String> headerProperties = new ArrayList<>();// 单头字段
		List<String> entryProperties = new ArrayList<>();//  单身字段
		List<String> headerAlias = new ArrayList<>();// 单头字段别名
		List<String> entryAlias = new ArrayList<>();//  单身字段别名
		for (int i = 0; i < properties.length; i++) {
			String property = properties[i];
			// Header and entry fields are split by the same entry-prefix rule as in toDataSetByMap,
			// so both builders give the same column layout.
			if (property.startsWith(qccInfo.getEntryName() + ".")) {
				entryProperties.add(property);
				entryAlias.add(alias[i]);
			} else {
				headerProperties.add(property);
				headerAlias.add(alias[i]);
			}
		}
		// RowMeta
		RowMeta quoteRowMeta = getRowMeta(entityType, qccInfo, headerProperties, entryProperties, headerAlias, entryAlias);
		Collection<Object[]> quoteBillList = new ArrayList<>();
		for (int i = 0; i < bills.length; i++) {
			DynamicObject quoteBill = bills[i];
			DynamicObjectCollection quoteEntry;
			try {
				// A failed entry lookup, for example an entry name unknown to the bill, is
				// rethrown as a localized business exception, and the original cause is not kept.
				quoteEntry = quoteBill.getDynamicObjectCollection(qccInfo.getEntryName());
			} catch (Exception e) {
				String message = ResManager.loadKDString("取价失败：取价单据未传递分录信息。","DataSetHelper_1", "scmc-plat-business");
				throw new KDBizException(message);
			}
			// A bill with no entry rows stops the whole build instead of being skipped.
			if (quoteEntry == null || quoteEntry.size() <= 0) {
				String message = ResManager.loadKDString("取价失败：取价单据未维护分录信息。","DataSetHelper_2", "scmc-plat-business");
				throw new KDBizException(message);
			}
			for (int j = 0; j < quoteEntry.size(); j++) {
				DynamicObject quoteEntryInfo = quoteEntry.get(j);
				Object[] quoteRow = new Object[quoteRowMeta.getFieldCount()];
				// 添加需要取价的单据单头属性
				for (int k = 0; k < headerProperties.size(); k++) {
					String headProperty = headerProperties.get(k);
					String[] headDividePropertys = headProperty.split("\\.");
					// Header values are read again for every entry row, so a bill with 3 entries
					// repeats its header values in 3 rows.
					quoteRow[k] = getValue(headDividePropertys, 0, quoteBill, quoteRowMeta.getFields()[k].getDataType());
				}
				// 添加需要取价的单据分录属性
				for (int s = 0; s < entryProperties.size(); s++) {
					String entryProperty = entryProperties.get(s);
					String[] entryDividePropertys = entryProperty.split("\\.");
					// startIndex 1 skips the entry-name segment: "billentry.material" reads
					// "material" from the entry row, and entry columns start right after the
					// header columns.
					quoteRow[s + headerProperties.size()] = getValue(entryDividePropertys, 1, quoteEntryInfo, quoteRowMeta.getFields()[s + headerProperties.size()].getDataType());
				}
				// The last three columns are bill pk, entry pk (0L when null) and a 1-based
				// sequence; a bill with two entries gives sequences 1 and 2.
				quoteRow[quoteRowMeta.getFieldCount() - 3] = quoteBill.getPkValue() == null ? 0L : quoteBill.getPkValue();
				quoteRow[quoteRowMeta.getFieldCount() - 2] = quoteEntryInfo.getPkValue() == null ? 0L : quoteEntryInfo.getPkValue();
				quoteRow[quoteRowMeta.getFieldCount() - 1] = j + 1;
				quoteBillList.add(quoteRow);
			}
		}
		return createDataSet(quoteRowMeta, quoteBillList);
	}

	/**
	 * @param quoteRowMeta   行元数据
	 * @param quoteBillList  数据集
	 */
	private static DataSet createDataSet(RowMeta quoteRowMeta, Collection<Object[]> quoteBillList) {
		return Algo.create("DateSetHelper").createDataSet(quoteBillList.iterator(), quoteRowMeta);
	}

	/**
	 * 获取数据集结构
	 *
	 * @param entityType
	 * @param qccInfo
	 * @param headerProperties
	 * @param entryProperties
	 * @param headerAlias
	 * @param entryAlias
	 * @return
	 */
	private static RowMeta getRowMeta(String entityType, QuoteKeyInfo qccInfo, List<String> headerProperties, List<String> entryProperties, List<String> headerAlias, List<String> entryAlias) {
		// PropertySort gives one combined order that both branches follow, so column order always
		// matches how rows are filled.
		PropertySort propertySort = new PropertySort(qccInfo, headerProperties, entryProperties, headerAlias, entryAlias).invoke();
		List<String> allProperties = propertySort.getAllProperties();
		List<String> allAlias = propertySort.getAllAlias();

		if (qccInfo.isHasTable()) {
			for (int i = 0; i < allProperties.size(); i++) {
				// Each select item becomes "path alias", for example "customer.id cust", so the
				// queried columns carry the alias names.
				allProperties.set(i, new StringBuffer(allProperties.get(i)).append(new StringBuffer(" ")).append(new StringBuffer(allAlias.get(i))).toString());
			}
			// 以void query的方式构建空的数据集,构建表字段
			String selectProperties = String.join(",", allProperties);
			DataSet stereotype = null;
			try {
				 // The filter 1!=1 matches no row, so the query returns only the column structure,
				 // with types taken from the database columns.
				 stereotype = QueryServiceHelper.queryDataSet("DateSetHelper", entityType, selectProperties, new QFilter[]{QFilter.of("1!=1")}, "id", 1);
				RowMeta rowMeta = stereotype.getRowMeta();
				stereotype.close();
				return rowMeta;
			} catch (Exception e) {
				// On failure the query is closed if it was opened; a failure while closing is
				// attached as suppressed to the first exception, and then a localized exception is
				// thrown.
				try {
					if (stereotype != null) {
						stereotype.close();
					}
				} catch (Throwable ex) {
					e.addSuppressed(ex);
				}
				String message = ResManager.loadKDString("取价失败：取价单据元数据可能存在表名或字段变更导致无法完成读取。","DataSetHelper_3", "scmc-plat-business");
				throw new KDBizException(message);
			}
		}
		// Without a table, the types come from the entity metadata in three parts that are later
		// joined in the same order as allAlias.
		List<DataType> dataTypes_head = new ArrayList<>(headerProperties.size());
		List<DataType> dataTypes_entry = new ArrayList<>(entryProperties != null ? entryProperties.size() : 0);
		List<DataType> dataType_key = new ArrayList<DataType>(qccInfo.getIDFIELDS().size());
		MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);
		try {
			headerProperties.forEach(p -> {
				IDataEntityProperty ep = findPropertys(headType, p);
				dataTypes_head.add(transferDataType(ep));
			});
			if (entryProperties != null && entryProperties.size() > 0) {
				EntityType entryType = headType.getAllEntities().get(qccInfo.getEntryName());
				entryProperties.forEach(p -> {
					// The prefix "entryname." is removed before the lookup inside the entry type,
					// for example "billentry.qty" becomes "qty".
					p = p.replace(new StringBuffer(qccInfo.getEntryName()).append("."), "");
					IDataEntityProperty ep = findPropertys(entryType, p);
					dataTypes_entry.add(transferDataType(ep));
				});
			}
			qccInfo.getIDFIELDS().forEach(p -> {
				IDataEntityProperty ep = findPropertys(headType, p);
				// A key field named "id" with no property in the metadata is typed as a primary
				// key, so it becomes Long.
				if (ep == null && "id".equals(p)) {
					dataType_key.add(transferDataType(new PKFieldProp()));
				} else {
					dataType_key.add(transferDataType(ep));
				}
			});
			List<DataType> dataTypes = new ArrayList<>(allAlias.size());
			dataTypes.addAll(dataTypes_head);
			dataTypes.addAll(dataTypes_entry);
			dataTypes.addAll(dataType_key);
			// Names come from allAlias, whose key part comes from LEFTIDFIELDS, while key types
			// come from IDFIELDS, so both lists must line up position by position.
			return new RowMeta(allAlias.toArray(new String[0]), dataTypes.toArray(new DataType[0]));
		} catch (Exception e) {
			// Any lookup failure in this block is reported as a type problem, and the original
			// exception is dropped.
			String message = ResManager.loadKDString("取价失败：取价单据元数据可能存在字段无法确定数据类型导致无法完成读取。","DataSetHelper_4", "scmc-plat-business");
			throw new KDBizException(message);
		}
	}

	/**
	 * Builds the layout of result fields, naming each column after the last segment of its path,
	 * for example "billentry.price" becomes "price".
	 */
	public static RowMeta getRowMetaLight(String entityType, QuoteKeyInfo qccInfo, List<String> resultFields) {

		List<String> alias = new ArrayList<>(resultFields.size());

		if (qccInfo.isHasTable()) {
			resultFields.forEach(r -> {
				String[] entryDividePropertys = r.split("\\.");
				alias.add(entryDividePropertys[entryDividePropertys.length - 1]);
			});
			// In table mode this rewrites the caller's resultFields list in place into "path
			// alias" items, so the caller sees the changed entries afterwards.
			for (int i = 0; i < resultFields.size(); i++) {
				resultFields.set(i, new StringBuffer(resultFields.get(i)).append(new StringBuffer(" ")).append(new StringBuffer(alias.get(i))).toString());
			}
			// 以void query的方式构建空的数据集,构建表字段
			DataSet stereotype = QueryServiceHelper.queryDataSet("DateSetHelper", entityType, String.join(",", resultFields), new QFilter[]{QFilter.of("1!=1")}, "id", 1);
			RowMeta quoteResultMeta = stereotype.getRowMeta();
			stereotype.close();
			return quoteResultMeta;
		}
		MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);
		List<DataType> dataTypes = new ArrayList<>(resultFields.size());
		resultFields.forEach(p -> {
			String[] entryDividePropertys = p.split("\\.");
			// Entry fields are found by the same entry-prefix rule and looked up in the entry type
			// without the entry prefix.
			if (p.startsWith(qccInfo.getEntryName() + ".")) {
				EntityType entryType = headType.getAllEntities().get(qccInfo.getEntryName());
				p = p.replace(new StringBuffer(qccInfo.getEntryName()).append("."), "");
				IDataEntityProperty ep = findPropertys(entryType, p);
				dataTypes.add(transferDataType(ep));
			} else {
				IDataEntityProperty ep = findPropertys(headType, p);
				dataTypes.add(transferDataType(ep));
			}
			alias.add(entryDividePropertys[entryDividePropertys.length - 1]);
		});
		return new RowMeta(alias.toArray(new String[0]), dataTypes.toArray(new DataType[0]));
	}

	/**
	 * Walks the dotted path one segment at a time from startIndex. "customer.group.id" moves bill
	 * to customer to group and then reads id. A reference object at the last segment gives its pk.
	 * Any exception, such as a null step in the middle, returns the type default. A startIndex
	 * past the end returns null.
	 */
	private static Object getValue(String[] dividePropertys, int startIndex, DynamicObject source, DataType type) {
		if (startIndex < dividePropertys.length) {
			try {
				if (startIndex == dividePropertys.length - 1) {
					if (source.get(dividePropertys[startIndex]) instanceof DynamicObject) {
						// 如果是单据基础资料属性，获取其id值
						return ((DynamicObject) source.get(dividePropertys[startIndex])).getPkValue();
					}
					return defaultValue4Null(source.get(dividePropertys[startIndex]), type);
				}
				source = source.getDynamicObject(dividePropertys[startIndex]);
				startIndex += 1;
				return getValue(dividePropertys, startIndex, source, type);

			} catch (Exception e) {
				return defaultValue4Null(null, type);
			}
		}
		return null;
	}

	/**
	 * Null is mapped by the DataType name: Long gives 0L, BigDecimal gives ZERO, Integer gives 0
	 * and Boolean gives false. String, Date, Timestamp and unknown types stay null. Non-null
	 * values are returned unchanged.
	 */
	public static Object defaultValue4Null(Object value, DataType type) {
		if (value == null) {
			if (type.getName().equals("Long")) {
				return 0L;
			}
			if (type.getName().equals("String")) {
				return null;
			}
			if (type.getName().equals("BigDecimal")) {
				return BigDecimal.ZERO;
			}
			if (type.getName().equals("Timestamp")) {
				return null;
			}
			if (type.getName().equals("Date")) {
				return null;
			}
			if (type.getName().equals("Integer")) {
				return 0;
			}
			if (type.getName().equals("Boolean")) {
				return false;
			}
			return value;
		}
		return value;
	}

	/**
	 * Base data maps to Long because rows hold its pk; combo maps to String; date and datetime
	 * both map to DateType; time maps to TimestampType. A null or unmatched property gives null.
	 */
	private static DataType transferDataType(IDataEntityProperty ep) {
		if (ep instanceof BasedataProp) {
			return DataType.LongType;
		} else if (ep instanceof TextProp) {
			return DataType.StringType;
		} else if (ep instanceof BooleanProp) {
			return DataType.BooleanType;
		} else if (ep instanceof IntegerProp) {
			return DataType.IntegerType;
		} else if (ep instanceof DecimalProp) {
			return DataType.BigDecimalType;
		} else if (ep instanceof ComboProp) {
			return DataType.StringType;
		} else if (ep instanceof DateProp) {
			return DataType.DateType;
		} else if (ep instanceof DateTimeProp) {
			return DataType.DateType;
		} else if (ep instanceof TimeProp) {
			return DataType.TimestampType;
		}  else if (ep instanceof LongProp) {
			return DataType.LongType;
		} else if (ep instanceof PKFieldProp) {
			return DataType.LongType;
		} else {
			return null;
		}
	}

	/**
	 * 查找属性
	 *
	 * @param mainType
	 * @param fullPropName 属性表达式
	 * @return
	 */
	public static IDataEntityProperty findPropertys(EntityType mainType, String fullPropName) {
		// 对于分录字段
		String[] keys = fullPropName.split("\\.");
		List<String> list = new ArrayList<String>(keys.length);
		for (int i = 0; i < keys.length; i++) {
			list.add(keys[i]);
		}
		// The whole dotted name is tried first, so a direct match is returned before any segment
		// walk.
		IDataEntityProperty property = mainType.findProperty(fullPropName);
		if (property != null) {
			return property;
		}
		// Otherwise the first segment decides the step: an entry or a base-data reference
		// continues with the rest of the path in that type, and anything else gives null.
		IDataEntityProperty headProp = mainType.findProperty(list.get(0));
		if (headProp == null) {
			return null;
		}
		// 分录
		if (headProp instanceof EntryProp) {
			// Entry descent needs a MainEntityType to resolve the entry by name; any other entity
			// type gives null.
			list.remove(0);
			String leftString = StringUtils.join(list.toArray(), ".");
			if (mainType instanceof MainEntityType) {
				EntityType entryType = ((MainEntityType) mainType).getAllEntities().get(headProp.getName());
				return findPropertys(entryType, leftString);
			} else {
				return null;
			}
		} else if (headProp instanceof BasedataProp) {
			// 多级基础资料
			BasedataProp basedataProp = (BasedataProp) headProp;
			// For "customer.group", the search continues with "group" in the entity that customer
			// refers to, which allows base data nested several levels deep.
			MainEntityType baseEntityType = (MainEntityType) basedataProp.getComplexType();
			list.remove(0);
			String leftString = StringUtils.join(list.toArray(), ".");
			return findPropertys(baseEntityType, leftString);
		} else {
			// 非业务对象，直接返回
			return null;
		}
	}

	/**
	 * Merges the header and entry lists into one ordered list of properties and one of aliases.
	 * The getters return null until invoke has run.
	 */
	private static class PropertySort {
		private QuoteKeyInfo qccInfo;
		private List<String> headerProperties;
		private List<String> entryProperties;
		private List<String> headerAlias;
		private List<String> entryAlias;
		private List<String> allProperties;
		private List<String> allAlias;

		public PropertySort(QuoteKeyInfo qccInfo, List<String> headerProperties, List<String> entryProperties, List<String> headerAlias, List<String> entryAlias) {
			this.qccInfo = qccInfo;
			this.headerProperties = headerProperties;
			this.entryProperties = entryProperties;
			this.headerAlias = headerAlias;
			this.entryAlias = entryAlias;
		}

		public List<String> getAllProperties() {
			return allProperties;
		}

		public List<String> getAllAlias() {
			return allAlias;
		}

		/**
		 * New lists are built on every call, so the caller's lists are never changed and invoke
		 * can run more than once.
		 */
		public PropertySort invoke() {
			allProperties = new ArrayList<>();
			allAlias = new ArrayList<>();
			allProperties.addAll(headerProperties);
			allAlias.addAll(headerAlias);
			if (entryProperties != null) {
				allProperties.addAll(entryProperties);
			}
			if (entryAlias != null) {
				allAlias.addAll(entryAlias);
			}
			// Key properties come from IDFIELDS while key aliases come from LEFTIDFIELDS, so the
			// two key lists have to stay the same length.
			qccInfo.getIDFIELDS().forEach(f ->
				allProperties.add(f)
			);
			qccInfo.getLEFTIDFIELDS().forEach(f ->
				allAlias.add(f)
			);
			return this;
		}
	}

	/**
	 * Exact, case-sensitive name match; the loop still scans every field after a hit.
	 */
	public static boolean isIncludeField(String sign, DataSet result) {
		boolean include = false;
		Field[] fields = result.getRowMeta().getFields();
		for (Field field : fields) {
			if (field.getName().equals(sign)) {
				include = true;
			}
		}
		return include;
	}

	/**
	 * Output keeps the order of aliasFields and leaves out names the DataSet lacks; a name
	 * repeated in aliasFields is added once for each repeat.
	 */
	public static List<String> getIncludeFields(List<String> aliasFields, DataSet result) {
		Field[] fields = result.getRowMeta().getFields();
		List<String> includeFields = new ArrayList<>();
		for (String aliasField : aliasFields) {
			for (Field field : fields) {
				if (field.getName().equals(aliasField)) {
					includeFields.add(aliasField);
				}
			}
		}
		return includeFields;
	}
}
