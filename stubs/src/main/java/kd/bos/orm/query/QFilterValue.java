// Stand-in for the platform: a filter value given as expression text (printed as it is).
package kd.bos.orm.query;

public class QFilterValue {
	private final String expression;

	public QFilterValue(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		return expression;
	}
}
