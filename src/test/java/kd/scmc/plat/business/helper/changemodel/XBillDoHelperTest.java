package kd.scmc.plat.business.helper.changemodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.scmc.plat.common2.cache.ISimpleCache;
import kd.scmc.plat.common2.utils.CacheUtils;

class XBillDoHelperTest {
	static DynamicObject xbill() {
		return new DynamicObject(EntityMetadataCache.getDataEntityType("t7_bill"));
	}

	@Test
	void pageCache() {
		DynamicObject first = xbill();
		XBillDoHelper.putXBillDo("t7-page", first, "t7_bill");
		XBillDoHelper.putXBillDo("t7-page", xbill(), "t7_bill");
		assertSame(first, XBillDoHelper.getXBillDo("t7-page", "t7_bill"), "a second put for the page is ignored");
		assertNull(XBillDoHelper.getXBillDo("t7-page", "t7_other"), "regions are per source bill");
		XBillDoHelper.removeCacheXBillDo("t7-page", "t7_bill");
		assertNull(XBillDoHelper.getXBillDo("t7-page", "t7_bill"));
	}

	@Test
	void pageCacheEdges() throws InterruptedException {
		// the region made first with a 500 ms timeout is the one the helper gets
		ISimpleCache region = CacheUtils.getSimpleCache(XBillDoHelper.class.getName() + "_t7_short", 50, 500);
		region.put("t7-text", "not a bill");
		DynamicObject x = xbill();
		XBillDoHelper.putXBillDo("t7-page", x, "t7_short");
		assertSame(x, XBillDoHelper.getXBillDo("t7-page", "t7_short"));
		assertNull(XBillDoHelper.getXBillDo("t7-text", "t7_short"), "not a DynamicObject");
		XBillDoHelper.putXBillDo(" ", x, "t7_short");
		assertFalse(region.contains(" "), "blank page id");
		Thread.sleep(600);
		assertNull(XBillDoHelper.getXBillDo("t7-page", "t7_short"), "expired");
	}
}
