/*
 * Derives bill-entry pricing figures from a unit price or a tax-inclusive unit price, a quantity,
 * a percentage tax rate and an optional discount, and converts them into local currency by an
 * exchange rate. setAmount reads one row of a form data model and writes the price, discount, tax
 * and total fields back, rounding each step to the settlement currency's amount precision. The two
 * getAmount overloads run the same arithmetic on plain arguments and return the results in a map
 * keyed by the same field names. setExChangeRate refreshes the header exchange rate when one of
 * its four inputs changes. setTotalAmount sums a row field into a header field, so a header total
 * reflects row amounts only after setAmount has run for the changed rows.
 */
package kd.scmc.plat.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.scmc.plat.common.enums.DiscountTypeEnum;

@Deprecated
public class AmountHelper {

	/**
	 * Shorthand aliases for the BigDecimal constants used throughout the arithmetic.
	 */
	private static final BigDecimal ZERO = BigDecimal.ZERO;
	private static final BigDecimal ONE = BigDecimal.ONE;

	/**
	 * 根据币别、结算币别、汇率表和汇率日期设置汇率，fieldName 对应字段取 newValue
	 * 
	 * @param model
	 * @param fieldName
	 * @param newValue
	 */
	public static void setExChangeRate(final IDataModel model,final String fieldName, final Object newValue) {
		// Starts from the header values that the model currently holds for the four rate inputs.
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		DynamicObject settleCurrency = (DynamicObject) model.getValue("settlecurrency");
		DynamicObject exRateTable = (DynamicObject) model.getValue("exratetable");
		Date bizTime = (Date) model.getValue("exratedate");

		// Replaces the model's value for the field being changed with newValue, so the lookup uses
		// the incoming value rather than the one the model still holds; any other fieldName leaves
		// all four values as read.
		switch (fieldName) {
		case "currency":
			currency = (DynamicObject) newValue;
			break;
		case "settlecurrency":
			settleCurrency = (DynamicObject) newValue;
			break;
		case "exratetable":
			exRateTable = (DynamicObject) newValue;
			break;
		case "exratedate":
			bizTime = (Date) newValue;
			break;
		default:
			break;
		}
		// The rate is written only when all four inputs are present; if any is missing, the
		// existing exchangerate is left unchanged. The settlement currency is passed first and the
		// document currency second.
		if (currency != null && settleCurrency != null && exRateTable != null && bizTime != null) {
			model.setValue("exchangerate", CurrencyHelper.getExChangeRate((Long) settleCurrency.getPkValue(),
					(Long) currency.getPkValue(),  (Long) exRateTable.getPkValue(), bizTime));
		}
	}

	/**
	 * 设置单据体行金额信息：单价或含税单价、折扣额、税额、价税合计、金额，以及本位币税额、价税合计、金额
	 * 
	 * @param model
	 * @param rowIndex
	 */
	public static void setAmount(final IDataModel model, final int rowIndex) {
		MainEntityType dataEntityType = model.getDataEntityType();
		BigDecimal price = (BigDecimal) model.getValue("price", rowIndex);
		BigDecimal priceAndTax = (BigDecimal) model.getValue("priceandtax", rowIndex);
		BigDecimal qty = (BigDecimal) model.getValue("qty", rowIndex);
		BigDecimal taxRate = (BigDecimal) model.getValue("taxrate", rowIndex);
		// The tax rate arrives as a percentage and is turned into an exact fraction, so 13 becomes
		// 0.13; a missing rate counts as zero, so tax comes out zero.
		BigDecimal hundred = new BigDecimal(100);
		if (taxRate != null) {
			taxRate = taxRate.divide(hundred);
		} else {
			taxRate = ZERO;
		}
		// istax is a header flag: when true, the tax-inclusive unit price is the input and price
		// is derived from it; when false, it is the other way round.
		Boolean isTax = (Boolean) model.getValue("istax");

		// Every result starts at zero, so any figure a branch does not compute is written as zero
		// below.
		BigDecimal discountAmount = ZERO;
		BigDecimal amountAndTax = ZERO;
		BigDecimal taxAmount = ZERO;
		BigDecimal amount = ZERO;

		// 取结算币别的金额精度，不存在默认精度为10位
		int precision = 10;
		if (MetaDataHelper.isExistField(dataEntityType, "settlecurrency")) {
			DynamicObject currency = (DynamicObject) model.getValue("settlecurrency");
			if (currency != null) {
				// A settlement currency with amtprecision 2 makes every settlement amount below
				// round half-up to two decimals.
				precision = currency.getInt("amtprecision");
			}
		}

		// 是否存在折扣类型
		if (MetaDataHelper.isExistField(dataEntityType, "billentry", "discounttype")
				&& MetaDataHelper.isExistField(dataEntityType, "billentry", "discountrate")) {
			// Reached only when billentry defines both discounttype and discountrate; otherwise
			// the plain branch further down ignores discounts.
			String discountType = (String) model.getValue("discounttype", rowIndex);
			BigDecimal discountRate = (BigDecimal) model.getValue("discountrate", rowIndex);
			if (isTax) {
				if (priceAndTax != null) {
					// The division rounds half-up, and price is kept to 10 decimals. For example, 113 at
					// 13% gives 100.0000000000.
					price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);
				}
				// DISRATE treats discountrate as a percentage of the tax-inclusive line total. For
				// example, qty 2, priceandtax 113 and rate 10 at precision 2 give discountamount
				// 22.60 and amountandtax 203.40.
				if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
					if (discountRate != null) {
						discountRate = discountRate.divide(hundred);
					}
					if (discountRate != null && priceAndTax != null) {
						discountAmount = qty.multiply(priceAndTax).multiply(discountRate);
						discountAmount = discountAmount.setScale(precision, RoundingMode.HALF_UP);
						amountAndTax = qty.multiply(priceAndTax).subtract(discountAmount);
						amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
					}
				} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
					// UNITDIS treats discountrate as a per-unit amount taken off the tax-inclusive
					// price, not divided by 100. For example, qty 2, priceandtax 113 and a unit
					// discount of 13 give discountamount 26 and amountandtax 200.
					discountAmount = qty.multiply(discountRate);
					discountAmount = discountAmount.setScale(precision, RoundingMode.HALF_UP);
					if (priceAndTax != null) {
						amountAndTax = qty.multiply(priceAndTax.subtract(discountRate));
					}
					amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
				} else {
					// With no recognised discount type, the line total is simply qty times
					// priceandtax.
					amountAndTax = qty.multiply(priceAndTax);
					amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
				}
				// Tax is backed out of the rounded inclusive total: 203.40 / 1.13 =
				// 180.0000000000, times 0.13 gives 23.40. Amount is the remainder, 180.00, so
				// amount plus tax always equals amountandtax.
				taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
				taxAmount = taxAmount.setScale(precision, RoundingMode.HALF_UP);
				amount = amountAndTax.subtract(taxAmount);
				amount = amount.setScale(precision, RoundingMode.HALF_UP);
				// Only the derived unit price is written inside the beginInit/endInit bracket; the
				// amount fields further down use plain setValue.
				model.beginInit();
				model.setValue("price", price, rowIndex);
				model.endInit();
			} else {
				// In non-inclusive mode, priceandtax is derived from price instead (100 at 13%
				// gives 113.00), and the net amount is computed first with tax added on top.
				priceAndTax = price.multiply(ONE.add(taxRate));
				if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
					if (discountRate != null) {
						discountRate = discountRate.divide(hundred);
						// The discount amount is taken from the tax-inclusive price, while amount
						// is net of tax. For example, price 100 at 13%, qty 2 and rate 10 give
						// discountamount 22.6 and amount 180.00.
						discountAmount = qty.multiply(priceAndTax).multiply(discountRate);
						discountAmount = discountAmount.setScale(precision, RoundingMode.HALF_UP);
						amount = qty.multiply(price).multiply(ONE.subtract(discountRate));
						amount = amount.setScale(precision, RoundingMode.HALF_UP);
					}
				} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
					// The per-unit discount is grossed up by the tax rate so that discountamount
					// stays tax-inclusive, while amount subtracts the discount from the net price.
					discountAmount = qty.multiply(discountRate).multiply(ONE.add(taxRate));
					discountAmount = discountAmount.setScale(precision, RoundingMode.HALF_UP);
					amount = qty.multiply(price.subtract(discountRate));
					amount = amount.setScale(precision, RoundingMode.HALF_UP);
				} else {
					amount = qty.multiply(price);
					amount = amount.setScale(precision, RoundingMode.HALF_UP);
				}
				// Tax is added on top of the rounded net amount: 180.00 at 0.13 gives 23.40, and
				// amountandtax comes to 203.40.
				taxAmount = amount.multiply(taxRate);
				taxAmount = taxAmount.setScale(precision, RoundingMode.HALF_UP);
				amountAndTax = amount.add(taxAmount);
				amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
				model.beginInit();
				model.setValue("priceandtax", priceAndTax, rowIndex);
				model.endInit();
			}
		} // 不存在折扣类型
		else {
			// Without discount fields, the same two directions apply and discountamount stays
			// zero. In tax-inclusive mode, 113 at 13% with qty 2 gives amountandtax 226.00, tax
			// 26.00 and amount 200.00 at precision 2.
			if (isTax) {
				price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);
				amountAndTax = qty.multiply(priceAndTax);
				amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
				taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
				taxAmount = taxAmount.setScale(precision, RoundingMode.HALF_UP);
				amount = amountAndTax.subtract(taxAmount);
				amount = amount.setScale(precision, RoundingMode.HALF_UP);
				model.beginInit();
				model.setValue("price", price, rowIndex);
				model.endInit();
			} else {
				priceAndTax = price.multiply(ONE.add(taxRate));
				amount = qty.multiply(price);
				amount = amount.setScale(precision, RoundingMode.HALF_UP);
				taxAmount = amount.multiply(taxRate);
				taxAmount = taxAmount.setScale(precision, RoundingMode.HALF_UP);
				amountAndTax = amount.add(taxAmount);
				amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
				model.beginInit();
				model.setValue("priceandtax", priceAndTax, rowIndex);
				model.endInit();
			}
		}

		// Each result is written only if billentry defines that field, so entities lacking some of
		// these fields still get the rest.
		if (MetaDataHelper.isExistField(dataEntityType, "billentry", "discountamount")) {
			model.setValue("discountamount", discountAmount, rowIndex);
		}
		if (MetaDataHelper.isExistField(dataEntityType, "billentry", "amountandtax")) {
			model.setValue("amountandtax", amountAndTax, rowIndex);
		}
		if (MetaDataHelper.isExistField(dataEntityType, "billentry", "taxamount")) {
			model.setValue("taxamount", taxAmount, rowIndex);
		}
		if (MetaDataHelper.isExistField(dataEntityType, "billentry", "amount")) {
			model.setValue("amount", amount, rowIndex);
		}

		// Local-currency amounts are computed only when the header has both exchangerate and
		// currency; their precision comes from the document currency and defaults to 10.
		if (MetaDataHelper.isExistField(dataEntityType, "exchangerate")
				&& MetaDataHelper.isExistField(dataEntityType, "currency")) {
			DynamicObject currencyObj = (DynamicObject) model.getValue("currency");
			int currencyPrecision = 10;
			if (currencyObj != null) {
				currencyPrecision = currencyObj.getInt("amtprecision");
			}

			BigDecimal exChangeRate = (BigDecimal) model.getValue("exchangerate");
			// Tax is converted and rounded first, and the remaining local figure is then derived
			// from it, so local tax and its partner figure always sum exactly to the local total.
			// For example, rate 0.5 at precision 2 turns 226.00 and 26.00 into curamountandtax
			// 113.00, curtaxamount 13.00 and curamount 100.00.
			BigDecimal curTaxAmount = taxAmount.multiply(exChangeRate);
			curTaxAmount = curTaxAmount.setScale(currencyPrecision, RoundingMode.HALF_UP);
			BigDecimal curAmountAndTax = ZERO;
			BigDecimal curAmount = ZERO;
			// The conversion follows the same direction as the row: the inclusive total is
			// converted in tax-inclusive mode, and the net amount otherwise.
			if (isTax) {
				curAmountAndTax = amountAndTax.multiply(exChangeRate);
				curAmountAndTax = curAmountAndTax.setScale(currencyPrecision, RoundingMode.HALF_UP);
				curAmount = curAmountAndTax.subtract(curTaxAmount);
			} else {
				curAmount = amount.multiply(exChangeRate);
				curAmount = curAmount.setScale(currencyPrecision, RoundingMode.HALF_UP);
				curAmountAndTax = curAmount.add(curTaxAmount);
			}
			if (MetaDataHelper.isExistField(dataEntityType, "billentry", "curamountandtax")) {
				model.setValue("curamountandtax", curAmountAndTax, rowIndex);
			}
			if (MetaDataHelper.isExistField(dataEntityType, "billentry", "curtaxamount")) {
				model.setValue("curtaxamount", curTaxAmount, rowIndex);
			}
			if (MetaDataHelper.isExistField(dataEntityType, "billentry", "curamount")) {
				model.setValue("curamount", curAmount, rowIndex);
			}
		}

	}

	/**
	 * 设置单据体总金额合计等
	 * 
	 * @param model
	 * @param fieldName
	 * @param headFieldName
	 */
	public static void setTotalAmount(final IDataModel model, final String fieldName, final String headFieldName) {
		// Sums fieldName over every row of billentry and writes the total to the header field;
		// with no rows, the header gets zero. No rounding is applied, so the total keeps the
		// largest scale found among the rows.
		BigDecimal totalAmount = ZERO;
		int entryRowCount = model.getEntryRowCount("billentry");
		for (int i = 0; i < entryRowCount; i++) {
			BigDecimal amount = (BigDecimal) model.getValue(fieldName, i);
			totalAmount = totalAmount.add(amount);
		}
		model.setValue(headFieldName, totalAmount);
	}

	/**
	 * priceandtax = price *（1+taxrate） , price = priceandtax / （1+taxrate） ,
	 * amountandtax = priceandtax * qty , amount = amountandtax - taxamount ,
	 * taxamount = （ amountandtax /（1+taxrate ） ） * taxrate
	 * 
	 * @param priceQty
	 * @param isTax
	 * @param price
	 * @param priceAndTax
	 * @param taxRate,
	 *            百分比税率，方法内除以100
	 * @param discountType
	 * @param discountRate，
	 *            折扣率为百分比，方法内除以100
	 * @param exChangeRate
	 * @return
	 */
	public static Map<String, Object> getAmount(final BigDecimal priceQty, final boolean isTax, BigDecimal price,
			BigDecimal priceAndTax, BigDecimal taxRate, final String discountType, BigDecimal discountRate,
			final BigDecimal exChangeRate) {

		// All nine keys are returned on every path. price and priceandtax come back as passed in
		// unless one is derived from the other, and every amount stays zero when the quantity is
		// null or zero.
		Map<String, Object> map = new HashMap<>();

		BigDecimal amount = ZERO;
		BigDecimal taxAmount = ZERO;
		BigDecimal discountAmount = ZERO;
		BigDecimal amountAndTax = ZERO;
		BigDecimal curAmount = ZERO;
		BigDecimal curTaxAmount = ZERO;
		BigDecimal curAmountAndTax = ZERO;

		BigDecimal hundred = new BigDecimal(100);

		if (taxRate != null) {
			taxRate = taxRate.divide(hundred);
		}

		// This overload rounds nothing apart from the 10-place divisions, so results carry the
		// full scale of their products; the overload that takes precisions rounds each step
		// instead.
		if (priceQty != null && priceQty.compareTo(ZERO) != 0) {
			// A discount counts as absent if its type or rate is missing, if the type equals the
			// NULL enum value, or if the rate is zero.
			if (discountType == null || discountRate == null || discountType.equals(DiscountTypeEnum.NULL.getValue())
					|| discountRate.compareTo(ZERO) == 0) {
				// The inclusive price is used only when isTax is set and the price is non-zero;
				// otherwise the net price is used if it is non-zero, and with neither, all amounts
				// stay zero.
				if (isTax && priceAndTax != null && priceAndTax.compareTo(ZERO) != 0) {
					price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);
					amountAndTax = priceQty.multiply(priceAndTax);
					taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
					amount = amountAndTax.subtract(taxAmount);
				} else if (price != null && price.compareTo(ZERO) != 0) {
					priceAndTax = price.multiply(ONE.add(taxRate));
					amount = priceQty.multiply(price);
					taxAmount = amount.multiply(taxRate);
					amountAndTax = amount.add(taxAmount);
				}
			} else {
				// 含税单价并且不为0
				// 如果含税单价存在，则从含税单价计算去算其他字段
				if (isTax && priceAndTax != null && priceAndTax.compareTo(ZERO) != 0) {
					// Uses the same formulas as setAmount's tax-inclusive discount path, but
					// unrounded. For example, qty 2, priceandtax 113 and DISRATE 10 at 13% give
					// discount 22.6, amountandtax 203.4, tax 23.4 and amount 180.
					price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);

					if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
						discountRate = discountRate.divide(hundred);
						discountAmount = priceQty.multiply(priceAndTax).multiply(discountRate);
						amountAndTax = priceQty.multiply(priceAndTax).subtract(discountAmount);
					} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
						discountAmount = priceQty.multiply(discountRate);
						amountAndTax = priceQty.multiply(priceAndTax.subtract(discountRate));
					}
					taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
					amount = amountAndTax.subtract(taxAmount);
				} else if (price != null && price.compareTo(ZERO) != 0) {
					priceAndTax = price.multiply(ONE.add(taxRate));
					if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
						discountRate = discountRate.divide(hundred);
						discountAmount = priceQty.multiply(priceAndTax).multiply(discountRate);
						amount = priceQty.multiply(price).multiply(ONE.subtract(discountRate));
					} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
						// Unlike setAmount's net-price path, the per-unit discount here is not
						// grossed up by the tax rate.
						discountAmount = priceQty.multiply(discountRate);
						amount = priceQty.multiply(price.subtract(discountRate));
					}
					taxAmount = amount.multiply(taxRate);
					amountAndTax = amount.add(taxAmount);
				}
			}

			// Local amounts are converted only for a non-null, non-zero rate, with each figure
			// multiplied independently and left unrounded; otherwise they stay zero.
			if (exChangeRate != null && exChangeRate.compareTo(ZERO) != 0) {
				curAmount = amount.multiply(exChangeRate);
				curTaxAmount = taxAmount.multiply(exChangeRate);
				curAmountAndTax = amountAndTax.multiply(exChangeRate);
			}
		}
		map.put("price", price);
		map.put("priceandtax", priceAndTax);
		map.put("amount", amount);
		map.put("discountamount", discountAmount);
		map.put("taxamount", taxAmount);
		map.put("amountandtax", amountAndTax);
		map.put("curamount", curAmount);
		map.put("curtaxamount", curTaxAmount);
		map.put("curamountandtax", curAmountAndTax);

		return map;
	}

	/**
	 * priceandtax = price *（1+taxrate） , price = priceandtax / （1+taxrate） ,
	 * amountandtax = priceandtax * qty , amount = amountandtax - taxamount ,
	 * taxamount = （ amountandtax /（1+taxrate ） ） * taxrate
	 * 
	 * @param qty
	 * @param isTax
	 * @param price
	 * @param priceAndTax
	 * @param taxRate,
	 *            百分比税率，方法内除以100
	 * @param discountType
	 * @param discountRate，
	 *            折扣率为百分比，方法内除以100
	 * @param exChangeRate
	 * @param settlePrecision
	 * @param currencyPrecision
	 * @return
	 */
	public static Map<String, Object> getAmount(final BigDecimal qty, final boolean isTax, BigDecimal price,
			BigDecimal priceAndTax, BigDecimal taxRate, final String discountType, BigDecimal discountRate,
			final BigDecimal exChangeRate, final Integer settlePrecision, final Integer currencyPrecision) {

		// Follows the same branches as the overload above, but rounds each settlement figure
		// half-up to settlePrecision and each local figure to currencyPrecision, step by step as
		// setAmount does; price itself keeps 10 decimals.
		Map<String, Object> map = new HashMap<>();

		BigDecimal amount = ZERO;
		BigDecimal taxAmount = ZERO;
		BigDecimal discountAmount = ZERO;
		BigDecimal amountAndTax = ZERO;
		BigDecimal curAmount = ZERO;
		BigDecimal curTaxAmount = ZERO;
		BigDecimal curAmountAndTax = ZERO;

		BigDecimal hundred = new BigDecimal(100);

		if (taxRate != null) {
			taxRate = taxRate.divide(hundred);
		}

		// 数量不为0，则存在计算金额
		if (qty != null && qty.compareTo(ZERO) != 0) {
			if (discountType == null || discountRate == null || discountType.equals(DiscountTypeEnum.NULL.getValue())
					|| discountRate.compareTo(ZERO) == 0) {

				// 含税单价并且不为0；
				// 如果含税单价存在，则从含税单价计算去算其他字段
				if (isTax && priceAndTax != null && priceAndTax.compareTo(ZERO) != 0) {
					price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);
					amountAndTax = qty.multiply(priceAndTax);
					// Rounding the total before tax is backed out keeps amount plus tax equal to
					// the stored amountandtax, for example 200.00 plus 26.00 against 226.00 at
					// precision 2.
					amountAndTax = amountAndTax.setScale(settlePrecision, RoundingMode.HALF_UP);
					taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
					taxAmount = taxAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
					amount = amountAndTax.subtract(taxAmount);
					amount = amount.setScale(settlePrecision, RoundingMode.HALF_UP);
				}
				// 不含税单价并且不为0；
				// 则从不含税单价计算去算其他字段
				else if (price != null && price.compareTo(ZERO) != 0) {
					priceAndTax = price.multiply(ONE.add(taxRate));
					amount = qty.multiply(price);
					amount = amount.setScale(settlePrecision, RoundingMode.HALF_UP);
					taxAmount = amount.multiply(taxRate);
					taxAmount = taxAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
					amountAndTax = amount.add(taxAmount);
					amountAndTax = amountAndTax.setScale(settlePrecision, RoundingMode.HALF_UP);
				}
			}
			// 存在折扣类型
			else {
				if (isTax && priceAndTax != null && priceAndTax.compareTo(ZERO) != 0) {
					price = priceAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP);
					if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
						discountRate = discountRate.divide(hundred);
						discountAmount = qty.multiply(priceAndTax).multiply(discountRate);
						discountAmount = discountAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
						amountAndTax = qty.multiply(priceAndTax).subtract(discountAmount);
						amountAndTax = amountAndTax.setScale(settlePrecision, RoundingMode.HALF_UP);
					} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
						discountAmount = qty.multiply(discountRate);
						discountAmount = discountAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
						amountAndTax = qty.multiply(priceAndTax.subtract(discountRate));
						amountAndTax = amountAndTax.setScale(settlePrecision, RoundingMode.HALF_UP);
					}
					taxAmount = amountAndTax.divide(ONE.add(taxRate), 10, RoundingMode.HALF_UP).multiply(taxRate);
					taxAmount = taxAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
					amount = amountAndTax.subtract(taxAmount);
					amount = amount.setScale(settlePrecision, RoundingMode.HALF_UP);
				} else if (price != null && price.compareTo(ZERO) != 0) {
					priceAndTax = price.multiply(ONE.add(taxRate));
					if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
						discountRate = discountRate.divide(hundred);
						discountAmount = qty.multiply(priceAndTax).multiply(discountRate);
						discountAmount = discountAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
						amount = qty.multiply(price).multiply(ONE.subtract(discountRate));
						amount = amount.setScale(settlePrecision, RoundingMode.HALF_UP);
					} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)) {
						// As in the overload above, the per-unit discount on the net-price path is
						// not multiplied by one plus the tax rate.
						discountAmount = qty.multiply(discountRate);
						discountAmount = discountAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
						amount = qty.multiply(price.subtract(discountRate));
						amount = amount.setScale(settlePrecision, RoundingMode.HALF_UP);
					}
					taxAmount = amount.multiply(taxRate);
					taxAmount = taxAmount.setScale(settlePrecision, RoundingMode.HALF_UP);
					amountAndTax = amount.add(taxAmount);
					amountAndTax = amountAndTax.setScale(settlePrecision, RoundingMode.HALF_UP);
				}
			}

			// Local conversion mirrors setAmount: tax is converted and rounded first, then either
			// the inclusive total or the net amount is converted depending on isTax, and the other
			// figure is derived so that the local figures sum exactly.
			if (exChangeRate != null && exChangeRate.compareTo(ZERO) != 0) {
				curTaxAmount = taxAmount.multiply(exChangeRate);
				curTaxAmount = curTaxAmount.setScale(currencyPrecision, RoundingMode.HALF_UP);
				if (isTax) {
					curAmountAndTax = amountAndTax.multiply(exChangeRate);
					curAmountAndTax = curAmountAndTax.setScale(currencyPrecision, RoundingMode.HALF_UP);
					curAmount = curAmountAndTax.subtract(curTaxAmount);
				} else {
					curAmount = amount.multiply(exChangeRate);
					curAmount = curAmount.setScale(currencyPrecision, RoundingMode.HALF_UP);
					curAmountAndTax = curAmount.add(curTaxAmount);
				}
			}
		}
		// Every key is always present, so callers can copy the map into the same-named fields.
		map.put("price", price);
		map.put("priceandtax", priceAndTax);
		map.put("amount", amount);
		map.put("discountamount", discountAmount);
		map.put("taxamount", taxAmount);
		map.put("amountandtax", amountAndTax);
		map.put("curamount", curAmount);
		map.put("curtaxamount", curTaxAmount);
		map.put("curamountandtax", curAmountAndTax);

		return map;
	}

}
