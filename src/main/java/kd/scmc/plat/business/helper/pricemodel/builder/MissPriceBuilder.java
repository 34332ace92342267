/*
 * Logs a scheme run that found no price. The full scheme detail is written, the precondition is
 * reported as true, and the multi-value line is left empty.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

/**
 * 取不到价格构建器
 */

public class MissPriceBuilder extends QuoteLogBuilder {

	@Override
	protected boolean getCancel() {
		return false;
	}

	@Override
	boolean getPreConditonResult() {
		return true;
	}

	@Override
	String getTerminationResult(String terminationSignName) {
		// For a display name Status this returns Status=null,false.
		return new StringBuffer(terminationSignName).append("=null").append(",").append(false).toString();
	}

	@Override
	String multiValueResult() {
		StringBuilder result = new StringBuilder();
		return result.toString();
	}

	public MissPriceBuilder(String sceneType) {
		super(sceneType);
	}


}
