/*
 * An AlgoException signalling too many rows to sort; it carries only the message given.
 */
package kd.bos.algo.exception;

import kd.bos.algo.AlgoException;

/**
 * Too many rows to sort.
 */
public class AlgoExceedAllowMaxRows4SortException extends AlgoException {

	private static final long serialVersionUID = 1L;

	public AlgoExceedAllowMaxRows4SortException(String message) {
		super(message);
	}
}
