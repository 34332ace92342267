// Stand-in for the platform: result of an upgrade step.
package kd.bos.service.upgrade;

public class UpgradeResult {
	private boolean success;
	private String errorInfo;
	private String log;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
