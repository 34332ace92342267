// Stand-in for the platform: business exception with a message for the user.
package kd.bos.exception;

public class KDBizException extends KDException {
	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
