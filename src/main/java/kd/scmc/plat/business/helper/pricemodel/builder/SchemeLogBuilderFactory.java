/*
 * Maps a scene type value to the log builder for that outcome: no scheme, no price, exact price,
 * or multiple prices.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

import kd.scmc.plat.common.enums.price.SceneTypeEnum;

/**
 * 取价方案日志构建器工厂
 */

public class SchemeLogBuilderFactory {

	public static QuoteLogBuilder getBuilder(String sceneType) {
		QuoteLogBuilder builder = null;
		// The enum value is the receiver of equals, so a null sceneType just fails every branch.
		if (SceneTypeEnum.TYPE_MISSSCHEMES.getValue().equals(sceneType)) {
			builder = new MissSchemeBuilder(sceneType);
		} else if (SceneTypeEnum.TYPE_MISSPRICE.getValue().equals(sceneType)) {
			builder = new MissPriceBuilder(sceneType);
		} else if (SceneTypeEnum.TYPE_SHOOTPRICE.getValue().equals(sceneType)) {
			builder = new ShootPriceBuilder(sceneType);
		} else if (SceneTypeEnum.TYPE_MULTIPRICE.getValue().equals(sceneType)) {
			builder = new MultiPriceBuilder(sceneType);
		}
		// Null is returned for an unrecognised or null scene type, and calling build on that null
		// would throw.
		return builder;
	}
}
