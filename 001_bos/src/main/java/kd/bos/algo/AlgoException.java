/*
 * Unchecked exception that the algo classes throw for a missing field or cache entry.
 */
package kd.bos.algo;

public class AlgoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AlgoException(String message) {
		super(message);
	}
}
