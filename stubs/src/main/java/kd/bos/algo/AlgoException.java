// Stand-in for the platform: error raised by the DataSet engine.
package kd.bos.algo;

public class AlgoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AlgoException(String message) {
		super(message);
	}
}
