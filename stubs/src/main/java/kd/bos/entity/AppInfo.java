// Stand-in for the platform: a business application (from apps.json).
package kd.bos.entity;

public class AppInfo {
	private final String id;
	private final String number;
	private final String orgFunc;

	public AppInfo(String id, String number, String orgFunc) {
		this.id = id;
		this.number = number;
		this.orgFunc = orgFunc;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	/** Org function of the app (its org view type), e.g. "02" purchase, "03" sales. */
	public String getOrgFunc() {
		return orgFunc;
	}
}
