/*
 * Holds the skin graphics and the smiley substitution as static state. loadSkin picks a bundled
 * image by the current line height and caches its pixels. applySkin loads a custom or bundled
 * strip into SkinState and derives the frame count from it. replaceSmileys turns typed smiley
 * codes into single control characters, which containsSmiley then detects.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Skin 
{
	public static int   skinLevel;
	public static int   skinId;
	public static int   skinWidth;
	public static int[] skinPixels     = null;
	public static Image skinImage      = null;
	
	public static String[] smileyCodes   = {":-)", ";-)", ":-))", ":-)))", ":-p", ":-(", ":-((", 
		                                    ":-(((", ":-:", ":-*", ":-0", "8)", ":}", ":{", "8-(", "8-((" };
	
	// longer codes come first so that they are replaced before their prefixes
	public static String[] smileyAliases = {":-)))", ":-(((", "8-((", ":-))", ":-((", ":-)", ";-)", ":-p", ":-(", ":-:", ":-*", ":-0", "8-(", "8)", ":}", ":{" };
	
	/**
	 * Parallel to smileyAliases, not smileyCodes: the alias at index i becomes the character
	 * smileyChars[i], e.g. ":-)))" becomes character 3.
	 */
	public static int[] smileyChars = {3, 7, 15, 2, 6, 0, 1, 4, 5, 8, 9, 10, 14, 11, 12, 31 };	

	
	public static void loadSkin()
	{
		
		// Both fields take the line height, which also names the file, e.g. line height 12 loads
		// "/img/s12.png".
		skinId = ( skinLevel = CanvasBase.lineHeight );
			
		skinImage = ImageUtil .loadImage("/img/s" + skinId + ".png");
		   skinWidth = skinImage.getWidth();
		   skinPixels = ImageUtil .getPixels( skinImage );
		     
	}
		
	public static void applySkin()
	{
		Image skin = loadSkinImage();
				
		SkinState.pixels = null;
		// Frames are taken as square, the height being the frame size, e.g. a 160x16 strip gives
		// frameCount 10.
		SkinState.frameSize = (SkinState.imageHeight = skin.getHeight());
		SkinState.imageWidth = skin.getWidth();
		 								
		SkinState.pixels      = ImageUtil .getPixels( skin );
		CanvasBase.frameCount  = SkinState.imageWidth / SkinState.frameSize;
	}
	
	public static Image loadSkinImage()
	{
		// The custom image is tried only when a size is recorded. Null data or any exception
		// during decoding falls back to the bundled image.
		if( Settings.customImageSize > 0 )
		{
			try 
			{
				byte[] imageData;

				
				if( ( imageData = Settings .loadCustomImage() ) != null )
					return Image.createImage( imageData, 0, imageData.length );
			}
			catch( Exception e ) {}
		}
		
		return ImageUtil .loadImage("/img/a15.png");
	}
	
	public static boolean containsSmiley( String text )
	{
		for( int i = 0; i < text.length(); i++ )
		{
			char ch;
			// True for any character with code 0 to 16 (smileyCodes has 16 entries) or 31, which
			// covers every character replaceSmileys inserts.
			if( ( ( ch = text.charAt( i ) ) >= 0 && ch <= smileyCodes.length ) || ch == (char) 31 )
				return true;
		}
	
return false;
	}
	
	public static String replaceSmileys( String text )
	{
		String resultString = text;
		StringBuffer buffer = new StringBuffer();
		
		// Aliases are handled in array order, each fully before the next, e.g. "a:-)))b" becomes
		// "a", char 3, "b" before ":-)" is tried.
		for( int i = 0; i < smileyAliases.length; i++ )
		{
			int indexOfSmiley = -1;
			// Rescans from the start after each replacement; this ends because the inserted
			// control character occurs in no alias.
			while( ( indexOfSmiley = resultString.indexOf( smileyAliases[ i ] ) ) != -1 )
			{
				buffer.setLength( 0 );
				buffer.append( resultString.substring( 0, indexOfSmiley ) );
				buffer.append( (char) smileyChars[ i ] );
				buffer.append( resultString.substring( indexOfSmiley + smileyAliases[ i ].length(), resultString.length() ) );
								
				resultString = buffer .toString();
				
			}
		}
		
		return resultString;
		
	}
	
	

}
