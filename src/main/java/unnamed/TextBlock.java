package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays text that flows across multiple lines.</p>
 * 
 * For declared box size, see inherited ResizableItem.</p>
 * 
 */
public class TextBlock extends ResizableItem {

  /**
   * Raw text to display in the control
   */
  public String text = "";

  /**
   * Presentation text after wrapping.</p>
   * 
   * @see ImageUtil#wrap
   */
  public String[] lines = null;

  /**
   * Font for the current text.
   */
  public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


  /**
   * Create a new text block at an explicit size
   * 
   * @param xPos New left position within the parent form
   * @param yPos New top position within parent form
   * @param w Initial width for the item
   * @param h Initial height for the item
   */
  public TextBlock(int xPos, int yPos, int w, int h) { super(xPos, yPos, w, h); }


  /**
   * Create a new text block at an explicit size
   * 
   * @param xPos New left position within the parent form
   * @param yPos New top position within parent form
   * @param w Initial width for the item
   * @param h Initial height for the item
   * @param newText Initial text
   */
  public TextBlock(int xPos, int yPos, int w, int h, String newText) {

    super(xPos, yPos, w, h);
    setText(newText);

  }


  /**
   * Create a new text block with the given text
   * 
   * @param newText Initial text
   */
  public TextBlock(String newText) { setText(newText); }


  /**
   * Create an empty text block
   */
  public TextBlock() { ; }

  
  /**
   * Wraps the text if not yet done and sizes the height to fit the lines.
   */
  public void relayout() {

    super.relayout();

    // Lines are wrapped only once and kept until they are cleared. A later change of width does
    // not re-wrap text that is already wrapped.
    if ( lines == null ) lines = ImageUtil.wrap(text, BaseScreen.bodyFont, width);
    // Each line is given the font height plus 1 pixel, and 3 pixels are added for the top margin.
    // For example, with a 12-pixel font and 2 lines, the height is 2*13+3 = 29.
    setHeight( (lines.length * (font.getHeight()+1)) + 3);

  }


  /**
   * Set a new text field value.</p>
   * 
   * The text is wrapped at once when a width is already known.
   * 
   * @param newText New text
   * @return The previous text
   */
  public String setText(String newText) { 
    String priorText = text;
    text = newText;
    // A null text, or a width of zero, leaves the earlier lines unchanged. In that case relayout
    // performs the wrap later.
    if ( ( text != null ) && ( width != 0 ) ) {
      lines = ImageUtil.wrap(text, BaseScreen.bodyFont, width);
    }
    return priorText;

  }


  /**
   * Paint the text in the visible area of the item.</p>
   * 
   */
  public void paint(Painter g) {

    // The 3-pixel top offset matches the +3 that relayout adds to the height.
    int y = 3;
    boolean canPaint = isVisible();
    if ( !canPaint ) {
      return;
    }

    g.setStyle(2);
    if ( lines != null ) {
      for (int i = 0; i < lines.length; i ++) {
        // A white copy is drawn one pixel down and to the right first, then black text is drawn
        // over it to give a shadow effect.
        g.setColor(0xFFFFFF);
        g.drawText(lines[i], 4, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawText(lines[i], 3, y, Graphics.TOP | Graphics.LEFT);
        y = y + (font.getHeight()+1);
      }
    } else {
      // Before any wrap has happened, the raw text is drawn as a single line with the same shadow.
      g.setColor(0xFFFFFF);
      g.drawString(text, 4, 4, Graphics.TOP | Graphics.LEFT);
      g.setColor(0);
      g.drawString(text, 3, 3, Graphics.TOP | Graphics.LEFT);
    }

  }

}
