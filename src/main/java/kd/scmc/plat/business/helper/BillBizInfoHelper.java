package kd.scmc.plat.business.helper;

@Deprecated
public class BillBizInfoHelper {

	/**
	 * Every form gets the same field keys; formId does not change the result.
	 */
	public static String getBillBizOrg(final String formId) {
		String bizOrg = "org";
		return bizOrg;
	}

	public static String getBillBizDept(final String formId) {
		String bizDept = "dept";
		return bizDept;
	}

	public static String getBillOperatorGroup(final String formId) {
		String operatorGroup = "operatorgroup";
		return operatorGroup;
	}

	public static String getBillOperator(final String formId) {
		String operator = "operator";
		return operator;
	}

}
