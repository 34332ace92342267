// Stand-in for the platform: server time service.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
	public static Date now() {
		return new Date();
	}
}
