package kd.bos.entity.validate;

/**
 * How grave an error is.
 */
public enum ErrorLevel {
	Warning, Error, FatalError
}
