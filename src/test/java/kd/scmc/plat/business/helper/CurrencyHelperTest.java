/*
 * Checks CurrencyHelper's exchange-rate lookups and an org's accounting currency and rate table.
 * data() saves three currencies, a rate table and two USD→CNY rates for consecutive periods. It
 * also saves a company org that holds the base currency and table, and a sales org that points at
 * that company. Missing rates, a missing company or missing currency data are expected to give
 * null.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class CurrencyHelperTest {
	static DynamicObject cny, usd, eur, rates, company, org;

	@BeforeAll
	static void data() {
		// CNY gets the fixed id 1, and getCurrency() is expected to return this currency.
		cny = save("bd_currency", "id", 1L, "number", "currency_CNY");
		usd = save("bd_currency", "number", "currency_USD");
		eur = save("bd_currency", "number", "currency_EUR");
		rates = save("bd_exratetable", "number", "currency_RATES");
		// The first rate has both an effect date and an expiry date. The second has only an effect
		// date and stays open-ended.
		save("bd_exrate", "exratetable", rates, "srccurrency", usd, "tgtcurrency", cny, "rate", "7.1", "effectdate", day("2024-01-01"),
				"expirydate", day("2024-06-30"));
		save("bd_exrate", "exratetable", rates, "srccurrency", usd, "tgtcurrency", cny, "rate", "7.3", "effectdate", day("2024-07-01"));
		// org() takes the function codes as a comma-separated text, and the remaining pairs become
		// fields of the org.
		company = org("currency_COMPANY", "01,10", "basecurrency", cny, "exratetable", rates);
		org = org("currency_SALES", "01,03", "company", company);
	}

	@Test
	void rateAndAccountingInfo() {
		// A date inside the first rate's range gives 7.1.
		assertEquals(0, new BigDecimal("7.1").compareTo(CurrencyHelper.getExChangeRate((Long) id(usd), (Long) id(cny), (Long) id(rates), day("2024-03-01"))));
		// Without a date the open-ended later rate, 7.3, is expected.
		assertEquals(0, new BigDecimal("7.3").compareTo(CurrencyHelper.getExChangeRate((Long) id(usd), (Long) id(cny), (Long) id(rates))));
		// The sales org has no currency of its own, so the base currency and rate table are
		// expected to come from its company.
		Map<String, Long> info = CurrencyHelper.getCurrencyAndExRateTable((Long) id(org));
		assertEquals(id(cny), info.get("baseCurrencyID"));
		assertEquals(id(rates), info.get("exchangeRateTableID"));
		assertEquals("currency_CNY", CurrencyHelper.getCurrency().getString("number"));
	}

	@Test
	void sameCurrencyMissingRateAndNoAccountingInfo() {
		// The same currency gives exactly ONE even with no rate table, in both overloads.
		assertEquals(BigDecimal.ONE, CurrencyHelper.getExChangeRate((Long) id(usd), (Long) id(usd), null));
		assertEquals(BigDecimal.ONE, CurrencyHelper.getExChangeRate((Long) id(usd), (Long) id(usd), null, day("2024-03-01")));
		// A date before the first rate takes effect finds no rate, and neither does EUR, which has
		// no rates at all.
		assertNull(CurrencyHelper.getExChangeRate((Long) id(usd), (Long) id(cny), (Long) id(rates), day("2023-12-31")));
		assertNull(CurrencyHelper.getExChangeRate((Long) id(eur), (Long) id(cny), (Long) id(rates), day("2024-03-01")));

		assertNull(CurrencyHelper.getCurrencyAndExRateTable(null));
		// An org with no company link, and an org with no base currency, both give null.
		assertNull(CurrencyHelper.getCurrencyAndExRateTable((Long) id(org("currency_NOCOMPANY", "01,03"))));
		assertNull(CurrencyHelper.getCurrencyAndExRateTable((Long) id(org("currency_NOCURRENCY", "10"))));
	}
}
