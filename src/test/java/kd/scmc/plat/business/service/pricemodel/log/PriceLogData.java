package kd.scmc.plat.business.service.pricemodel.log;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture;

/**
 * Price-log data on PricingFixture: an order of a new org with rows M1, M2, M3 of qty 1 and M1 of
 * qty 200, priced by the org's strategy running scheme "按物料取价" (material equal, result price; pre-condition qty < 100;
 * stops on a found price) on a price list with M1 at 10 and M3 at 20 and 21.
 */
public final class PriceLogData {
	public static DynamicObject org, order, scheme, priceList;

	/** A saved strategy of the org running the scheme, stopping on the given source field. */
	public static DynamicObject strategy(DynamicObject org, String terminationSign) {
		return save(PricingFixture.strategy(org, scheme, terminationSign, crCond("billentry.qty", "<", "100")));
	}

	public static synchronized void pricing() {
		if (org != null)
			return;
		org = org();
		DynamicObject m1 = material(), m2 = material(), m3 = material();
		priceList = priceList(org, "", m1, 0, 0, 10, 0, m3, 0, 0, 20, 0, m3, 0, 0, 21, 0);
		scheme = scheme("按物料取价", new String[] { "priceentry.material = billentry.material", "priceentry.price -> billentry.price" },
				"org", org, "use", "sal");
		strategy(org, "priceentry.price");
		order = order(org, "2024-01-01", "", m1, 1, m2, 1, m3, 1, m1, 200);
	}

	public static Object entryId(int row) {
		return order.getDynamicObjectCollection("billentry").get(row).getPkValue();
	}

	/** The price logs of an org on the fixture's bill, by bill row. */
	public static DynamicObject[] logs(DynamicObject org) {
		return BusinessDataServiceHelper.load("plat_quotelog", "quotebillentryid,quotebillseq,quotesrcbill,quotesrcno,quotesrcseq,logtype,logkey,logresult,logjson_tag",
				new QFilter[] { new QFilter("quoteorg", "=", org.getPkValue()), new QFilter("quotebill", "=", BILL) }, "quotebillseq");
	}
}
