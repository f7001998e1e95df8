/*
 * The base of the widget tree. It keeps visibility, pressed and disabled flags as 0/1 ints plus a
 * parent link, which scrolling and removal cast to ScrollList. onExit, invalidate and fireAction
 * pass up to the parent, so events climb the tree. Subclasses override the empty hooks for keys,
 * painting and lifecycle.
 */
package unnamed;

public class Widget extends Component

{

	/**
	 * 1 means visible; any other value counts as hidden in isVisible.
	 */
	public int visible = 1;
	
	public Widget parent = null;
	
	public boolean focusable = false;
	
	public int pressed = 0;
	
	public int disabled = 0;	
	
	public static int count = 0;
	
	/**
	 * Each widget gets the next value of the shared counter, so the first widget built is 0.
	 */
	public int serial = Widget.count++;
		
	public Widget( int x, int y, int width, int height )
	{				
			super(x, y, width, height);		
	}
	
	/**
	 * Marks the widget pressed and scrolls the parent list to bring it into view. For the already
	 * focused widget it scrolls to the top only when newItem is true.
	 */
	public void alignToParent(boolean newItem)
	{		
		pressed = 1;

		if (parent != null)
		{
			ScrollList list = ((ScrollList) parent);

				if (this == list.focused)
				{
					if (newItem) list.scrollTo(0); 
					return;
				}

				switch (overlapSide())
				{
					case -1:
						
						// Above or straddling the top edge: the list scrolls to the widget's y.
						list.scrollTo(y);
						
						break;
						
					case 1: 
						
						// Below or straddling the bottom edge: the list scrolls to getBottom()
						// minus the list height plus 1.
						list.scrollTo(getBottom() - list.height + 1);
						
						break;
						
					default:
						
						break;				
				}
                     
		} 		
	}	
	
	// -1 when the widget lies above the visible area of the parent, 1 when below, 0 when inside
	public final int overlapSide()
	{
		// E.g. with offset 40 and list height 100: y 30 and height 20 straddles the top and gives
		// -1; y 130 and height 20 gives 1; y 60 gives 0. A widget covering the whole view gives
		// -1.
		ScrollList list = ((ScrollList) parent);

		
		if (this.y + this.height <= list.getOffset())
		{			
			return -1;
		}

		if (this.y  >= list.getOffset() + list.height)
		{			
			return 1;
		}

		if (this.y <= list.getOffset() && 
			this.y + this.height >= list.getOffset())
			
		{			
			return -1;
		}

		if (this.y <= list
			.getOffset() + list.height
			&& this.y + this.height >= list
				.getOffset() + list.height)
			
		{			
			return 1;
		}

		return 0;
	}
	
	public void release()
	{
		pressed = 0;
	}
	
	public void onKeyPressed(int key, int action) 
	{	
		
	
	}
	
	public void onKeyReleased(int key, int action)
	{	
			
	
	}
	
	public void paint( Painter graphics )
	{
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, width, height );
			
	}
	
	public void onEnter() 
	{
	
	
	}

	public void onExit() 
	{
		
		// Requires a parent; this base version only passes the exit upward.
		parent .onExit();	

	}
		
	public final boolean isVisible()
	{
		if (this.visible == 1) { return true; } else return false;
	}
	
	public boolean isFocusable()
	{
		// A widget can take focus only when it is visible, not disabled and marked focusable.
		if (!isVisible()) { return false; }
		if (isDisabled()) { return false; }

		return focusable;
	}
	
	public final void show()
	{		
		this.visible = 1;
	}
	 
	public final void hide()
	{		
		this.visible = 0;
	}
	
	public void onSelect() 
	{
	
	
	}
	
	public final void removeFromParent()
	{
		
		if (parent != null)
		{
			((ScrollList) parent).removeChild( this );
		}
	
	}

	public void onLoad() 
	{
	
	
	}

	public void onStop() 
	{

	
	}

	public void invalidate()
	{
		
		if (parent != null)
		{			
			// Passes upward until a widget without a parent is reached.
			parent .invalidate();
	
		}
		
	}
	
	public final void disable()
	{
		this.disabled = 1;
	}
	
	public final boolean isEnabled()
	{
		if (this.disabled == 0) { return true; } else return false;
	}
	
	public final boolean isDisabled()
	{
		if (this.disabled == 1) { return true; } else return false;
	}
	
	public final boolean isPressed()
	{
		if (this.pressed == 1) { return true; } else return false; 
	}

	public void onUpdate() {

	
		
	}
	
	
	public void fireAction( int actionCode ) {
		
		// Passes the code up the chain; with no parent the action is dropped.
		if( parent != null ) parent .fireAction( actionCode );
		
	}
	

}
