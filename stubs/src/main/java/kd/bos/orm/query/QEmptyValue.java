// Stand-in for the platform: the "empty" value of a filter (matches null, blank text, 0 and empty references).
package kd.bos.orm.query;

public class QEmptyValue {
	@Override
	public String toString() {
		return "''";
	}
}
