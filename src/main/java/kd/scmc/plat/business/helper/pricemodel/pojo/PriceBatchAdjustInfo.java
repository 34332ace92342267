/*
 * Holds one batch price adjustment: the target field, a change mode, and a value that may be a
 * price, a date or a base-data object, all set through plain accessors.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PriceBatchAdjustInfo {

	private String field;

	private String changeMode;

	private BigDecimal priceValue;

	private Date dateValue;

	private DynamicObject baseDataValue;

	public String getField() {
		return field;
	}

	public String getChangeMode() {
		return changeMode;
	}

	public BigDecimal getPriceValue() {
		return priceValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public DynamicObject getBaseDataValue() {
		return baseDataValue;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setChangeMode(String changeMode) {
		this.changeMode = changeMode;
	}

	public void setPriceValue(BigDecimal priceValue) {
		this.priceValue = priceValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public void setBaseDataValue(DynamicObject baseDataValue) {
		this.baseDataValue = baseDataValue;
	}

	/**
	 * Reports "no value" only when all three value holders are unset, and a zero price counts as
	 * unset. For example, a price of 0.00 with no date or base data returns true, while any
	 * nonzero price returns false.
	 */
	public boolean isValueNull() {

		return (this.priceValue == null || this.priceValue.compareTo(BigDecimal.ZERO) == 0)
				&& this.dateValue == null
				&& this.baseDataValue == null;
	}

}
