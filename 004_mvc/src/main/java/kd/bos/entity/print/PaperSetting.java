package kd.bos.entity.print;

/**
 * The paper a report is printed on: its size in millimetres (A4 by default) and orientation.
 */
public class PaperSetting {

	private float width = 210;
	private float height = 297;
	private boolean landscape;

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
}
