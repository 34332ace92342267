// Stand-in for the platform: user format settings (date format from the user's bos_user "dateformat", default yyyy-MM-dd).
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InteServiceHelper {
	public static FormatObject getUserFormat(long userId) {
		DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
		String format = user == null ? null : user.getString("dateformat");
		return new FormatObject(new DateFormatObject(format == null || format.isEmpty() ? "yyyy-MM-dd" : format));
	}

	public static class FormatObject {
		private final DateFormatObject dateFormat;

		FormatObject(DateFormatObject dateFormat) {
			this.dateFormat = dateFormat;
		}

		public DateFormatObject getDateFormat() {
			return dateFormat;
		}
	}

	public static class DateFormatObject {
		private final String dateFormat;

		DateFormatObject(String dateFormat) {
			this.dateFormat = dateFormat;
		}

		public String getDateFormat() {
			return dateFormat;
		}
	}
}
