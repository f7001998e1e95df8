/*
 * Renders a small subset of HTML markup as word-wrapped, scrollable text with inline images and
 * selectable links. setText runs layout, which parses the markup into Line objects holding
 * TextItem runs and tracks font size and colour on a stack of StyleState entries; it then sets an
 * initial link selection. paint draws the lines visible at scrollPos and a scrollbar, reusing
 * firstLine and topOffset from the previous paint, and records in lineCount where drawing stopped.
 * selectNext and selectPrevious move the selection between links and scroll to keep it visible,
 * and followLink hands the selected target to the LinkListener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HtmlView extends Widget {
	/**
	 * width and height are the view size in pixels; contentHeight is the summed height of all
	 * lines, and scrollPos is the pixel offset of the view top within it.
	 */
	public int width, height, contentHeight, scrollPos;
	/**
	 * firstLine is the first line painted and topOffset its top in content pixels, both kept
	 * between paints; lineCount is set by paint to the index after the last line drawn and bounds
	 * the forward link search.
	 */
	public int firstLine, topOffset, lineCount;
	/**
	 * selectedLine and selectedItem index the selected run in lines and in that line's runs;
	 * selectedLine -1 means no selection.
	 */
	public int selectedLine, selectedItem;
	public Vector lines;
	/**
	 * Maps an image source string to the ChatCell holding its icon and frame rectangle.
	 */
	public Hashtable imageCache;
	/**
	 * Closing a heading, font or link tag resets the size to defaultSize before replaying the
	 * style stack.
	 */
	private int fontFace = Font.FACE_PROPORTIONAL, defaultSize = Font.SIZE_SMALL;
	private Font font = Font.getFont(fontFace, Font.STYLE_PLAIN, defaultSize);
	private LinkListener linkListener = null;

	public HtmlView(int x, int y, int w, int h, String text, LinkListener l) throws Exception {
		super(x, y, w, h);
		focusable = false;
		pressed = 0;
		width = w;
		height = h;

		lines = new Vector();
		imageCache = new Hashtable();
		linkListener = l;

		setText(text);
	}

	public final void setText(String text) throws Exception {
		layout(text);
		selectNext();
		selectPrevious();
	}

	public final synchronized void paint(Painter screen) {
		super.paint(screen);
		screen.setColor(0xffffff);
		screen.fillRect(0, 0, width, height + 1);

		// increment firstLine while out of scrollPos
		while (((Line)lines.elementAt(firstLine)).height < scrollPos - topOffset && selectedLine != firstLine) {
			// A line is skipped only while it lies wholly above scrollPos and is not the selected
			// line: with topOffset 0, scrollPos 30 and 12-pixel lines, two lines are skipped
			// (topOffset 24) and the line spanning 24 to 36 becomes firstLine.
			topOffset += ((Line)lines.elementAt(firstLine)).height;
			firstLine++;
		}

		// decrement firstLine while top margin beyond scrollPos
		while ((topOffset - scrollPos > 0 || selectedLine < firstLine) && firstLine > 0) {
			// Steps back while firstLine starts below scrollPos or comes after the selected line,
			// so both the view top and the selection are covered.
			firstLine--;
			topOffset -= ((Line)lines.elementAt(firstLine)).height;
		}

		// cursor y position
		int y = -scrollPos + topOffset;
		// Stays at the full line count unless the loop below breaks at the first line past the
		// bottom edge.
		lineCount = lines.size();
		// cursorFound carries across runs and lines, so a link split over several runs or wrapped
		// lines is highlighted as a whole until a run with a different target appears.
		boolean cursorFound = false;
		String cursorLink = "";

		for (int lc = firstLine; lc < lines.size(); lc++) {

			// abort when we are past the screen area
			if (y >= height) {
				lineCount = lc;
				break;
			}

			// for every line: cursor x position
			int x = 1;
			Line line = (Line)lines.elementAt(lc);
			for (int lc2 = 0; lc2 < line.runs.size(); lc2++) {
				TextItem item = (TextItem)line.runs.elementAt(lc2);
				screen.setFont(item.font);
				screen.setColor(item.color);

				// highlight the selected run and the following runs of the same link
				boolean highlight = false;
				if (selectedLine == lc && selectedItem == lc2) {
					cursorFound = true;
					highlight = true;
					cursorLink = item.link;
				} else if (cursorFound == true) {
					if (item.link.compareTo(cursorLink) != 0)
						cursorFound = false;
					else
						highlight = true;
				}

				if (item.image == true) {
					// draw image
					ChatCell imageData = (ChatCell)imageCache.get(item.text);
					// The icon is drawn shifted by frameX and frameY under a clip of the frame
					// rectangle, so only that region shows, and the clip is then restored to the
					// whole view. An entry without an icon draws nothing but still advances x.
					if (imageData.icon != null) {
						screen.setClip(x, y + line.baseline - item.height, imageData.frameWidth, imageData.frameHeight);
						screen.drawImage(imageData.icon, x - imageData.frameX, y + line.baseline - item.height - imageData.frameY, Graphics.TOP | Graphics.LEFT);
						screen.setClip(0, 0, width, height);
						if (highlight) {
							screen.setColor(0xff0000);
							screen.drawRect(x, y + line.baseline - item.height, item.width - 1, item.height - 1);
						}
					}
				} else {
					// draw text
					if (highlight) {
						screen.setColor(212, 212, 212);
						screen.fillRect(x, y + line.baseline - item.height, item.width, item.font.getHeight());
						screen.setColor(item.color);
					}
					// Each run's top is placed at the baseline minus its height, so runs of
					// different sizes share the line's baseline.
					screen.drawString(item.text, x, y + line.baseline - item.height, Graphics.TOP | Graphics.LEFT);
				}
				x += item.width;
			}
			y += line.height;
		}

		// draw scrollbar
		screen.setColor(0xb0b0b0);
		// The track is 4 pixels wide at the right edge, the same 4 pixels layout keeps free when
		// wrapping.
		screen.fillRect(width - 4, 0, 4, height);
		if (height < contentHeight) {
			screen.setColor(0x404040);
			// With height 100, contentHeight 400 and scrollPos 150, the thumb starts at y 37 and
			// is 26 pixels long.
			screen.fillRect(width - 4, scrollPos * height / contentHeight, 4, height * height / contentHeight + 1);
		}
	}

	/**
	 * Scans backwards for a linked run whose target differs from the run after it in scan order,
	 * then keeps moving the selection back over runs of that same target so it lands on the link's
	 * first run, stopping at the first run with another target. Before a hit the scan goes no
	 * higher than the line before firstLine; if nothing is found and content overflows, it scrolls
	 * up one font height instead, clamped at 0.
	 */
	public final void selectPrevious() {
		int cursorLine = 0, cursorItem = 0;
		String activeLink;

		if (selectedLine == -1) {
			// With no selection the scan starts from the last run of line lineCount - 1.
			cursorLine = lineCount - 1;
			Line line = (Line) lines.elementAt(cursorLine);
			cursorItem = line.runs.size() - 1;
			activeLink = "";
		} else {
			cursorLine = selectedLine;
			cursorItem = selectedItem;
			Line line = (Line)lines.elementAt(cursorLine);
			TextItem item = (TextItem)line.runs.elementAt(cursorItem);
			activeLink = item.link;
		}

		boolean cursorSet = false;

		for (int ly = cursorLine; ly >= (cursorSet ? 0 : firstLine - 1) && ly >= 0; ly--) {
			Line line = (Line)lines.elementAt(ly);
			for (int lx = ly == cursorLine ? cursorItem : line.runs.size() - 1; lx >= 0; lx--) {
				TextItem item = (TextItem)line.runs.elementAt(lx);
				if (item.hasLink && cursorSet == false && activeLink.compareTo(item.link) != 0) {
					selectedLine = ly;
					selectedItem = lx;
					cursorSet = true;
					if (line.top < scrollPos)
						scrollPos = line.top;
				} else if (item.hasLink && cursorSet == true && activeLink.compareTo(item.link) == 0) {
					selectedLine = ly;
					selectedItem = lx;
				} else if (cursorSet == true && activeLink.compareTo(item.link) != 0) {
					ly = -1;
					lx = -1;
				}
				activeLink = item.link;
			}
		}

		if (cursorSet == false && contentHeight > height)
			scrollPos -= font.getHeight();
		if (scrollPos < 0)
			scrollPos = 0;
	}

	/**
	 * Scans forward from the selected run for the first linked run whose target differs from
	 * activeLink; a run without a link resets activeLink to "", so a second link to the same
	 * target after plain text still counts as new. The scan runs through line lineCount, one past
	 * the last painted line, and never beyond lines.size().
	 */
	public final void selectNext() {
		int cursorLine = 0, cursorItem = 0;
		String activeLink;

		if (selectedLine == -1) {
			cursorLine = firstLine;
			cursorItem = 0;
			activeLink = "";
		} else {
			cursorLine = selectedLine;
			cursorItem = selectedItem;
			Line line = (Line)lines.elementAt(cursorLine);
			TextItem item = (TextItem)line.runs.elementAt(cursorItem);
			activeLink = item.link;
		}

		boolean cursorSet = false;

		for (int ly = cursorLine; (ly < (cursorSet ? lineCount + 1 : lineCount + 1)) && ly < lines.size(); ly++) {
			Line line = (Line)lines.elementAt(ly);
			for (int lx = ly == cursorLine ? cursorItem : 0; lx < line.runs.size(); lx++) {
				TextItem item = (TextItem)line.runs.elementAt(lx);
				if (item.hasLink) {
					if (activeLink.compareTo(item.link) != 0) {
						selectedLine = ly;
						selectedItem = lx;
						cursorSet = true;
						// Scrolls down just enough for the line's bottom to meet the view bottom:
						// a line at top 120 with height 12 in a 100-pixel view sets scrollPos to
						// 32 when it was lower.
						if (line.top + line.height > scrollPos + height)
							scrollPos = line.top + line.height - height;
						// Setting ly and lx to their bounds ends both loops after the first hit.
						ly = lineCount;
						lx = line.runs.size();
					}
				} else {
					activeLink = "";
				}
			}
		}

		// With no link found, scrolling moves one font height instead and is clamped to the last
		// full screen.
		if (cursorSet == false && contentHeight > height)
			scrollPos += font.getHeight();
		if (scrollPos > contentHeight - height && contentHeight > height)
			scrollPos = contentHeight - height;
	}

	/**
	 * Does nothing when there is no selection or the selected run carries no link.
	 */
	public final void followLink() {
		if (selectedLine == -1)
			return;

		Line line = (Line)lines.elementAt(selectedLine);
		TextItem run = (TextItem)line.runs.elementAt(selectedItem);

		if (run.hasLink) {
			linkListener.onLinkClicked(run.link);
		}

	}

	public final void clearImageCache(boolean keepCached) {
		Enumeration e = imageCache.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			ChatCell value = (ChatCell)imageCache.get(key);
			// With keepCached true only entries marked cached are kept; with keepCached false every
			// entry is dropped.
			if (value.cached == false || keepCached == false) {
				// A dropped entry loses its icon as well as its place in the table.
				value.icon = null;
				imageCache.remove(key);
			}
		}
	}

	// set content. resets scrolling position
	private void layout(String content) throws Exception {
		// keepCached true means entries marked cached outlive the new page and all others are
		// dropped.
		clearImageCache(true);

		lines.removeAllElements();
		contentHeight = 0;
		scrollPos = 0;
		// Entities are decoded before parsing, so "&amp;lt;" becomes "&lt;" and the text branch
		// below then draws it as a literal '<'.
		content = decodeEntities(content);

		// formatting vars
		boolean inTag = false;
		// builder holds the text of the current run; tag collects the characters between '<' and
		// '>'.
		String builder = "", tag = "";
		Vector line = new Vector();
		// lineBreak is the index in line of the run holding the last space (equal to line.size()
		// while that space is still in builder), or -1 for none; breakPosItem is the space's index
		// in that run's text; lineBufferWidth is the pixel width of the current line so far.
		int lineBreak = -1, breakPosItem = 0, lineBufferWidth = 0;
		selectedLine = -1;

		Font font = this.font;
		int color = 0x0000;
		Vector stateStack = new Vector();
		// breakHeight/breakBaseline: line metrics up to the last space; nextHeight/nextBaseline: metrics after it
		int lineHeight = font.getHeight(), baseline = font.getBaselinePosition(), breakHeight = lineHeight, breakBaseline = baseline, nextHeight = lineHeight, nextBaseline = baseline;
		boolean linkTag = false;
		String linkTarget = "";

		firstLine = 0;
		topOffset = 0;

		// parse the markup character by character
		for (int pos = 0; pos < content.length(); pos++) {
			char c = content.charAt(pos);
			// Line ends are dropped without adding a space; only br and p tags break lines.
			if (c == '\n' || c == '\r') {
				continue;
			} else if (inTag == false) {
				// text
				if (c == '<') {
					inTag = true;
					// Every '<' closes the current run, even an empty one, so the tag's style
					// changes apply only to text after it.
					line.addElement(new TextItem(font, color, linkTag, linkTarget, builder));
					builder = "";
					continue;
				} else if (c == '&') {
					if (content.startsWith("lt;", pos + 1)) {
						c = '<';
						pos += 3;
					} else if (content.startsWith("gt;", pos + 1)) {
						c = '>';
						pos += 3;
					}
				}

				// character
				builder += c;
				lineBufferWidth += font.charWidth(c);
				// Wrapping needs a space earlier on the line; a word wider than width - 4 with no
				// space before it stays on one line.
				if (lineBufferWidth >= width - 4 && lineBreak != -1) {
					// wrapping
					if (lineBreak == line.size()) {
						line.addElement(new TextItem(font, color, linkTag, linkTarget, builder.substring(0, breakPosItem + 1)));
						lines.addElement(new Line(breakHeight, breakBaseline, contentHeight, line, -1));
						line.removeAllElements();
						builder = builder.substring(breakPosItem + 1);
						lineBufferWidth = font.stringWidth(builder);
					} else {
						// The space lies in an earlier run: that run is split after the space,
						// runs up to it go to the finished Line, and the remainder plus the later
						// runs start the next line, whose width is then summed again.
						TextItem item = (TextItem)line.elementAt(lineBreak);
						TextItem post = new TextItem(item.font, item.color, item.hasLink, item.link, item.text.substring(breakPosItem + 1));
						item.text = item.text.substring(0, breakPosItem + 1);
						line.removeElementAt(lineBreak);
						line.insertElementAt(item, lineBreak);
						lines.addElement(new Line(breakHeight, breakBaseline, contentHeight, line, lineBreak + 1));
						// Only the first lineBreak + 1 runs went to the finished Line; the rest
						// stay to start the next line.
						for (int c2 = 0; c2 < lineBreak + 1; c2++)
							line.removeElementAt(0);
						line.insertElementAt(post, 0);
						lineBufferWidth = 0;
						for (int c2 = 0; c2 < line.size(); c2++) {
							item = (TextItem)line.elementAt(c2);
							lineBufferWidth += item.width;
						}
						lineBufferWidth += font.stringWidth(builder);
					}
					// The finished line uses the metrics saved at the space, and the new line
					// starts with those gathered after it.
					contentHeight += breakHeight;
					lineHeight = nextHeight;
					baseline = nextBaseline;
					lineBreak = -1;
				}
				if (c == ' ') {
					// With two runs already in line and builder "ab ", lineBreak becomes 2 and
					// breakPosItem 2.
					lineBreak = line.size();
					breakPosItem = builder.length() - 1;
					breakHeight = lineHeight;
					breakBaseline = baseline;
					nextHeight = font.getHeight();
					nextBaseline = font.getBaselinePosition();
				}
			} else if (c == '>') {
				inTag = false;
				String rawTag = tag;
				tag = tag.toLowerCase();
				// Style and size start from the current font, so a tag not matched below leaves
				// the font unchanged.
				int newStyle = font.getStyle(), newSize = font.getSize();
				boolean remove = false;
				int removeTag = 0;

				// parse tag
				if (tag.equals("b")) {
					newStyle |= Font.STYLE_BOLD;
				} else if (tag.equals("/b")) {
					newStyle &= ~Font.STYLE_BOLD;
				} else if (tag.equals("i")) {
					newStyle |= Font.STYLE_ITALIC;
				} else if (tag.equals("/i")) {
					newStyle &= ~Font.STYLE_ITALIC;
				} else if (tag.equals("u")) {
					newStyle |= Font.STYLE_UNDERLINED;
				} else if (tag.equals("/u")) {
					newStyle &= ~Font.STYLE_UNDERLINED;
				} else if (tag.length() >= 1 && (tag.equals("a") || tag.startsWith("a "))) {
					linkTag = true;
					linkTarget = "about:blank";

					// find link start/end
					int target1 = -1, target2 = -1;
					for (int idx = 0; idx < tag.length(); idx++)
						if (tag.charAt(idx) == '"')
							if (target1 == -1)
								target1 = idx;
							else if (target2 == -1)
								target2 = idx;

					if (target1 != -1 && target2 != -1)
						linkTarget = rawTag.substring(target1 + 1, target2);

					newStyle |= Font.STYLE_UNDERLINED;
					// A tag ending in a quote gives blue; otherwise its last six characters are
					// read as hex, so a href="x" 00ff00 gives 0x00ff00.
					if (tag.endsWith("\""))
						color = 0x0000ff;
					else
						try {
							color = Integer.parseInt(tag.substring(tag.length() - 6), 16);
						} catch (Exception e) {
							// a tag that doesn't end in a hex colour gives the link colour
							color = 0x0000ff;
						}

					// StyleState types are 0 for font, 1 to 3 for heading levels and 4 for a link;
					// a size or colour of -1 means no override.
					stateStack.addElement(new StyleState(4, 0, 0));
				} else if (tag.equals("br")) {
					// br ends the line at its current height and starts the next one from the
					// current font's metrics.
					line.addElement(new TextItem(font, color, linkTag, linkTarget, builder));
					lines.addElement(new Line(lineHeight, baseline, contentHeight, line, -1));
					line.removeAllElements();
					lineBufferWidth = 0;
					builder = "";
					contentHeight += lineHeight;
					lineHeight = font.getHeight();
					baseline = font.getBaselinePosition();
					lineBreak = -1;
				} else if (tag.equals("p")) {
					line.addElement(new TextItem(font, color, linkTag, linkTarget, builder));
					lines.addElement(new Line(lineHeight, baseline, contentHeight, line, -1));
					line.removeAllElements();
					contentHeight += lineHeight;
					lineHeight = font.getHeight();
					// The paragraph adds an empty Line, giving one line of blank space.
					lines.addElement(new Line(lineHeight, baseline, contentHeight, line, -1));
					lineBufferWidth = 0;
					builder = "";
					contentHeight += lineHeight;
					baseline = font.getBaselinePosition();
					lineBreak = -1;
				} else if (tag.equals("h1")) {
					newSize = Font.SIZE_LARGE;
					stateStack.addElement(new StyleState(1, Font.SIZE_LARGE, 0));
				} else if (tag.equals("h2")) {
					newSize = Font.SIZE_MEDIUM;
					stateStack.addElement(new StyleState(2, Font.SIZE_MEDIUM, 0));
				} else if (tag.equals("h3")) {
					newSize = Font.SIZE_SMALL;
					stateStack.addElement(new StyleState(3, Font.SIZE_SMALL, 0));
				} else if (tag.length() >= 4 && tag.startsWith("font")) {
					int newFontSize = -1;
					int newColor = -1;

					// read font tag size parameter
					int p = tag.indexOf("size");
					// Digits are read from the first one after "size": size=2 gives small, size=4
					// medium, size=7 large, and no digits gives 0, hence small.
					if (p != -1) {
						int size = 0;
						boolean hadSize = false;
						// skip non digits
						int p2;
						for (p2 = p + 4; p2 < tag.length(); p2++) {
							if (tag.charAt(p2) >= '0' && tag.charAt(p2) <= '9') {
								size = size * 10 + tag.charAt(p2) - '0';
								hadSize = true;
							} else if (hadSize == true) {
								break;
							}
						}

						if (size < 3)
							newSize = Font.SIZE_SMALL;
						else if (size < 6)
							newSize = Font.SIZE_MEDIUM;
						else
							newSize = Font.SIZE_LARGE;

						newFontSize = newSize;
					}

					// read font tag color parameter
					if ((p = tag.indexOf("color")) != -1) {
						String hexNumber = "";
						boolean hadNum = false;
						// skip non digits
						int p2;
						// Characters 0-9 and a-f are collected from the first one after "color",
						// so color="#ff8000" gives 0xff8000; the tag is lowercased, so upper-case
						// hex matches too.
						for (p2 = p + 5; p2 < tag.length(); p2++) {
							if (tag.charAt(p2) >= '0' && tag.charAt(p2) <= '9' || tag.charAt(p2) >= 'a' && tag.charAt(p2) <= 'f') {
								hexNumber += tag.charAt(p2);
								hadNum = true;
							} else if (hadNum == true) {
								break;
							}
						}
						color = Integer.parseInt(hexNumber, 16);
						newColor = color;
					}

					// A field left at -1 means this font tag did not set it.
					stateStack.addElement(new StyleState(0, newFontSize, newColor));
				} else if (tag.length() >= 3 && tag.startsWith("img")) {
					int src1 = -1, src2 = -1;
					for (int idx = 0; idx < tag.length(); idx++)
						if (tag.charAt(idx) == '"')
							if (src1 == -1)
								src1 = idx;
							else if (src2 == -1)
								src2 = idx;

					if (src1 != -1 && src2 != -1) {
						TextItem item = new TextItem(linkListener, imageCache, rawTag.substring(src1 + 1, src2), linkTag, linkTarget, tag.endsWith("cache"));
						line.addElement(item);
						if (item.height > baseline) {
							lineHeight += lineHeight - baseline;
							baseline = item.height;
						}
						if (item.height > nextBaseline) {
							nextHeight += nextHeight - nextBaseline;
							nextBaseline = item.height;
						}
						lineBufferWidth += item.width;
					}
					// An image tag that ends the markup gets one space appended, which the loop
					// then reads as text.
					if (pos == content.length() - 1)
						content += ' ';
				} else if (tag.equals("/a")) {
					newStyle &= ~Font.STYLE_UNDERLINED;
					linkTag = false;
					linkTarget = "";
					remove = true;
					removeTag = 4;
				} else if (tag.equals("/h1")) {
					remove = true;
					removeTag = 1;
				} else if (tag.equals("/h2")) {
					remove = true;
					removeTag = 2;
				} else if (tag.equals("/h3")) {
					remove = true;
					removeTag = 3;
				} else if (tag.equals("/font")) {
					remove = true;
					removeTag = 0;
				}

				// look for opening tag to cancel if a close was found
				if (remove == true) {
					// Only the nearest matching open entry is removed; a close tag with none
					// removes nothing.
					for (int p = stateStack.size() - 1; p >= 0; p--) {
						StyleState state = (StyleState)stateStack.elementAt(p);
						if (state.type == removeTag) {
							stateStack.removeElementAt(p);
							break;
						}
					}

					// look for state that overrides font size/color
					newSize = defaultSize;
					color = 0x0000;

					// Size and colour are rebuilt by replaying the remaining stack from the oldest
					// entry, so the innermost open tag wins; bold, italic and underline are not on
					// the stack and carry over unchanged.
					for (int p = 0; p < stateStack.size(); p++) {
						StyleState state = (StyleState)stateStack.elementAt(p);
						if (state.type == 0) {
							if (state.size >= 0)
								newSize = state.size;
							if (state.color >= 0)
								color = state.color;
						} else if (state.type == 4) {
							color = 0x0000ff;
						} else {
							newSize = state.size;
						}
					}
				}

				// set new font style
				font = Font.getFont(fontFace, newStyle, newSize);

				// move baseline as needed
				if (baseline < font.getBaselinePosition())
					baseline = font.getBaselinePosition();
				// Ascent and descent only grow to fit the new font and never shrink, so one larger
				// run raises the whole line.
				if (lineHeight - baseline < font.getHeight() - font.getBaselinePosition())
					lineHeight = baseline + font.getHeight() - font.getBaselinePosition();
				// After a space the following text may wrap onto the next line, so that line's
				// pending metrics grow as well.
				if (lineBreak != -1) {
					if (nextBaseline < font.getBaselinePosition())
						nextBaseline = font.getBaselinePosition();
					if (nextHeight - nextBaseline < font.getHeight() - font.getBaselinePosition())
						nextHeight = nextBaseline + font.getHeight() - font.getBaselinePosition();
				}

				tag = "";
			} else {
				// building tag string
				tag += c;
			}
		}

		// append any pending content to line and lines
		if (builder.length() != 0)
			line.addElement(new TextItem(font, color, linkTag, linkTarget, builder));

		// an empty page still gets one line, for the selection and paint to start from
		if (line.size() != 0 || lines.size() == 0) {
			lines.addElement(new Line(lineHeight, baseline, contentHeight, line, -1));
			contentHeight += lineHeight;
		}

		// Covers every line until the first paint lowers it.
		lineCount = lines.size();
	}

	private static String decodeEntities(String input) {
		// Each pair of spaces is replaced once, so three spaces become two; &nbsp; becomes an
		// ordinary space and can serve as a wrap point.
		input = replaceAll(input, "  ", " ");
		input = replaceAll(input, "&nbsp;", " ");
		input = replaceAll(input, "&amp;", "&");
		input = replaceAll(input, "&quot;", "\"");
		input = replaceAll(input, "&copy;", "©");
		input = replaceAll(input, "&reg;", "®");
		return input;
	}

	// replace every occurrence of a string with another string
	private static String replaceAll(String input, String source, String target) {
		// cur index, pos of source, destination
		int i = 0, o = 0;
		StringBuffer s = new StringBuffer();
		// The search resumes after each replaced match, so inserted text is never rescanned:
		// replacing "&amp;" in "a&amp;amp;" gives "a&amp;".
		while ((o = input.indexOf(source, i)) >= 0) {
			s.append(input.substring(i, o));
			s.append(target);
			i = o + source.length();
		}
		s.append(input.substring(i));
		return s.toString();
	}
}
