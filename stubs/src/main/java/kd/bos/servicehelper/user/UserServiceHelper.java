// Stand-in for the platform: user service.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {
	public static long getCurrentUserId() {
		return Long.parseLong(RequestContext.get().getUserId());
	}
}
