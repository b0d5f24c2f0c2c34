package kd.bos.license.api;

/**
 * Stand-in for the licence service: answers the product mode (0, or 1 for the galaxy product) from
 * the setting "license.modetype".
 */
public class LicenseService implements ILicenseService {

	@Override
	public int getModeType() {
		return Integer.getInteger("license.modetype", 0);
	}
}
