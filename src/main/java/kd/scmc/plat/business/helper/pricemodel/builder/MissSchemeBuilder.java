/*
 * Logs the case where no scheme applies. getCancel is true, so build stops after the precondition
 * result, which is reported as false.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

/**
 * 无可用取价方案构建器
 */

public class MissSchemeBuilder extends QuoteLogBuilder {

	@Override
	protected boolean getCancel() {
		return true;
	}

	@Override
	boolean getPreConditonResult() {
		return false;
	}

	@Override
	String getTerminationResult(String terminationSignName) {
		// Never read by build, because the cancelled branch skips the termination section.
		return "";
	}

	public MissSchemeBuilder(String sceneType) {
		super(sceneType);
	}

	@Override
	String multiValueResult() {
		StringBuilder result = new StringBuilder();
		return result.toString();
	}

}
