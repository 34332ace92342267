// Stand-in for the platform: base-data services reading host entities (bd_exrate, bd_measureunitconv, bos_org,
// the <table>_U use-org table of shared base data).
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

	/**
	 * Rate from srcCurId to targCurId in the rate table in force on the date (effectdate <= date <= expirydate,
	 * an empty expiry date never ends); the latest effective one wins. Null when the table has no such rate.
	 */
	public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurId, Long targCurId, Date date) {
		LocalDate day = toDay(date);
		BigDecimal rate = null;
		LocalDate rateDay = null;
		for (DynamicObject row : BusinessDataServiceHelper.load("bd_exrate", "exratetable,srccurrency,tgtcurrency,rate,effectdate,expirydate",
				new QFilter[] { new QFilter("exratetable", "=", exRateTableId), new QFilter("srccurrency", "=", srcCurId),
						new QFilter("tgtcurrency", "=", targCurId) }, "id")) {
			LocalDate effect = toDay((Date) row.get("effectdate"));
			LocalDate expiry = toDay((Date) row.get("expirydate"));
			if (effect != null && !effect.isAfter(day) && (expiry == null || !expiry.isBefore(day))
					&& (rateDay == null || effect.isAfter(rateDay))) {
				rate = row.getBigDecimal("rate");
				rateDay = effect;
			}
		}
		return rate;
	}

	/** The unit conversion (numerator, denominator) from the source unit to the target unit; null when none. */
	public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
		return BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv",
				new QFilter[] { new QFilter("srcmuid", "=", srcUnitId), new QFilter("desmuid", "=", desUnitId) });
	}

	/** Base currency and rate table of an accounting org (bos_org basecurrency, exratetable); empty when not set. */
	public static Map<String, Long> getBaseAccountingInfo(Long accountingOrgId) {
		Map<String, Long> map = new HashMap<>();
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(accountingOrgId, "bos_org");
		if (org != null && org.getDynamicObject("basecurrency") != null) {
			map.put("baseCurrencyID", (Long) org.getDynamicObject("basecurrency").getPkValue());
			if (org.getDynamicObject("exratetable") != null) {
				map.put("exchangeRateTableID", (Long) org.getDynamicObject("exratetable").getPkValue());
			}
		}
		return map;
	}

	/** Base data the org may use: created by the org, or assigned to it in the entity's use-org table. */
	public static QFilter getBaseDataFilter(String entityName, Long orgId) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
		List<Long> ids = new ArrayList<>();
		try (DataSet ds = DB.queryDataSet(BaseDataServiceHelper.class.getName(), DBRoute.of("scm"),
				"select fdataid from " + type.getAlias() + "_U where fuseorgid = ?", new Object[] { orgId })) {
			for (Row row : ds) {
				ids.add(row.getLong("fdataid"));
			}
		}
		QFilter filter = new QFilter(type.getMainOrg(), "=", orgId);
		return ids.isEmpty() ? filter : filter.or(new QFilter("id", "in", ids));
	}

	private static LocalDate toDay(Date date) {
		return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
