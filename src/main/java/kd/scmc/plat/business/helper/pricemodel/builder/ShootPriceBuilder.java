/*
 * Logs a scheme run that matched exactly one price. The full detail is written with a true
 * precondition, a multi-value check shown as true, and the termination text field<>null,true.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

import kd.bos.dataentity.resource.ResManager;
import kd.scmc.plat.business.helper.pricemodel.helper.MarkDownHelper;

/**
 * 精准取价构建器
 */

public class ShootPriceBuilder extends QuoteLogBuilder {

	@Override
	protected boolean getCancel() {
		return false;
	}

	@Override
	boolean getPreConditonResult() {
		return true;
	}

	public ShootPriceBuilder(String sceneType) {
		super(sceneType);
	}

	@Override
	String multiValueResult() {
		StringBuilder result = new StringBuilder();
		String msg = ResManager.loadKDString("取价多值判断结果：", "QuoteLogBuilder_2", "scmc-plat-business");
		result.append(msg).append(true);
		return MarkDownHelper.putTwoSpace(MarkDownHelper.thicker(result)).toString();
	}


	@Override
	String getTerminationResult(String terminationSignName) {
		// For a display name Status this returns Status<>null,true. This is the counterpart of the
		// =null,false text from the missing-price and multi-price builders.
		return new StringBuffer(terminationSignName).append("<>null").append(",").append(true).toString();
	}
}
