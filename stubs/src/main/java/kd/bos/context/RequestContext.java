// Stand-in for the platform: request context (current user), set by the caller; child threads inherit it.
package kd.bos.context;

public class RequestContext {
	private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
		@Override
		protected RequestContext initialValue() {
			return new RequestContext();
		}
	};
	private String userId = "0";

	public static RequestContext get() {
		return CURRENT.get();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
