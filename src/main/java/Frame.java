import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cell of a sheet: the region of 'width' x 'height' at (offsetX|offsetY) within an image.
 */
public final class Frame {
	/** The sheet this cell is cut from. */
	private Image image;

	/** Where the cell starts within the sheet. */
	private int offsetX, offsetY;

	/** The dimensions of the cell. */
	public int width, height;

	public Frame(Image image, int offsetX, int offsetY, int width, int height) {
		this.image = image;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	/**
	* Draws the cell with its top left corner at (x|y).
	*/
	public final void draw(Graphics g, int x, int y) {
		drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	* Draws the cell at (x|y), placed by the given anchor as Graphics.drawImage places an image.
	*/
	public final void drawWithAnchor(Graphics g, int x, int y, int anchor) {
		g.drawRegion(image, offsetX, offsetY, width, height, 0, x, y, anchor);
	}
}
