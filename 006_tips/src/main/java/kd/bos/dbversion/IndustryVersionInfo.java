/*
 * A product number paired with its version string, built only within its package, as
 * IndustryVersionService does for each result row.
 */
package kd.bos.dbversion;

/**
 * The installed version of a product.
 */
public class IndustryVersionInfo {

	private final String productNumber;
	private final String version;

	IndustryVersionInfo(String productNumber, String version) {
		this.productNumber = productNumber;
		this.version = version;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getVersion() {
		return version;
	}
}
