// Stand-in for the platform: a validation rule given by a condition, stored as JSON {"enabled": true, "description": "..."}.
package kd.bos.metadata.entity.validation;

public class ConditionValidation {
	private boolean enabled;
	private String description;

	public boolean getEnabled() {
		return enabled;
	}

	public String getDescription() {
		return description;
	}
}
