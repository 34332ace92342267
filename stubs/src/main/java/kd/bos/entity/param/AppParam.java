// Stand-in for the platform: key of an app parameter set (app, org view type, org).
package kd.bos.entity.param;

public class AppParam {
	private final String appId;
	private final String viewType;
	private final Long orgId;

	/** The account book id is not used by the stand-in. */
	public AppParam(String appId, String viewType, Long orgId, long actBookId) {
		this.appId = appId;
		this.viewType = viewType;
		this.orgId = orgId;
	}

	public String getAppId() {
		return appId;
	}

	public String getViewType() {
		return viewType;
	}

	public Long getOrgId() {
		return orgId;
	}
}
