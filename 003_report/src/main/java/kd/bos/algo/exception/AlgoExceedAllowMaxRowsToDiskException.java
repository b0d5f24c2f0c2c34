package kd.bos.algo.exception;

import kd.bos.algo.AlgoException;

/**
 * Too many rows to write to disk.
 */
public class AlgoExceedAllowMaxRowsToDiskException extends AlgoException {

	private static final long serialVersionUID = 1L;

	public AlgoExceedAllowMaxRowsToDiskException(String message) {
		super(message);
	}
}
