package kd.scmc.plat.business.helper.pricemodel.helper;

import kd.scmc.plat.business.helper.AppParameterHelper;

/**
 * App parameters of the purchase price ("pmp") and sales price ("pms") apps for an org, read in
 * the purchase (02) and sales (03) org views.
 */
public class PriceParameterHelper {

	private static final String PMP = "pmp";
	private static final String PMS = "pms";
	private static final String ORGFUNC_PURCHASE = "02";
	private static final String ORGFUNC_SALES = "03";

	public static Object getPmpAppParameter(Long orgId, String key) {
		return AppParameterHelper.getAppParameterByAppNumber(PMP, ORGFUNC_PURCHASE, orgId, key);
	}

	public static Object getPmsAppParameter(Long orgId, String key) {
		return AppParameterHelper.getAppParameterByAppNumber(PMS, ORGFUNC_SALES, orgId, key);
	}
}
