import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

	/**
	 * Loads "/" + name from the jar root. A missing or broken image is printed and gives null.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			System.out.println("loadImage " + name + ": " + e);
			return null;
		}
	}

	/**
	 * Draws the w x h region of img that starts at (sx, sy) to (x, y), by clipping, then sets the
	 * clip back to (0, 0, cw, ch), the whole screen for every caller.
	 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int cw, int ch) {
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, cw, ch);
	}

	/**
	 * Draws text from (x, y) in lines of charsPerLine characters, lineHeight + 3 apart, each line
	 * centred in the width w.
	 */
	public static void drawText(Graphics g, String text, int charsPerLine, int x, int y, int w, int charWidth, int lineHeight) {
		for (int i = 0; i * charsPerLine < text.length(); i++) {
			int n = Math.min(charsPerLine, text.length() - i * charsPerLine);
			g.drawSubstring(text, i * charsPerLine, n, x + (w - charsPerLine * charWidth) / 2, y + i * (lineHeight + 3), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The text screens' page: black, the text wrapped from the top in the board's text colour, and
	 * the soft key labels.
	 */
	public static void drawPage(Graphics g, Font font, String text, String left, String right) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setFont(font);
		g.setColor(238, 226, 139);
		drawText(g, text, (GameCanvas.screenWidth - 16) / GameCanvas.charWidth, 0, 16, GameCanvas.screenWidth, GameCanvas.charWidth, GameCanvas.lineHeight);
		drawSoftKeys(g, left, right);
	}

	/**
	 * The soft key labels at the bottom corners; null draws none.
	 */
	public static void drawSoftKeys(Graphics g, String left, String right) {
		if (left != null)
			g.drawString(left, 4, GameCanvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null)
			g.drawString(right, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * A menu of items centred on a black screen, the chosen one on a brown bar.
	 */
	public static void drawMenu(Graphics g, Font font, String[] items, int index) {
		drawPage(g, font, "", null, null);
		int pitch = GameCanvas.lineHeight + 10;
		int top = (GameCanvas.screenHeight - items.length * pitch) / 2;
		for (int i = 0; i < items.length; i++) {
			if (i == index) {
				g.setColor(65, 32, 8);
				g.fillRect(16, top + i * pitch - 3, GameCanvas.screenWidth - 32, GameCanvas.lineHeight + 6);
			}
			g.setColor(i == index ? 0xffe21f : 0xeee28b);
			g.drawString(items[i], GameCanvas.screenWidth / 2, top + i * pitch, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
