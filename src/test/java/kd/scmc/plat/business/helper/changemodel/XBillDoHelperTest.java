/*
 * Tests a cache that keeps one bill object per page id, with a separate cache region for each
 * source bill name. The first test checks four things: the first put for a page wins, a lookup in
 * another bill's region misses, and removal empties the entry. The second test opens the region
 * itself with a short timeout and then checks three cases: a value that is not a DynamicObject, a
 * blank page id, and expiry.
 */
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
	/**
	 * Each call builds a new, unsaved object, so assertSame can tell the first put apart from the
	 * second.
	 */
	static DynamicObject xbill() {
		return new DynamicObject(EntityMetadataCache.getDataEntityType("test_samplebill"));
	}

	@Test
	void pageCache() {
		DynamicObject first = xbill();
		XBillDoHelper.putXBillDo("page-1", first, "test_samplebill");
		// A different object for the same page; the next assertion expects the first one to be
		// kept.
		XBillDoHelper.putXBillDo("page-1", xbill(), "test_samplebill");
		assertSame(first, XBillDoHelper.getXBillDo("page-1", "test_samplebill"), "a second put for the page is ignored");
		assertNull(XBillDoHelper.getXBillDo("page-1", "other_bill"), "regions are per source bill");
		XBillDoHelper.removeCacheXBillDo("page-1", "test_samplebill");
		assertNull(XBillDoHelper.getXBillDo("page-1", "test_samplebill"));
	}

	@Test
	void pageCacheEdges() throws InterruptedException {
		// the region made first with a 500 ms timeout is the one the helper gets
		ISimpleCache region = CacheUtils.getSimpleCache(XBillDoHelper.class.getName() + "_short_lived_bill", 50, 500);
		// A plain string is stored under a page key directly in the region, so getXBillDo must
		// return null for a value that is not a bill.
		region.put("text-page", "not a bill");
		DynamicObject x = xbill();
		XBillDoHelper.putXBillDo("page-1", x, "short_lived_bill");
		assertSame(x, XBillDoHelper.getXBillDo("page-1", "short_lived_bill"));
		assertNull(XBillDoHelper.getXBillDo("text-page", "short_lived_bill"), "not a DynamicObject");
		// The page id is only whitespace, and the assertion expects nothing to be stored under it.
		XBillDoHelper.putXBillDo(" ", x, "short_lived_bill");
		assertFalse(region.contains(" "), "blank page id");
		// Sleeping 600 ms passes the region's 500 ms timeout, so the page-1 entry is expected to
		// be gone.
		Thread.sleep(600);
		assertNull(XBillDoHelper.getXBillDo("page-1", "short_lived_bill"), "expired");
	}
}
