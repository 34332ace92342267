// Stand-in for the platform: request context (current user and org), set by the caller; child threads inherit it.
package kd.bos.context;

public class RequestContext {
	private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
		@Override
		protected RequestContext initialValue() {
			return new RequestContext();
		}
	};
	private String userId = "0";
	private long orgId;

	public static RequestContext get() {
		return CURRENT.get();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}
