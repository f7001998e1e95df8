/*
 * One measured piece of a rich line: either text in a font and colour, or an image reference, and
 * either may carry a link. The image constructor finds its size through a cache shared by the
 * caller and keyed by path. A path starting with "l:" selects one frame of a strip image, and any
 * other path goes through ImageLoader.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextItem
{
  public Font font;
  public int width;
  public int height;
  public String text;
  public String link;
  public int color;
  public boolean image;
  public boolean hasLink;
  
  public TextItem(Font font, int color, boolean hasLink, String link, String text)
  {
    this.font = font;
    // Measured once here; changing font or text later does not update width or height.
    this.width = this.font.stringWidth(text);
    // Uses the baseline position rather than the full font height.
    this.height = this.font.getBaselinePosition();
    this.color = color;
    
    this.hasLink = hasLink;
    this.link = link;
    this.text = text;
    
    this.image = false;
  }
  
  /**
   * imageCache maps a path to a ChatCell holding the frame's width and height. A cache hit reuses
   * those sizes without loading anything. A cached cell without an icon gives 10x10.
   */
  public TextItem(LinkListener loader, Hashtable imageCache, String imagePath, boolean hasLink, String link, boolean cached)
    throws Exception
  {
    this.image = true;
    this.hasLink = hasLink;
    this.link = link;
    // For images the text field holds the image path, which is also the cache key.
    this.text = imagePath;
    
    if (imageCache.containsKey(imagePath)) {
      ChatCell cachedCell = (ChatCell)imageCache.get(imagePath);
      
      if (cachedCell.icon != null) {
        this.width = cachedCell.frameWidth;
        this.height = cachedCell.frameHeight;
      } else {
        this.height = 10;
        this.width = 10;
      }
    } else {
      ChatCell chatCell = new ChatCell();
      
      Image image = null;
      
      // "l:<image>:<index>:<count>:..." selects one frame of an image strip
      if (imagePath.startsWith("l:")) {
        String spec = imagePath.substring(2);
        String imageKey = spec.substring(0, spec
          .indexOf(":"));
        
        // Key "s" gets the line height appended, e.g. "s12", matching the file Skin.loadSkin
        // picks.
        if (imageKey.equals("s")) {
          imageKey = new StringBuffer().append(imageKey).append(Integer.toString(CanvasBase.lineHeight)).toString();
        }
        
        // The strip itself is cached under its key, separate from the per-path entry. On a miss
        // the same cell also receives the frame data below and is stored under imagePath too.
        if (imageCache.containsKey(imageKey)) {
          image = ((ChatCell)imageCache.get(imageKey)).icon;
        } else {
          // Key "a" uses the skin image, custom or bundled; other keys load "/img/<key>.png".
          if (imageKey.equals("a")) image = Skin.loadSkinImage(); else
            image = ImageUtil.loadImage(new StringBuffer().append("/img/").append(imageKey).append(".png").toString());
          chatCell.icon = image;
          imageCache.put(imageKey, chatCell);
        }
        
        spec = spec.substring(spec.indexOf(":") + 1, spec
          .length());
        
        // E.g. "l:b:2:4:" gives key "b", frame 2 and count 4; the count must also be followed by a
        // colon.
        int frame = Integer.parseInt(spec.substring(0, spec
          .indexOf(":")));
        
        spec = spec.substring(spec.indexOf(":") + 1, spec
          .length());
        
        int frameCount = Integer.parseInt(spec.substring(0, spec
          .indexOf(":")));
        
        // Multiplies before dividing, e.g. width 50, count 4 and frame 3 give frameX 37 and
        // frameWidth 12.
        chatCell.frameX = (frame * image.getWidth() / frameCount);
        chatCell.frameY = 0;
        
        chatCell.frameWidth = (image.getWidth() / frameCount);
      } else {
        image = ImageLoader.getImage(imagePath);
        
        chatCell.frameX = 0;
        chatCell.frameY = 0;
        
        // an image that cannot be loaded keeps the 10x10 place
        chatCell.frameWidth = image == null ? 10 : image.getWidth();
      }
      
      chatCell.frameHeight = image == null ? 10 : image.getHeight();
      chatCell.icon = image;
      // Stored only on the cell; this class does not read it back.
      chatCell.cached = cached;
      
      if (image != null) {
        this.width = chatCell.frameWidth;
        this.height = chatCell.frameHeight;
      } else {
        this.height = 10;
        this.width = 10;
      }
      
      // Stored even when loading gave null, so later lookups of the path give 10x10 without
      // reloading.
      imageCache.put(imagePath, chatCell);
    }
  }
}
