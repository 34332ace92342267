// Stand-in for the platform: field names of the business type (bd_biztype).
package kd.bd.sbd.consts;

public class BizTypeConst {
	public static String getAllSelector() {
		return "id,number,name,bizcategory,status,enable,billentity.billform";
	}
}
