import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text pane: the text is wrapped into lines for a box and shown a page at a time. A "%b" mark
 * in the text turns bold on or off; bold text is drawn twice, one pixel apart.
 */
public final class GameFrame {

	public int lineCount = 0;
	public int pageLines = 0;

	private StringBuffer text = new StringBuffer();
	private Vector lines = new Vector();
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int lineHeight;
	private int firstLine;
	// Whether bold is on at the end of the last line added.
	private boolean bold;

	public void append(String s) {
		text.append(s);
	}

	public void clear() {
		text.setLength(0);
		lines.removeAllElements();
		lineCount = 0;
		firstLine = 0;
	}

	/**
	 * Breaks the text into lines for the box from (left, top) to (right, bottom), with lineGap
	 * extra pixels between lines. Each '\n' starts a new line; with wrap set, lines too wide for
	 * the box are also broken between words. The pane scrolls back to the first line.
	 */
	public void layout(int left, int top, int right, int bottom, int lineGap, boolean wrap) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		lineHeight = GraphicsUtil.getFontHeight(null) + lineGap;
		// For example, a box 100 pixels tall with a 10 pixel font and a gap of 2 holds 100 / 12 =
		// 8 lines.
		pageLines = (bottom - top) / lineHeight;
		lines.removeAllElements();
		firstLine = 0;
		bold = false;
		String s = text.toString();
		int start = 0;
		while (true) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			String paragraph = s.substring(start, end);
			if (wrap) {
				wrapParagraph(paragraph, right - left);
			} else {
				addLine(paragraph);
			}
			// Stopping only here means an empty text, or one ending in '\n', still adds a last
			// empty line.
			if (end == s.length()) {
				break;
			}
			start = end + 1;
		}
		lineCount = lines.size();
	}

	/**
	 * Words are split at single spaces. A word wider than the box gets a line of its own and is
	 * not cut.
	 */
	private void wrapParagraph(String paragraph, int width) {
		StringBuffer line = new StringBuffer();
		int pos = 0;
		while (true) {
			int space = paragraph.indexOf(' ', pos);
			if (space < 0) {
				space = paragraph.length();
			}
			String word = paragraph.substring(pos, space);
			if (line.length() > 0) {
				// The width is measured without the %b marks, since they are not drawn.
				if (textWidth(line.toString() + " " + word) > width) {
					addLine(line.toString());
					line.setLength(0);
				} else {
					line.append(' ');
				}
			}
			line.append(word);
			if (space == paragraph.length()) {
				break;
			}
			pos = space + 1;
		}
		// The last line is always added, so an empty paragraph still takes one line.
		addLine(line.toString());
	}

	// Each stored line carries its own marks: it reopens bold left on by the line before and
	// closes bold still on at its end.
	private void addLine(String line) {
		StringBuffer sb = new StringBuffer();
		if (bold) {
			sb.append("%b");
		}
		sb.append(line);
		int mark = line.indexOf("%b");
		while (mark >= 0) {
			bold = !bold;
			mark = line.indexOf("%b", mark + 2);
		}
		if (bold) {
			sb.append("%b");
		}
		lines.addElement(sb.toString());
	}

	private static int textWidth(String line) {
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		int mark;
		while ((mark = line.indexOf("%b", pos)) >= 0) {
			sb.append(line.substring(pos, mark));
			pos = mark + 2;
		}
		sb.append(line.substring(pos));
		return GraphicsUtil.getStringWidth(null, sb.toString());
	}

	/**
	 * Draws the visible lines in the current colour. With clip set, drawing is kept inside the
	 * box and the previous clip is restored afterwards.
	 */
	public void paint(Graphics g, boolean clip) {
		// The clip is saved before clipRect, which can only narrow it. It is restored even when
		// clip is off.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		if (clip) {
			g.clipRect(left, top, right - left, bottom - top);
		}
		for (int i = 0; i < pageLines && firstLine + i < lineCount; i++) {
			drawLine(g, (String) lines.elementAt(firstLine + i), top + i * lineHeight);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private void drawLine(Graphics g, String line, int y) {
		int x = left;
		boolean boldOn = false;
		int pos = 0;
		// The test is <= so the text after the last mark is drawn too. Each mark flips bold, and
		// the step past the end stops the loop.
		while (pos <= line.length()) {
			int mark = line.indexOf("%b", pos);
			if (mark < 0) {
				mark = line.length();
			}
			String part = line.substring(pos, mark);
			GraphicsUtil.drawAlignedString(g, part, x, y, 0);
			if (boldOn) {
				GraphicsUtil.drawAlignedString(g, part, x + 1, y, 0);
			}
			x += GraphicsUtil.getStringWidth(null, part);
			boldOn = !boldOn;
			pos = mark + 2;
		}
	}

	// Moves the visible lines by delta, keeping the last page full.
	public void scroll(int delta) {
		firstLine += delta;
		// With fewer lines than a page this cap goes negative. The check below then brings it to
		// 0, so these two must stay in this order.
		if (firstLine > lineCount - pageLines) {
			firstLine = lineCount - pageLines;
		}
		if (firstLine < 0) {
			firstLine = 0;
		}
	}
}
