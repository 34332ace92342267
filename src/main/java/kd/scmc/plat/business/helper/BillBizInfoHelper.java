/*
 * Returns fixed header field names for a bill's organization, department, operator group and
 * operator; formId is ignored.
 */
package kd.scmc.plat.business.helper;

@Deprecated
public class BillBizInfoHelper {

	public static String getBillBizOrg(final String formId) {
		return "org";
	}

	public static String getBillBizDept(final String formId) {
		return "dept";
	}

	public static String getBillOperatorGroup(final String formId) {
		return "operatorgroup";
	}

	public static String getBillOperator(final String formId) {
		return "operator";
	}

}
