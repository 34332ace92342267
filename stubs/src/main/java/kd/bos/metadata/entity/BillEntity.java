// Stand-in for the platform: the design metadata of a bill entity (with its bill-type parameter form).
package kd.bos.metadata.entity;

public class BillEntity extends MainEntity {
	private final String billTypePara;

	public BillEntity(String billTypePara) {
		this.billTypePara = billTypePara;
	}

	/** Form id of the bill-type parameter form, null when the bill has none. */
	public String getBillTypePara() {
		return billTypePara;
	}
}
