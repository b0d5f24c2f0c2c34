package kd.bos.license.api;

/**
 * The licence service's interface.
 */
public interface ILicenseService {

	int getModeType();
}
