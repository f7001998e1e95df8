/*
 * A focusable button that draws a panel holding either a centred caption or an icon with an
 * optional caption beside it. The panel looks raised unless pressed is 1. On the left soft key or
 * fire it passes its action code up the parent chain through fireAction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconLabel extends Widget 
{
	/**
	 * 0 means the label has no action, and onKeyPressed ignores every key.
	 */
	private int actionCode       = 0;	
	public Image  icon           = null;
	private String caption       = "";	
	/**
	 * Shared by all labels. captionHeight is read from it when each label is built, so a later
	 * font change does not update existing labels.
	 */
	public static Font captionFont = Painter .fonts .normal; 
	private int captionHeight  = captionFont.getHeight();
	
	
	/**
	 * Without a caption the action code stays 0, so keys do nothing until setCaption gives a code.
	 */
	public IconLabel ( int x, int y, int width, int height )
	{		
		
		super(x, y, width, height);
		this.focusable = true;
		this.pressed = 0;	
		caption = "";
		
	}
	
	public IconLabel ( int x, int y, int width, int height, String label, int actionCode )
	{
		super( x, y, width, height );		
		this.actionCode = actionCode;
		this.focusable = true;
		this.pressed = 0;		
		caption = label;
		
	}

	
	/**
	 * Only stores the new values and does not call invalidate, so the caption appears at the next
	 * paint.
	 */
	public final void setCaption( String label, int actionCode )
	{		
		caption = label;		
		this.actionCode = actionCode;

	}
	
	/**
	 * Draws in local coordinates from 0,0. A hidden widget draws nothing, not even its panel.
	 */
	public final void paint( Painter graphics )
	{
		if (!isVisible()) { return; }
		
		if ( icon == null )
		{
  			   graphics.drawPanel( 0, 0, width, height, pressed != 1 , true );
				 graphics.setStyle( 2 );
			   
				if ( isDisabled() )
				{
						graphics.setColor( 0xCCCCCC );										  
						// Centres the caption, e.g. width 100 and caption width 40 give x = 30;
						// disabled captions are grey.
						graphics.drawString(caption, (width - captionFont.stringWidth( caption ) ) / 2, (height - captionHeight) / 2, Graphics.TOP | Graphics.LEFT );
				}
				
				else if (isPressed())
				{
						// A pressed label draws its caption through drawHighlight instead of
						// setting a colour first.
						graphics .drawHighlight(caption, (width - captionFont.stringWidth( caption) ) / 2, (height - captionHeight) / 2, Graphics.TOP | Graphics.LEFT);
											
				}
				else
				{
						  graphics.setColor( 0x000000 );				  
				    
						graphics.drawString(caption, (width - captionFont.stringWidth( caption ) ) / 2, (height - captionHeight) / 2, Graphics.TOP | Graphics.LEFT );
				}

					
		}

		else
		{	
			graphics.drawPanel( 0, 0, width, height, pressed != 1, true );	
			
			// With an empty caption the icon alone is centred; otherwise icon, a 5-pixel gap and
			// the caption are centred as one group.
			if (!caption.equals("")) 
			{
				int captW = captionFont.stringWidth( caption );				
				
				// E.g. width 100, icon 16 wide and caption 40 wide give a group of 61, so the icon
				// starts at 19 and the caption at 19 + 16 + 5 = 40.
				graphics.drawImage(icon, (width - (icon.getWidth() + 5 + captW)) / 2, 
								   		 (height - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				
					 // In the icon branch the caption is black whatever the disabled or pressed
					 // state.
					 graphics.setColor( 0x000000 );
					        
				graphics.drawString( caption, (width - (icon.getWidth() + 5 + captW)) / 2 + 
											   icon.getWidth() + 5, (height - captionHeight) / 2, 
											   Graphics.TOP | Graphics.LEFT );
			}
				 
			else graphics .drawImage(icon, (width - icon.getWidth()) / 2, (height - icon.getHeight()) / 2,
				   Graphics.TOP | Graphics.LEFT);
			
			 
		}
	
	}
	
	// -6 is the left soft key, 8 the fire action
	public final void onKeyPressed( int key, int action ) 
	{
		
		if ( actionCode != 0 && ( key == -6 || action == Canvas.FIRE ) )
		{			
			fireAction( actionCode );
							 
		}	
	}
		
	/**
	 * Adds nothing to the base behaviour; newItem is passed through unchanged.
	 */
	public final void alignToParent( boolean newItem )
	{		
		super.alignToParent(newItem);
	
    }
}
