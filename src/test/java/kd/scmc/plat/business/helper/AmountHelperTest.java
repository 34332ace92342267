/*
 * Tests AmountHelper on a bill settled in USD whose local currency is JPY: getAmount's
 * calculation, setExChangeRate's lookup of a rate from a rate table by date, setAmount on entry
 * rows, and setTotalAmount summing a column. The setup saves two currencies, with 2 and 0 amount
 * decimals, and a rate table holding two USD-to-JPY rates. Expected values are given to check as
 * space-separated name=value text.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.FormModelData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

class AmountHelperTest {
	static DynamicObject usd, jpy, rates;

	@BeforeAll
	static void data() {
		usd = save("bd_currency", "number", "amount_USD", "amtprecision", 2);
		jpy = save("bd_currency", "number", "amount_JPY", "amtprecision", 0);
		rates = save("bd_exratetable", "number", "amount_RATES");
		// The first rate, 7, has an end date; the second, 7.2, begins after it and has none, so
		// the date picks the rate.
		save("bd_exrate", "exratetable", rates, "srccurrency", usd, "tgtcurrency", jpy, "rate", "7", "effectdate", day("2024-01-01"),
				"expirydate", day("2024-06-30"));
		save("bd_exrate", "exratetable", rates, "srccurrency", usd, "tgtcurrency", jpy, "rate", "7.2", "effectdate", day("2024-07-01"));
	}

	/** A bill settled in USD, local currency JPY (no decimals), rate 7. */
	static DynamicObject bill(boolean isTax) {
		// currency is the local JPY and settlecurrency is USD, the bill's own rate is 7, and isTax
		// chooses whether entered prices include tax.
		return obj("test_samplebill", "billno", "amount-bill", "currency", jpy, "settlecurrency", usd, "exratetable", rates, "exratedate",
				day("2024-03-01"), "exchangerate", "7", "istax", isTax);
	}

	@Test
	void getAmount() {
		// Quantity 2, price-and-tax 113, tax 13%, a 10% discount and rate 7: price 113/1.13 = 100,
		// total 226 less 22.6 = 203.4, tax 203.4/1.13*0.13 = 23.4, amount 180, and local amounts
		// 1260, 163.8 and 1423.8.
		check(AmountHelper.getAmount(dec("2"), true, null, dec("113"), dec("13"), "A", dec("10"), dec("7"))::get,
				"price=100 discountamount=22.6 amountandtax=203.4 taxamount=23.4 amount=180 curamount=1260 curtaxamount=163.8 curamountandtax=1423.8");
	}

	/**
	 * Each call takes one branch: a per-unit discount, no discount, a zero rate, a zero
	 * price-and-tax, a zero quantity, and the overload whose last two ints are the settlement and
	 * local amount precisions.
	 */
	@Test
	void getAmountBranches() {
		// per-unit discount on the net price: not grossed up by tax here
		check(AmountHelper.getAmount(dec("2"), false, dec("100"), null, dec("13"), "B", dec("3"), dec("7"))::get,
				"priceandtax=113 discountamount=6 amount=194 taxamount=25.22 amountandtax=219.22 curamount=1358 curtaxamount=176.54 curamountandtax=1534.54");
		// no discount, nothing rounded but the price; no rate: no local amounts
		check(AmountHelper.getAmount(dec("3"), true, null, dec("10"), dec("13"), "C", dec("5"), null)::get,
				"price=8.8495575221 amountandtax=30 taxamount=3.451327433632 amount=26.548672566368 discountamount=0 curamount=0");
		// a zero rate means no discount; a zero price-and-tax lets the price drive
		check(AmountHelper.getAmount(dec("3"), true, dec("10"), BigDecimal.ZERO, dec("13"), "A", BigDecimal.ZERO, dec("7"))::get,
				"priceandtax=11.3 amount=30 taxamount=3.9 amountandtax=33.9 curamountandtax=237.3");
		// With quantity zero, the given prices come back unchanged and every amount is zero.
		check(AmountHelper.getAmount(BigDecimal.ZERO, true, dec("5"), dec("6"), dec("13"), "A", dec("10"), dec("7"))::get,
				"price=5 priceandtax=6 amount=0 amountandtax=0 curamount=0");
		// with precisions: settlement amounts to 2 places, local ones to 0, local amount = total - tax
		check(AmountHelper.getAmount(dec("2"), true, null, dec("113"), dec("13"), "B", dec("3"), dec("7"), 2, 0)::get,
				"discountamount=6 amountandtax=220 taxamount=25.31 amount=194.69 curtaxamount=177 curamountandtax=1540 curamount=1363");
		// Tax excluded, price 100: 2*100 = 200 less 10% gives 180, and the discount 22.6 is 10% of
		// the taxed 226; at 0 places the local tax of 163.8 becomes 164 and the local total 1423.8
		// becomes 1424.
		check(AmountHelper.getAmount(dec("2"), false, dec("100"), null, dec("13"), "A", dec("10"), dec("7"), 2, 0)::get,
				"discountamount=22.6 amount=180 taxamount=23.4 amountandtax=203.4 curamount=1260 curtaxamount=164 curamountandtax=1424");
	}

	@Test
	void setExChangeRate() {
		// Moving the rate date into the second rate's period looks the rate up again, so the
		// bill's 7 becomes 7.2.
		IDataModel m = model(bill(true));
		AmountHelper.setExChangeRate(m, "exratedate", day("2024-08-01"));
		// compareTo ignores scale, so 7.2 and 7.20 count as equal.
		assertEquals(0, dec("7.2").compareTo((BigDecimal) m.getValue("exchangerate")));
	}

	@Test
	void setExChangeRateBranches() {
		IDataModel m = model(bill(true));
		// Changing a field that is not a rate input still recomputes the rate from the bill's
		// date, which falls in the first rate's period.
		AmountHelper.setExChangeRate(m, "billno", "x");
		assertEquals(0, dec("7").compareTo((BigDecimal) m.getValue("exchangerate")), "rate at the model's date");
		AmountHelper.setExChangeRate(m, "settlecurrency", jpy);
		// assertEquals uses BigDecimal.equals, so the rate must be ONE at scale 0.
		assertEquals(BigDecimal.ONE, m.getValue("exchangerate"), "same currency");
		// Clears three of the four rate inputs, so the later switch back to USD finds no rate.
		AmountHelper.setExChangeRate(m, "exratetable", null);
		AmountHelper.setExChangeRate(m, "currency", null);
		m.setValue("exratedate", null);
		AmountHelper.setExChangeRate(m, "settlecurrency", usd);
		assertEquals(BigDecimal.ONE, m.getValue("exchangerate"), "kept when one of the four is missing");
	}

	@Test
	void setAmount() {
		DynamicObject b = bill(true);
		row(b, "billentry", "qty", "2", "priceandtax", "113", "taxrate", "13", "discounttype", "A", "discountrate", "10");
		IDataModel m = model(b);
		// The same figures as in getAmount, now rounded: settlement amounts to USD's 2 places,
		// local ones to JPY's 0, giving 1424 and 164.
		AmountHelper.setAmount(m, 0);
		check(m, 0, "price=100 discountamount=22.60 amountandtax=203.40 taxamount=23.40 amount=180.00 curamountandtax=1424 curtaxamount=164 curamount=1260");
	}

	@Test
	void setAmountBranches() {
		DynamicObject b = bill(true);
		row(b, "billentry", "qty", "2", "priceandtax", "113", "taxrate", "13", "discounttype", "B", "discountrate", "3");
		row(b, "billentry", "qty", "3", "priceandtax", "10", "taxrate", "13", "discounttype", "C");
		row(b, "billentry", "qty", "2", "price", "100", "taxrate", "13", "discounttype", "B", "discountrate", "3");
		row(b, "billentry", "qty", "2", "price", "100", "taxrate", "13", "discounttype", "A", "discountrate", "10");
		row(b, "billentry", "qty", "3", "price", "10", "taxrate", "13", "discounttype", "C");
		IDataModel m = model(b);
		AmountHelper.setAmount(m, 0);
		AmountHelper.setAmount(m, 1);
		// Rows 0 and 1 were computed with tax included; rows 2 to 4 are computed after the bill
		// turns tax-excluded.
		m.setValue("istax", false);
		for (int i = 2; i < 5; i++)
			AmountHelper.setAmount(m, i);
		// 2*113 = 226 less 2*3 = 220, tax 220/1.13*0.13 = 25.31, amount 194.69; local tax 177.17
		// rounds to 177, and the local amount is 1540 - 177 = 1363.
		check(m, 0, "price=100 discountamount=6 amountandtax=220 taxamount=25.31 amount=194.69 curamountandtax=1540 curtaxamount=177 curamount=1363");
		// Unlike getAmount, the tax and the amount are rounded to USD's 2 places: 3.45 and 26.55.
		check(m, 1, "price=8.8495575221 discountamount=0 amountandtax=30 taxamount=3.45 amount=26.55");
		// without tax the per-unit discount is grossed up by tax; local amount drives the local total
		check(m, 2, "priceandtax=113 discountamount=6.78 amount=194 taxamount=25.22 amountandtax=219.22 curamount=1358 curtaxamount=177 curamountandtax=1535");
		// A 10% discount on net price 100: 200 less 20 gives amount 180, and the discount of 22.6
		// is taken on the taxed 226.
		check(m, 3, "priceandtax=113 discountamount=22.6 amount=180 taxamount=23.4 amountandtax=203.4");
		// Price 10 grossed up by 13% gives 11.3, and for 3 units amount 30, tax 3.9 and total
		// 33.9.
		check(m, 4, "priceandtax=11.3 discountamount=0 amount=30 taxamount=3.9 amountandtax=33.9");

		// a bill without discount fields or currencies: amounts kept to 10 places
		DynamicObject p = obj("test_plainbill", "istax", true);
		// The plain bill's entry has no discount fields and the bill no currency, so nothing sets
		// a precision.
		row(p, "billentry", "qty", "3", "priceandtax", "10", "taxrate", "13");
		m = model(p);
		AmountHelper.setAmount(m, 0);
		check(m, 0, "price=8.8495575221 amountandtax=30 taxamount=3.4513274336 amount=26.5486725664");
	}

	@Test
	void setTotalAmount() {
		DynamicObject b = bill(true);
		row(b, "billentry", "amount", "180.00");
		row(b, "billentry", "amount", "26.55");
		IDataModel m = model(b);
		AmountHelper.setTotalAmount(m, "amount", "totalamount");
		// 180.00 + 26.55 = 206.55.
		assertEquals(0, dec("206.55").compareTo((BigDecimal) m.getValue("totalamount")));
		// The existing total of 5 is overwritten with 0 rather than added to, because the bill has
		// no rows.
		m = model(obj("test_samplebill", "totalamount", "5"));
		AmountHelper.setTotalAmount(m, "amount", "totalamount");
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) m.getValue("totalamount")), "no rows");
	}
}
