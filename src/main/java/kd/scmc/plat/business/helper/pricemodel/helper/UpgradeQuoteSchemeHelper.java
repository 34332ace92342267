/*
 * Fills in missing use and organization-isolation values on price-fetch schemes during an upgrade,
 * and seeds use-organization rows for price-fetch strategies. update reads every plat_quotescheme
 * row and skips those whose use is already set or whose org is empty. For the rest it derives a
 * use code with getUse from the org's functions and the main-org properties of the price source
 * and quote entities, turns that code into an isolation flag with getIsCrossOrg, and batch-updates
 * T_PLAT_QUOTESCHEME. updateQuoteStrategy is independent: it inserts one T_plat_QuoteStrategy_u
 * row for each qualifying strategy not yet present. Both methods keep their state local, with
 * per-call caches that avoid repeated metadata, org and parameter lookups.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @description: 升级时补全取价方案的用途及组织隔离标识，并初始化取价策略的使用组织数据
 */
public class UpgradeQuoteSchemeHelper {

	private static final Log LOGGER = LogFactory.getLog(UpgradeQuoteSchemeHelper.class);

	public static void update() {

		LOGGER.info("start update quotescheme......");

		// This filter places no real restriction: every scheme is read, and the loop does the
		// filtering row by row.
		QFilter filter = QFilter.of("1=1");

		DataSet schemeDataSet = QueryServiceHelper.queryDataSet("UpgradeQuoteSchemeHelper",
				"plat_quotescheme", getSchemeSelectors(), new QFilter[] { filter }, null);

		List<Object[]> updateParamsList = new LinkedList<>();

		// These caches are keyed by entity number, org ID and org plus use. Each metadata,
		// org-function and parameter lookup therefore runs once per distinct key within one call.
		Map<String, MainEntityType> mainEntityTypeCache = new HashMap<>();

		Map<Long, Boolean> hasPurchaseBizCache = new HashMap<>();

		Map<Long, Boolean> hasSalBizCache = new HashMap<>();

		Map<String, Integer> isCrossOrgCache = new HashMap<>();

		for (Row row : schemeDataSet) {

			String useOld = row.getString("use");

			// Schemes that already have a use are left untouched, so running the upgrade again
			// does not overwrite them.
			if (StringUtils.isNotEmpty(useOld))
				continue;

			Long orgID = row.getLong("org");

			// Rows with no org, or with org 0, are skipped because the org-function checks and
			// parameter reads below need a real org.
			if (orgID == null || orgID.equals(Long.valueOf("0")))
				continue;

			Long id = row.getLong("id");

			MainOrgProp sourceOrgProp = null;

			String pricesource = row.getString("pricesource");

			try {

				if (StringUtils.isNotEmpty(pricesource)) {

					// If this lookup throws, the catch below only logs it and sourceOrgProp stays
					// null, so getUse falls back to the quote entity.
					mainEntityTypeCache.computeIfAbsent(pricesource, (k) -> {
						return EntityMetadataCache.getDataEntityType(pricesource);
					});

					MainEntityType sourceEntityType = mainEntityTypeCache.get(pricesource);

					// An entity contributes a property only when it declares a main org; otherwise
					// sourceOrgProp stays null.
					if (sourceEntityType != null && sourceEntityType.getMainOrg() != null) {
						sourceOrgProp = (MainOrgProp) sourceEntityType
								.getProperty(sourceEntityType.getMainOrg());
					}

				}

			} catch (Exception e) {
				if (StringUtils.isNotEmpty(pricesource))
					LOGGER.info("sourceEntityType get=......" + pricesource);
				else
					LOGGER.info("sourceEntityType get=......");
			}

			MainOrgProp quoteOrgProp = null;

			String quoteentity = row.getString("quoteentity");

			try {

				if (StringUtils.isNotEmpty(quoteentity)) {

					LOGGER.info("quoteentity get=......" + quoteentity);

					mainEntityTypeCache.computeIfAbsent(quoteentity, (k) -> {
						return EntityMetadataCache.getDataEntityType(quoteentity);
					});

					MainEntityType quoteEntityType = mainEntityTypeCache.get(quoteentity);

					if (quoteEntityType != null && quoteEntityType.getMainOrg() != null) {
						quoteOrgProp = (MainOrgProp) quoteEntityType
								.getProperty(quoteEntityType.getMainOrg());
					}

				}

			} catch (Exception e) {
				if (StringUtils.isNotEmpty(quoteentity))
					LOGGER.info("quoteentity get=......" + quoteentity);
				else
					LOGGER.info("quoteentity get=......");
			}

			// Both org-function checks, with codes 02 and 03, are cached per org. getUse matches a
			// property's org function against the same two codes.
			hasPurchaseBizCache.computeIfAbsent(orgID, (k) -> {
				return OrgUnitServiceHelper.checkOrgFunction(orgID, "02");
			});

			hasSalBizCache.computeIfAbsent(orgID, (k) -> {
				return OrgUnitServiceHelper.checkOrgFunction(orgID, "03");
			});

			boolean hasPurchaseBiz = hasPurchaseBizCache.get(orgID);
			boolean hasSaleBiz = hasSalBizCache.get(orgID);

			String use = getUse(hasPurchaseBiz, hasSaleBiz, sourceOrgProp, quoteOrgProp);

			// The key joins the org ID and the use. For example, org 100 with use pur gives
			// 100pur, while an empty use gives just 100, so all schemes of one org with no derived
			// use share one cache entry.
			String isCrossOrgKey = new StringBuilder(String.valueOf(orgID)).append(use).toString();

			isCrossOrgCache.computeIfAbsent(isCrossOrgKey, (k) -> {
				return getIsCrossOrg(orgID, use);
			});

			int isCrossOrg = isCrossOrgCache.get(isCrossOrgKey);

			// Parameter order must match the placeholders: fuse, then forgdivide, then fid. Rows
			// whose use stays empty are still written, with an empty fuse.
			Object[] updateObjectParam = new Object[3];

			updateObjectParam[0] = use;
			updateObjectParam[1] = isCrossOrg;
			updateObjectParam[2] = id;
			updateParamsList.add(updateObjectParam);
		}
		schemeDataSet.close();

		if (updateParamsList.isEmpty()) {
			LOGGER.info("don't have updata scheme");
			return;
		}

		DB.executeBatch(DBRoute.of("scm"),
				"update T_PLAT_QUOTESCHEME set fuse=? , forgdivide=? where fid=?",
				updateParamsList);

		LOGGER.info("updata success");

	}

	public static void updateQuoteStrategy() {

		LOGGER.info("start update T_plat_QuoteStrategy_u......");

		// These are the IDs of strategies that already have a use-org row. They are loaded before
		// the insert loop so that strategies already present are skipped.
		Set<Object> ids = new HashSet<>();

		try (DataSet quoteStrategy_u = DB.queryDataSet("UpgradeQuoteSchemeHelper",
				DBRoute.of("scm"), "select fdataid from T_plat_QuoteStrategy_u");) {

			for (Row row : quoteStrategy_u) {
				ids.add(row.getLong("fdataid"));
			}

		}

		List<Object[]> updateParamsList = new LinkedList<>();

		QFilter filter = QFilter.of("1=1");

		// Only strategies whose ctrlstrategy equals 7 get a use-org row.
		filter.and(new QFilter("ctrlstrategy", "=", "7"));

		try (DataSet strategyDataSet = QueryServiceHelper.queryDataSet(
				"UpgradeQuoteSchemeHelper", "plat_quotestrategy", "id, createorg",
				new QFilter[] { filter }, null);) {

			for (Row row : strategyDataSet) {

				Long id = row.getLong("id");

				Long orgID = row.getLong("createorg");

				if (orgID == null || orgID.equals(Long.valueOf("0")) || ids.contains(id))
					continue;

				// The creating org also serves as the use org. Values follow the insert's column
				// order: fdataid, fcreateorgid, fuseorgid.
				Object[] updateObjectParam = new Object[3];

				updateObjectParam[0] = id;
				updateObjectParam[1] = orgID;
				updateObjectParam[2] = orgID;
				updateParamsList.add(updateObjectParam);
			}

		}

		if (updateParamsList.isEmpty()) {
			LOGGER.info("don't have init quoteStrategy_u");
			return;
		}

		DB.executeBatch(DBRoute.of("scm"),
				"insert into T_plat_QuoteStrategy_u(fdataid,fcreateorgid,fuseorgid) values(?,?,?)",
				updateParamsList);

		LOGGER.info("init success");

	}

	private static String getSchemeSelectors() {

		// The pricesource and quoteentity aliases expose the number of each referenced entity, and
		// update passes those numbers to EntityMetadataCache.
		List<String> selectors = Arrays.asList(new String[] { "id", "org", "use",
				"pricesourceentity.number pricesource", "quoteentity.number quoteentity" });

		return String.join(",", selectors);

	}

	/**
	 * Checks run in a fixed order and the first hit is returned: the source entity comes before
	 * the quote entity, and code 02 (pur) comes before 03 (sal) within each. A property counts
	 * only when the org itself has that function. For example, an org with both functions, a
	 * source property 03 and a quote property 02 yields sal. No match returns an empty string.
	 */
	private static String getUse(boolean hasPurchaseBiz, boolean hasSaleBiz, MainOrgProp sourceOrgProp,
			MainOrgProp quoteOrgProp) {

		String use = "";

		if (hasPurchaseBiz && sourceOrgProp != null && "02".equals(sourceOrgProp.getOrgFunc())) {
			return "pur";
		}

		if (hasSaleBiz && sourceOrgProp != null && "03".equals(sourceOrgProp.getOrgFunc())) {

			use = "sal";
			return use;
		}

		if (hasPurchaseBiz && quoteOrgProp != null && "02".equals(quoteOrgProp.getOrgFunc())) {
			return "pur";
		}

		if (hasSaleBiz && quoteOrgProp != null && "03".equals(quoteOrgProp.getOrgFunc())) {
			return "sal";
		}

		return use;

	}

	/**
	 * For pur this reads the pmp app parameter, and for sal the pms one; any other use, including
	 * an empty one, leaves isCrossOrg at 0. A null parameter counts as false. For example, pur
	 * with crossorgfetchprice true yields 0, and false yields 1.
	 */
	private static int getIsCrossOrg(Long orgID, String use) {

		int isCrossOrg = 0;

		if ("pur".equals(use)) {

			Object param = PriceParameterHelper.getPmpAppParameter(orgID, "crossorgfetchprice");

			if (param != null && (Boolean) param)
				isCrossOrg = 1;

		} else if ("sal".equals(use)) {

			Object param = PriceParameterHelper.getPmsAppParameter(orgID, "crossorgfetchsalprice");

			if (param != null && (Boolean) param)
				isCrossOrg = 1;

		}

		// 跨组织取价时不做组织隔离，返回0；否则返回1
		return isCrossOrg == 0 ? 1 : 0;

	}

}
