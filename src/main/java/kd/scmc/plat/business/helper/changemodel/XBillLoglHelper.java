/*
 * Builds Markdown change logs that compare a source bill with its change bill.
 * compareSrcBillNXBill writes a header and a field, old value, new value table for the head
 * fields. Then, for each child entity listed in the field map, it calls genMDFormatString, which
 * uses compareField to find changed cells and displayCompareFieldValue or displayFieldValue to
 * render them. getTransString escapes "|" in cell text so values cannot split table columns. The
 * result map holds each entity's text under its entity name, plus the concatenation of all of them
 * under "mdText".
 */
package kd.scmc.plat.business.helper.changemodel;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.plat.business.helper.MetaDataHelper;
import kd.scmc.plat.common.consts.changemodel.ChangeTypeEnum;
import kd.scmc.plat.common.enums.BizChangeTypeEnum;
import kd.scmc.plat.common.util.CommonUtils;

public class XBillLoglHelper {

	/**
	 * 变更单 相对于 源单 的修改点
	 * 
	 * @param srcBill            源单DynamicObject
	 * @param xBill              变更单DynamicObject
	 * @param xBillEntryAndField 分录标识 -> 源分录id字段、变更类型字段
	 * @return 各实体的MarkDown文本，"mdText" 为汇总文本
	 */
	public static Map<String, String> compareSrcBillNXBill(DynamicObject srcBill, DynamicObject xBill,
			Map<String, Map<String, String>> xBillEntryAndField) {
		// Callers get null, not an empty map, when either bill is missing.
		if (srcBill == null || xBill == null) {
			return null;
		}
		Map<String, String> rs = new HashMap<String, String>();

		// The loggable field names come from the change bill's type but are read from both bills;
		// an exception on any one field skips only that field's row.
		String[] billfields = ChangeModelHelper.getCanLogProperty(xBill.getDynamicObjectType());
		// 主单Body

		StringBuilder billMD = new StringBuilder();

		// Modifier and change date go through the two-argument displayFieldValue, so a date prints
		// as yyyy-MM-dd here. Version and reason are appended as they are. The last part opens a
		// three-column table with the "|-|-|-|" separator row.
		billMD.append("### ").append(srcBill.getDataEntityType().getDisplayName()).append('【')
				.append(srcBill.getString("billno")).append('】').append(ResManager
						.loadKDString("变更情况", "XBillLoglHelper_0", "scmc-plat-business", new Object[0]))
				.append(" ### \n --- \n").append("> ")
				.append(ResManager.loadKDString("变更人：", "XBillLoglHelper_1", "scmc-plat-business", new Object[0]))
				.append(displayFieldValue("modifier", xBill.get("modifier"))).append("  \n").append("> ").append(
						ResManager.loadKDString("变更单日期：", "XBillLoglHelper_2", "scmc-plat-business", new Object[0]))
				.append(displayFieldValue("changebizdate", xBill.get("changebizdate"))).append("  \n").append("> ").append(
						ResManager.loadKDString("变更版本：", "XBillLoglHelper_3", "scmc-plat-business", new Object[0]))
				.append(xBill.get("version")).append("  \n").append("> ").append(
						ResManager.loadKDString("变更原因：", "XBillLoglHelper_4", "scmc-plat-business", new Object[0]))
				.append(xBill.get("changereason")).append("   \n").append("#### ").append(
						ResManager.loadKDString("变更内容", "XBillLoglHelper_5", "scmc-plat-business", new Object[0]))
				.append(" ####\n").append('|')
				.append(ResManager.loadKDString("字段名称", "XBillLoglHelper_6", "scmc-plat-business", new Object[0]))
				.append('|').append(ResManager.loadKDString("原值", "XBillLoglHelper_7", "scmc-plat-business", new Object[0]))
				.append('|')
				.append(ResManager.loadKDString("变更值", "XBillLoglHelper_8", "scmc-plat-business", new Object[0]))
				.append("|\n|-|-|-|\n");
		// 主单Body可记录日志字段的原值与变更值
		if (!CommonUtils.isNull(billfields)) {
			// Every loggable head field gets a row, whether or not its value changed; no
			// compareField check is made here.
			for (int fi = 0; fi < billfields.length; fi++) {
				try {
					Object srcField = srcBill.get(billfields[fi]);
					Object newField = xBill.get(billfields[fi]);
					String fieldAlias = MetaDataHelper.getPropertyAlias(srcBill.getDataEntityType(), billfields[fi]);
					
					// Both the old and the new text are rendered through the source bill's
					// property, so base data, combo and multi-select values display by the same
					// rules in both columns.
					DynamicProperty srcdp = srcBill.getDynamicObjectType().getProperty(billfields[fi]);

					String srcText = displayFieldValue(billfields[fi], srcField, srcdp);
					
					String newText = displayFieldValue(billfields[fi], newField, srcdp);
					billMD.append('|').append(fieldAlias).append(' ').append('|').append(srcText).append(' ').append('|')
							.append(newText).append("|\n");
				} catch (Exception e) {

				}
			}
		}
		// The head text is stored under the change bill's entity name and also starts "mdText",
		// which each entry section then extends.
		rs.put(xBill.getDataEntityType().getName(), billMD.toString());
		rs.put("mdText", billMD.toString());

		// 子单据体Body
		List<EntityType> entryEntities = ChangeModelHelper.getChildEntities(xBill.getDataEntityType());
		for (EntityType entryEntity : entryEntities) {
			// Only entries listed in xBillEntryAndField are logged, and each listed entry's map
			// must give the "srcid" and "changetype" field names used below.
			if (xBillEntryAndField.get(entryEntity.getName()) == null) {
				continue;
             }
			// 源单没有该分录时跳过
			try {
				// This read only probes the source bill: if it throws, the source has no such
				// entry collection and the entity is skipped.
				srcBill.getDynamicObjectCollection(entryEntity.getName());
			} catch (Exception e) {
				continue;
			}			
			String[] canLogProperty = ChangeModelHelper.getCanLogProperty(xBill.getDataEntityType(),
					entryEntity.getName());

			if (CommonUtils.isNull(canLogProperty)) {
				continue;
			}
			
			// 子单据体标题
		    String changeCondition= ResManager.loadKDString("变更内容", "XBillLoglHelper_5", "scmc-plat-business", new Object[0]);
		    String billEntryMD = "\n#### "+entryEntity.getDisplayName()+changeCondition+" ####\n";
		  
            // 子单据体表格
			billEntryMD = billEntryMD + genMDFormatString(srcBill, xBill, entryEntity.getName(),
					entryEntity.getName(), canLogProperty, xBillEntryAndField.get(entryEntity.getName()).get("srcid"),
					xBillEntryAndField.get(entryEntity.getName()).get("changetype"));

			rs.put(entryEntity.getName(), billEntryMD);
			// "mdText" grows in the order getChildEntities returns the entities.
			rs.put("mdText", rs.get("mdText") + billEntryMD);
		}

		return rs;

	}

	/**
	 * 输出分录变更的MarkDown表格字符串：变更行、新增行（*包围）、删除行（~~包围）
	 * 
	 * @param srcBill         源单
	 * @param xBill           变更单
	 * @param entryName       源单分录标识
	 * @param xEntryName      变更单分录标识
	 * @param billEntryFields 分录可记录日志字段
	 * @param srcIdField      变更单分录中源分录id字段
	 * @param changeTypeField 变更单分录中变更类型字段
	 * @return MarkDown表格字符串
	 */
	public static String genMDFormatString(DynamicObject srcBill, DynamicObject xBill, String entryName,
			String xEntryName, String[] billEntryFields, String srcIdField, String changeTypeField) {
		// 子单据体Body
		StringBuilder billEntryMD = new StringBuilder("\n|");

		IDataEntityType srcBilldt = srcBill.getDataEntityType();

		// The header row uses the source bill's entry aliases, one column per loggable field.
		for (int fi = 0; fi < billEntryFields.length; fi++) {
			billEntryMD.append(MetaDataHelper.getEntryPropertyAlias(srcBilldt, entryName, billEntryFields[fi]));
			billEntryMD.append('|');
		}

		DynamicObjectCollection srcBillEntrys = srcBill.getDynamicObjectCollection(entryName);
		
		DynamicObjectCollection xBillEntrys = xBill.getDynamicObjectCollection(xEntryName);
		
		billEntryMD.append("\n|");
		// One centered ":-:|" marker per field completes the table header.
		for (int fi = 0; fi < billEntryFields.length; fi++) {
			billEntryMD.append(":-:|");
		}
		// With no change entries, only the two header rows are returned.
		if (!CommonUtils.isNull(xBillEntrys)) {
			// Three passes over the change entries put updated rows first, then added rows, then
			// cancelled rows, so the output is grouped by change type rather than in entry order.
			for (int i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				// For an updated row, this field holds the id of the source entry it replaces; it
				// is matched against each source entry's primary key below.
				Long srcBillEntryID = xBillEntry.getLong(srcIdField);
				
				// 变更行

				if (ChangeTypeEnum.UPDATE.getValue().equals(xBillEntry.get(changeTypeField))) {
					// Each updated row scans every source entry, so the cost grows with the
					// product of the two entry counts.
					for (int j = 0; j < srcBillEntrys.size(); j++) {
						DynamicObject srcBillEntry = srcBillEntrys.get(j);
						Long srcEntryPk = (Long) srcBillEntry.getPkValue();
						
						if (srcBillEntryID.longValue() == srcEntryPk.longValue()) {
							StringBuilder rowMD = new StringBuilder("\n|");
							// A row is emitted only when at least one field differs. For example,
							// an update that changes quantity from 10 to 12 and leaves everything
							// else equal prints every current value, with the quantity cell
							// reading "10 >> **12**&uarr;".
							boolean isChange = false;
							for (int fi = 0; fi < billEntryFields.length; fi++) {
                                //原值
								Object srcField = srcBillEntry.get(billEntryFields[fi]);
								DynamicProperty srcdp = srcBillEntry.getDynamicObjectType().getProperty(billEntryFields[fi]);
								//变更值
								Object newField = xBillEntry.get(billEntryFields[fi]);
								DynamicProperty newdp = xBillEntry.getDynamicObjectType().getProperty(billEntryFields[fi]);
								
								// An unchanged cell shows only the current value; a changed cell
								// shows "old >> **new**".
								if (compareField(srcField, newField)) {
                                    //未变化，显示当前值
									rowMD = rowMD.append(displayFieldValue(billEntryFields[fi], newField, newdp));
									rowMD = rowMD.append('|');
								} else {
                                    //变更字段有变化，去显示原值和新的值（带样式）
									rowMD = rowMD.append(
											displayCompareFieldValue(srcField, srcdp, newField, newdp));
									rowMD = rowMD.append('|');
									isChange = true;
								}
							}
							if (isChange) {
								billEntryMD.append(rowMD);
							}
						}
					}
				}
			}

			for (int i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				// 新增行
				if (ChangeTypeEnum.ADDNEW.getValue().equals(xBillEntry.get(changeTypeField))) {
					billEntryMD.append("\n|");
					for (int n = 0; n < billEntryFields.length; n++) {
						Object newField = xBillEntry.get(billEntryFields[n]);
						DynamicProperty newdp = xBillEntry.getDynamicObjectType().getProperty(billEntryFields[n]);
						
						String displayFieldValue = displayFieldValue(billEntryFields[n], newField, newdp);
						// A blank value gives an empty cell so that it does not become a bare
						// "**". Any other value is wrapped for italics, so "5" becomes "*5*|".
						if (displayFieldValue.trim().isEmpty()) {
							billEntryMD.append('|');
						} else {
							billEntryMD.append('*');
							billEntryMD.append(displayFieldValue);
							billEntryMD.append("*|");
						}
					}
				}
			}

			for (int i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				// 删除行
				if (ChangeTypeEnum.CANCEL.getValue().equals(xBillEntry.get(changeTypeField))) {
					billEntryMD.append("\n|");
					for (int c = 0; c < billEntryFields.length; c++) {
						Object newField = xBillEntry.get(billEntryFields[c]);
						DynamicProperty newdp = xBillEntry.getDynamicObjectType().getProperty(billEntryFields[c]);
						
						// Every cell of a cancelled row is struck through, including empty ones,
						// which come out as "~~~~|".
						billEntryMD.append("~~");
						billEntryMD.append(displayFieldValue(billEntryFields[c], newField, newdp));
						billEntryMD.append("~~|");
					}
				}
			}
		}
		return billEntryMD.toString();
	}

	/**
	 * 判断原值与变更值是否视为相同
	 * 
	 * @param srcField 原值
	 * @param newField 变更值
	 * @return 相同返回true
	 */
	public static boolean compareField(Object srcField, Object newField) {

		// The checks run from the most specific to the most general, and any one match counts as
		// equal.
		if (srcField == null && newField == null) {
			return true;
		}

		// Two empty localized texts count as equal even though they may be distinct objects.
		if (srcField instanceof OrmLocaleValue && ((OrmLocaleValue) srcField).isEmpty()) {
			if (newField instanceof OrmLocaleValue && ((OrmLocaleValue) newField).isEmpty()) {
				return true;
			}
		}
		// Decimals are compared by value, so 1.0 and 1.00 match whatever their scale.
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal) {
			if (((BigDecimal) srcField).compareTo((BigDecimal) newField) == 0) {
				return true;
			}
		}
		// Base data values are equal when their primary keys match, so two loaded copies of the
		// same record count as unchanged.
		if (srcField instanceof DynamicObject && newField instanceof DynamicObject) {
			if (((DynamicObject) srcField).getPkValue().equals(((DynamicObject) newField).getPkValue())) {
				return true;
			}
		}
		// Equality is tried in both directions, so a match by either side's equals is enough.
		if (newField != null && newField.equals(srcField)) {
			return true;
		}
		if (srcField != null && srcField.equals(newField)) {
			return true;
		}

		// As a last resort the text forms are compared, so a Long 5 and an Integer 5 both give "5"
		// and count as equal.
		if (srcField != null && newField != null) {
			String srcFieldStr = srcField.toString();
			String newFieldStr = newField.toString();

			if (srcFieldStr == null && newFieldStr == null) {
				return true;
			}

			if (srcFieldStr != null) {
				if (srcFieldStr.equals(newFieldStr)) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * 输出“原值 >> **变更值**”格式的MarkDown文本，数值增减带箭头
	 * 
	 * @param srcField 原值
	 * @param srcdp    原值属性
	 * @param newField 变更值
	 * @param newdp    变更值属性
	 * @return MarkDown文本
	 */
	
	public static String displayCompareFieldValue(Object srcField, DynamicProperty srcdp, Object newField, DynamicProperty newdp) {
		
		// Within this class this method is reached only after compareField found a difference, so
		// these early empty results do not fire there.
		if (srcField == null && newField == null) {
			return "";
		}
		
		if (srcField instanceof OrmLocaleValue && ((OrmLocaleValue) srcField).isEmpty()) {
			if (newField instanceof OrmLocaleValue && ((OrmLocaleValue) newField).isEmpty()) {
				return "";
			}
		}
		
		if (newField != null && newField.equals(srcField)) {
			return "";
		}
		
		if (srcField != null && srcField.equals(newField)) {
			return "";
		}
		
		// Decimal changes get a direction arrow: 10 to 12 gives "10 >> **12**&uarr;", and 12 to 10
		// gives "12 >> **10**&darr;".
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal) {
			if (((BigDecimal)srcField).compareTo((BigDecimal)newField)==0) {
				return "";
			} else if (((BigDecimal)srcField).compareTo((BigDecimal)newField)<0){
				// A null field name is passed, so the change-type lookup in displayFieldValue is
				// never used for compared values.
				return displayFieldValue(null, srcField, srcdp)+" >> **"+displayFieldValue(null, newField, newdp)+"**&uarr;";
			} else if (((BigDecimal)srcField).compareTo((BigDecimal)newField)>0){
				return displayFieldValue(null, srcField, srcdp)+" >> **"+displayFieldValue(null, newField, newdp)+"**&darr;";
			}
		}
		return displayFieldValue(null, srcField, srcdp)+" >> **"+displayFieldValue(null, newField, newdp)+"**";
	}
	
	
	/**
	 * 字段值的显示文本
	 * 
	 * @param newFieldName 字段名
	 * @param newField     字段值
	 * @return 显示文本
	 */

	public static String displayFieldValue(String newFieldName, Object newField) {

		if (newField == null) {
			return "";
		}

		if (newFieldName != null) {
			// The match needs "changetype" after the first character: "entrychangetype" is
			// translated through BizChangeTypeEnum, while a name that is exactly "changetype"
			// (index 0) is not. The value must then be a String.
			if (newFieldName.indexOf("changetype") > 0) {
				return BizChangeTypeEnum.getName((String) newField);
			}
		}

		if (newField instanceof BigDecimal) {
			BigDecimal b = (BigDecimal) newField;
			// Trailing zeros are dropped without scientific notation: 12.500 gives "12.5", and
			// 100.00 gives "100".
			return b.stripTrailingZeros().toPlainString();	} else if (newField instanceof Date) {
			Date d = (Date) newField;
			// This overload uses a fixed pattern, unlike the three-argument one, which uses the
			// current user's date format.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(d);
		} else if (newField instanceof Boolean) {
			Boolean b = (Boolean) newField;
			// The labels here are fixed English words, not localized strings.
			return b ? "Yes" : "No";
		} else if (newField instanceof DynamicObject) {

			DynamicObject dyo = (DynamicObject) newField;

			// For base data, the display name comes from a linked object or a field chosen by the
			// entity name; any other DynamicObject prints its toString.
			if (dyo.getDataEntityType() instanceof BasedataEntityType) {

				if ("bd_materialsalinfo".equals(dyo.getDataEntityType().getName())
						|| "bd_materialpurchaseinfo".equals(dyo.getDataEntityType().getName())) {
					return dyo.getDynamicObject("masterid").getString("name");
				} else if ("bd_operator".equals(dyo.getDataEntityType().getName())) {
					return dyo.getDynamicObject("operatorid").getString("name");
				} else if ("bd_supplierlinkman".equals(dyo.getDataEntityType().getName())) {
					return dyo.getString("contactperson");
				} else {
					return dyo.getString("name");
				}
			} else {
				return dyo.toString();
			}
		} else {

			// Results of this overload are not passed through getTransString; in this class they
			// go only into the header lines above the table.
			return newField.toString();

		}
	}
	
	/**
	 * 按字段属性输出字段值的显示文本，其中的“|”已转义
	 * 
	 * @param newFieldName 字段名
	 * @param newField     字段值
	 * @param newdp        字段属性
	 * @return 显示文本
	 */
	public static String displayFieldValue(String newFieldName, Object newField, DynamicProperty newdp) {

		if (newField == null) {
			return "";
		}

		if (newFieldName != null) {
			if (newFieldName.indexOf("changetype") > 0) {
				// This follows the same "changetype" rule as the two-argument overload, but the
				// output is escaped for use in a table cell.
				return getTransString(BizChangeTypeEnum.getName((String) newField));
			}
		}

		if (newField instanceof BigDecimal) {
			BigDecimal b = (BigDecimal) newField;
			return b.stripTrailingZeros().toPlainString();	} else if (newField instanceof Date) {
			Date d = (Date) newField;
			
			// The date pattern is looked up from the current user's format settings on every call.
			String format = InteServiceHelper.getUserFormat(UserServiceHelper.getCurrentUserId()).getDateFormat().getDateFormat();
			
			SimpleDateFormat df = new SimpleDateFormat(format);
			return df.format(d);
		} else if (newField instanceof Boolean) {
			Boolean b = (Boolean) newField;
			return b ? ResManager.loadKDString("是","BooleanProp_0",  "bos-entity-core", new Object[0]) :  ResManager.loadKDString("否","BooleanProp_1", "bos-entity-core", new Object[0]);
		} else if (newField instanceof DynamicObject) {
			DynamicObject dyo = (DynamicObject) newField;

			// A base data value is shown through its property's display text when the property is
			// a BasedataProp; otherwise its toString is used.
			if (newdp instanceof BasedataProp) {
				
				BasedataProp bdProp = (BasedataProp)newdp;
				
				return getTransString(bdProp.getDisplayValue(newField));
			}else {
				return getTransString(dyo.toString());
			}
		} else {
			if (newField instanceof DynamicObjectCollection) {
				DynamicObjectCollection dyoCol = (DynamicObjectCollection) newField;
				// An empty collection shows as empty. A non-empty one without a MulBasedataProp
				// falls through to its toString at the end.
				if(dyoCol.isEmpty()) {
					return "";
				}else {
					if (newdp instanceof MulBasedataProp) {
						
						MulBasedataProp mulbdPro = (MulBasedataProp)newdp;
						return getTransString(mulbdPro.getDisplayValue(newField));
					}
				}
			} else {
				// A combo value shows the name of the first item whose value equals it; with no
				// match, the raw value's text is used.
				if (newdp instanceof ComboProp) {
					ComboProp cbPro = (ComboProp) newdp;
					List<ValueMapItem> cbItems = cbPro.getComboItems();
					for (int i = 0; i < cbItems.size(); i++) {
						if (cbItems.get(i) != null) {
							ValueMapItem cbitem = cbItems.get(i);
							if (newField.equals(cbitem.getValue())) {
								return getTransString(cbitem.getName().toString());
							}
						}
					}
				}else {
					if(newField instanceof OrmLocaleValue) {
						
						// A localized text with no value for the current locale shows as empty
						// instead of its toString.
						String str = ((OrmLocaleValue) newField).getLocaleValue(); 
						if(str == null) {
							return "";
						}
					}
				}
			}
		}
		// Every remaining case, including unmatched combo values and non-empty localized texts,
		// falls back to the value's toString, escaped.
		return getTransString(newField.toString());
	}
	
	// 转义“|”，避免破坏MarkDown表格
	public static String getTransString(String str) {
		// Null or empty input becomes "", and each "|" becomes the HTML entity "&#124;", so "a|b"
		// turns into "a&#124;b".
		if(StringUtils.isNotEmpty(str)){
	          if(str.contains("|")) {
	            str=str.replaceAll("\\|", "&#124;"); 
	          }
	        }else{
	          str="";
	        }
		
		return str;
	}
}
