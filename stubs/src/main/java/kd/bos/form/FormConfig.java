// Stand-in for the platform: form configuration (app of the form).
package kd.bos.form;

public class FormConfig {
	private final String appId;

	public FormConfig(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
