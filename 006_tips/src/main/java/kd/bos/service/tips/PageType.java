package kd.bos.service.tips;

/**
 * The kind of page tips are shown on, with the form type the resource centre gives tips.
 */
public enum PageType {

	Form(1), List(2), MobileForm(3), MobileList(4);

	private final int value;

	PageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
