// Stand-in for the platform: a rule condition wrapping a filter condition, stored as JSON {"filterCondition": {FilterCondition}}.
package kd.bos.entity.botp;

import kd.bos.entity.filter.FilterCondition;

public class CRCondition {
	private FilterCondition filterCondition;

	public FilterCondition getFilterCondition() {
		return filterCondition;
	}
}
