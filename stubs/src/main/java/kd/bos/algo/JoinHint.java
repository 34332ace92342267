// Stand-in for the platform: join options (null key values match as zero).
package kd.bos.algo;

public class JoinHint {
	boolean nullAsZero;

	public void setNullAsZero(boolean nullAsZero) {
		this.nullAsZero = nullAsZero;
	}
}
