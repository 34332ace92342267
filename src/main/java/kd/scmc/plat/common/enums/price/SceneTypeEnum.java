package kd.scmc.plat.common.enums.price;

/**
 * Scene of a scheme node in the quote log tree.
 */
public enum SceneTypeEnum {

	TYPE_MISSSCHEMES("missschemes"), TYPE_MISSPRICE("missprice"), TYPE_SHOOTPRICE("shootprice"), TYPE_MULTIPRICE("multiprice");

	private final String value;

	SceneTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
