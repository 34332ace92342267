/*
 * Keeps a DynamicObject per page id in a simple cache, with one cache region per source bill
 * entity name. Each of the three methods builds the same region key, the class name plus '_' plus
 * the entity name, with the same limits. A put, get and remove for the same page id and entity
 * name therefore reach the same entry. A blank page id or a null cache turns each call into a
 * no-op, and the get returns null.
 */
package kd.scmc.plat.business.helper.changemodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.scmc.plat.common2.cache.ISimpleCache;
import kd.scmc.plat.common2.utils.CacheUtils;

public class XBillDoHelper {
	
	public static Log logger = LogFactory.getLog(XBillDoHelper.class);

	/**
	 * Both limits are passed unchanged to CacheUtils.getSimpleCache on every call: a count of 50
	 * and 10 * 60 * 1000 = 600000 as the time value.
	 */
	private static final long Clear_Time = 10 * 60 * 1000;
	private static final int Count_Max = 50;

	public static void putXBillDo(String pageid, DynamicObject xBillDo, String srcBillEntiy) {

		ISimpleCache simpleCache = CacheUtils.getSimpleCache(
				XBillDoHelper.class.getName() + '_' + srcBillEntiy, Count_Max, Clear_Time);
		logger.info("BizChangePerformance----CacheUtils.getSimpleCacheRegionKey: "
				+ XBillDoHelper.class.getName() + '_'	+ srcBillEntiy);
		if (StringUtils.isBlank(pageid) || (simpleCache == null)) {
			return;
		} else {
			// An existing entry is never overwritten, so a caller must remove the old entry for
			// this page id before a new object can be stored under it.
			if (!simpleCache.contains(pageid)) {
				simpleCache.put(pageid, xBillDo);
				logger.info("BizChangePerformance----PutParamResultXbill: Success !");
				logger.info("BizChangePerformance----simpleCache.size: "+ simpleCache.size());
			} else {
				return;
			}
		}
	}

	public static DynamicObject getXBillDo(String pageid, String srcBillEntiy) {

		ISimpleCache simpleCache = CacheUtils.getSimpleCache(
				XBillDoHelper.class.getName() + '_' + srcBillEntiy, Count_Max, Clear_Time);
		
		if (StringUtils.isBlank(pageid) || (simpleCache == null)) {
			return null;
		} else {
			if (simpleCache.contains(pageid)) {
				Object xbill = simpleCache.get(pageid);
				// A cached value that is not a DynamicObject is logged and reported as absent
				// (null), the same as a missing entry.
				if(xbill instanceof DynamicObject) {
					logger.info("BizChangePerformance----GetParamResultXbill: Success !");
					logger.info("BizChangePerformance----GetParamResultXbillClass: " + xbill.getClass());
					return (DynamicObject) xbill;
				}else {
					logger.info("BizChangePerformance----GetParamResultXbill: xbill is not DynamicObject !");
					return null;
				}
			} else {
				return null;
			}
		}
	}
	
	public static void removeCacheXBillDo(String pageid, String srcBillEntiy) {
		
		ISimpleCache simpleCache = CacheUtils.getSimpleCache(
				XBillDoHelper.class.getName() + '_' + srcBillEntiy, Count_Max, Clear_Time);
		if (StringUtils.isBlank(pageid) || (simpleCache == null)) {
			return;
		} else {
			if (simpleCache.contains(pageid)) {
				simpleCache.remove(pageid);
				logger.info("BizChangePerformance----RemoveParamResultXbill: Success !");
				logger.info("BizChangePerformance----simpleCache.size: "+ simpleCache.size());
			}
		}
	}
}
