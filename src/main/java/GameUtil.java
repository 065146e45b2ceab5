import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helpers shared by the game's classes: fonts, wrapped text, growing arrays and random numbers.
 */
public final class GameUtil {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/** Height in pixels of the text that drawWrappedText drew last. */
	public static int textHeight;

	private static final Random random = new Random();

	/**
	 * Draws text from (x|y) down, starting a new line at each '\n' and before any character that
	 * would pass the width. Characters are measured one by one, since CJK text has no spaces.
	 */
	public static void drawWrappedText(String text, Font font, int x, int y, int width, Graphics g) {
		g.setFont(font);
		int lineY = y;
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				g.drawSubstring(text, start, i - start, x, lineY, Graphics.TOP | Graphics.LEFT);
				lineY += font.getHeight();
				start = i + 1;
				lineWidth = 0;
			} else {
				int charWidth = font.charWidth(c);
				if (lineWidth + charWidth > width && i > start) {
					g.drawSubstring(text, start, i - start, x, lineY, Graphics.TOP | Graphics.LEFT);
					lineY += font.getHeight();
					start = i;
					lineWidth = 0;
				}
				lineWidth += charWidth;
			}
		}
		if (start < text.length()) {
			g.drawSubstring(text, start, text.length() - start, x, lineY, Graphics.TOP | Graphics.LEFT);
			lineY += font.getHeight();
		}
		textHeight = lineY - y;
	}

	/**
	 * A copy of the array with 'by' more slots at its end.
	 */
	public static int[] expandIntArray(int[] array, int by) {
		int[] result = new int[array.length + by];
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	public static Frame[][] expandFrameArray(Frame[][] array, int by) {
		Frame[][] result = new Frame[array.length + by][];
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	/**
	 * A random number from 'from' up to, not including, 'to'.
	 */
	public static int randomInt(int from, int to) {
		return from + (random.nextInt() >>> 1) % (to - from);
	}
}
