/*
 * Logs a scheme run whose matching found more than one price. The full detail is written with a
 * true precondition, a false multi-value check and the termination text field=null,false.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

import kd.bos.dataentity.resource.ResManager;
import kd.scmc.plat.business.helper.pricemodel.helper.MarkDownHelper;

/**
 * 取价多值构建器
 */

public class MultiPriceBuilder extends QuoteLogBuilder {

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
		return new StringBuffer(terminationSignName).append("=null").append(",").append(false).toString();
	}

	public MultiPriceBuilder(String sceneType) {
		super(sceneType);
	}

	@Override
	String multiValueResult() {
		StringBuilder result = new StringBuilder();
		String msg = ResManager.loadKDString("取价多值判断结果：", "QuoteLogBuilder_2", "scmc-plat-business");
		result.append(msg).append(false);
		// The label is followed by false, then bolded and indented two spaces. This is the same
		// shape as the exact-price builder, but with the opposite value.
		return MarkDownHelper.putTwoSpace(MarkDownHelper.thicker(result)).toString();
	}

}
