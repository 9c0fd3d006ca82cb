import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasUtil {
	
	/**
	 * measureFit and layoutText both use this font, so measuring and drawing stay in step.
	 */
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static final Point offsetPoint(int point_x, int point_y, int direction, int offset) {
		Point p = null;
		
		// Direction 0 moves up, 1 down, 2 left, 3 right in screen coordinates; any other value
		// returns null.
		switch (direction) {
		case 0:
			p = new Point(point_x, point_y-offset);
			break;
		case 1:
			p = new Point(point_x, point_y+offset);
			break;
		case 2:
			p = new Point(point_x-offset, point_y);
			break;
		case 3:
			p = new Point(point_x+offset, point_y);
			break;
		}
		return p;
	}
	
	/** sort the sprites by their z values
	 */
	public static final void sortByKeys(int[] keys, Sprite[] sprites, int p, int r) 
	{
	  try {
			if (p >= r) return;
		
  	  int temp = 0;
  	  Sprite tempsprite = null;
		  int firstKey = keys[p];
			int lastKey = keys[r];
			int midKey = keys[(p+r)/2];
			// median of first, last and middle key
			int pivotIndex = (firstKey>lastKey? (firstKey>midKey? ((lastKey>midKey)? r:(r+p)/2) : p) : ( (lastKey>midKey? (firstKey>midKey? p : (r+p)/2) : r)));
			int i = p;
			int j = r+1;
			temp = keys[p];
			keys[p] = keys[pivotIndex];
			keys[pivotIndex] = temp;
			tempsprite = sprites[p];
			sprites[p] = sprites[pivotIndex];
			sprites[pivotIndex] = tempsprite;
			// The pivot now sits at p, which stops the downward scan of j. Keys and sprites are
			// always swapped together, so each sprite keeps its key.
			pivotIndex = p;
			int pivotKey = keys[pivotIndex];
			Sprite pivotSprite = sprites[pivotIndex];
			while (true) {
				// The upward scan stops at r: the slot past the range is not this call's.
				do {
					++i;
				} while (i <= r && keys[i] < pivotKey);
					do {
						--j;
					} while (keys[j] > pivotKey);
				if (i >= j)
					break;
				temp = keys[i];
				keys[i] = keys[j];
				keys[j] = temp;
				tempsprite = sprites[i];
				sprites[i] = sprites[j];
				sprites[j] = tempsprite;
			}
			keys[p] = keys[j];
			sprites[p] = sprites[j];
			keys[j] = pivotKey;
			sprites[j] = pivotSprite;
			sortByKeys(keys, sprites, p, j-1);
			sortByKeys(keys, sprites, j+1, r);
		}
		catch (Exception e) 
		{
			System.out.println(e);
			System.out.println(p+"  "+r);
			return;
		} 
	}

	/**
	 * Returns the most characters from offset that fit in width, up to index end. Example: offset
	 * 0, end 3, all fitting: 0 to 3 chars are measured, charCount reaches 4 and 3 is returned.
	 */
	private static int measureFit(int width, String s, int offset, int end) {
		int charCount = 0;
		
		if (end == -1)
			end = s.length();
		do {
			int substringSize = defaultFont.substringWidth(s, offset, charCount);
			if (substringSize > width)
				return charCount - 1;
			charCount++;
		} while (offset + charCount <= end);
		return charCount - 1;
	}
/**
* layoutText
* Draws text wrapped to the width of textArea; a '|' forces a line break.
* @return 0 if the area filled up before the text ended, 2 if the text ended below the area,
* 3 if it ended inside the area, 4 if it ended above the area.
*/
	private static int layoutText(Graphics g, String text, int screen_x,int screen_y, int charsLeft, Rect textArea, long justifyFlags) {

		g.setClip(textArea.left,textArea.top,textArea.width,textArea.height);
		g.setFont(defaultFont);
		
		int textPosition = 0;
		int textSize = 0;
		int nextPos = 0;
		int segSize = 0;
		int segIndex = 0;
		int lineYPos = screen_y + textArea.top + 2;
		int textEnd = charsLeft;
		do {
			int lineXPos = screen_x + textArea.left + 2;
			segSize = measureFit(textArea.width, text, textPosition, textEnd);
			int lineSize = defaultFont.substringWidth(text, textPosition, segSize);
			if ((segIndex = text.indexOf('|', textPosition)) == -1) {
			  textSize = segSize;
			  nextPos = segSize;
			  if ((justifyFlags & 2L) != 0)
				  lineXPos += (textArea.width - lineSize) / 2;
			}
			else {
		    textSize = segIndex - textPosition;
		      if (segSize <= textSize) {
		        textSize = segSize;
		        nextPos = segSize;
				  if ((justifyFlags & 2L) != 0)
					  lineXPos += (textArea.width - lineSize) / 2;
		      }
		      else {
				  if ((justifyFlags & 2L) != 0)
					  lineXPos += (textArea.width - defaultFont.substringWidth(text, textPosition, textSize)) / 2;
		        // skip over the '|' as well
		        nextPos = textSize + 1;
		      }
			}
			g.drawSubstring(text, textPosition, textSize, lineXPos, lineYPos, 0);
			textPosition += nextPos;
			lineYPos += (defaultFont.getHeight() + 2);
			// charsLeft counts the characters still to draw, so the text ends when it reaches
			// zero, with or without a final '|'.
			charsLeft -= nextPos;
			if (charsLeft <= 0) {
				if (lineYPos < textArea.top) {
					g.setClip(0, 0, 128, 128);
					return 4;
				}
				// This runs after lineYPos has moved to the next line, so 3 means that next line
				// would still start inside the area.
				if (lineYPos <= textArea.top + textArea.height) {
					g.setClip(0, 0, 128, 128);
					return 3;
				}
				g.setClip(0, 0, 128, 128);
				return 2;
			}
		} while (lineYPos < textArea.top + textArea.height);
		g.setClip(0, 0, 128, 128);
		return 0;
	}

	/**
	* drawText
	* Draws text onto a Graphics object at a given location
	* 
	* @param textSize number of characters to draw, -1 for the whole text
	* @param textArea area to draw in, null for the whole screen
	* @return the result of layoutText
	* 
	*/

	public static final int drawText(Graphics g, String text, int textSize,int screen_x, int screen_y, 
			Rect textArea, long justifyFlags, int colorR, int colorG, int colorB) {
		int result = 0;
		
		int savecolor = g.getColor();
		g.setColor(colorR, colorG, colorB);
		Rect area = new Rect(0, 0, 128, 128);

		if (textSize == -1)
			textSize = text.length();
		if (textArea == null)
			result = layoutText(g, text, screen_x, screen_y, textSize, area, justifyFlags);
		else
			result = layoutText(g, text, screen_x, screen_y, textSize, textArea, justifyFlags);
		g.setColor(savecolor);
		return result;
	}

	/**
	* drawImage
	* Draws a part of an image to the Graphics buffer.
	* 
	*
	* @param g graphics buffer
	* @param screenPos_x coordinates where the part should be drawn
	* @param screenPos_y 
	* @param part_width size of the part, -1 for the screen size
	* @param part_height 
	* @param img The image
	* @param sprite_x The x coordinate of the part within the image
	* @param sprite_y The y coordinate of the part within the image
	*/

	public static final void drawImage(Graphics g, int screenPos_x,
			int screenPos_y, int part_width, int part_height, Image img, int sprite_x,
			int sprite_y) {
		if (-1 == part_width)
			part_width = 128;
		if (-1 == part_height)
			part_height = 128;
		// The clip shows only the part and stays set after return. The image is shifted so
		// (sprite_x, sprite_y) lands on the screen position: sprite_x 16 at screenPos_x 40 draws
		// the image at 24.
		g.setClip(screenPos_x, screenPos_y, part_width, part_height);
		g.drawImage(img, screenPos_x - sprite_x, screenPos_y - sprite_y, 0);
	}
	
	public static final void drawImageTransformed(Graphics g, int screenPos_x,
			int screenPos_y, int part_width, int part_height, Image image, int sprite_x,
			int sprite_y, int transform) {
		int image_width = 0, image_height = 0;
		
		if (image == null) return;
		
		if (-1 == part_width) {
			part_width = 128;
		}
		if (-1 == part_height) {
			part_height = 128;
		}
		
		image_width = image.getWidth();
		image_height = image.getHeight();
		int width = image_width;
		int height = image_height;
		if (transform == 0) {
			drawImage(g, screenPos_x, screenPos_y, part_width, part_height, image, sprite_x, sprite_y);
		} else {
			g.translate(0, 0);
			
			DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
			
			// 0x1000 is replaced by a 90 degree rotation with width and height swapped
			if ((transform & 0x1000) != 0) {
				transform &= ~0x1000;
				transform |= 90;
				// The rotated image is image_height wide and image_width tall, so the part's
				// position and size are remapped into it before the flips below.
				int temp = sprite_x;
				sprite_x = sprite_y ;
				sprite_y= width - (temp + part_width);
				width = image_height;
				height = image_width;
				temp = part_width;
				part_width = part_height;
				part_height = temp;
			}
			g.setClip(screenPos_x, screenPos_y, part_width, part_height);
			// 0x2000 and 0x4000 are DirectGraphics FLIP_HORIZONTAL and FLIP_VERTICAL; a flipped
			// part is measured from the opposite edge. Example: width 64, sprite_x 0, part_width 16
			// gives 48.
			if ((transform & 0x2000) != 0) {
				sprite_x = width - (sprite_x+part_width);
			}
			if ((transform & 0x4000) != 0) {
				sprite_y = height - (sprite_y+part_height);
			}

			// A failure here is printed, and the clip is still reset below.
			try {
				directGraphics.drawImage(image, screenPos_x - sprite_x, screenPos_y - sprite_y, 0, transform);
			} catch (Exception e) { e.printStackTrace(); }
		}
		g.setClip(0, 0, 128, 128);
	}
	
	/** draw a hatch texture across a graphics buffer
	 */
	public static final void drawHatch(Graphics g, int r, int gn, int b) {
		int savecolor = g.getColor();
		g.setColor(r, gn, b);
		int i = 0;
		// Each line is the diagonal x+y=i; stepping by 2 up to 254 hatches every second diagonal
		// out to the far corner of the 128x128 screen.
		while (i < 256) {
			g.drawLine(i, 0, 0, i);
			i += 2;
		}
		g.setColor(savecolor);
	}
	
	/** draw a filled in rectangle
	 */
	public static final void fillRect(Graphics g, int x, int y, int width, int height, int r, int gn, int b) {
		int savecolor = g.getColor();
		g.setColor(r, gn, b);
		// Graphics.drawRect covers width+1 by height+1 pixels, so the +1 makes this fill match
		// drawRect with the same arguments.
		g.fillRect(x, y, width+1, height+1);
		g.setColor(savecolor);
	}

	public static final void drawRect(Graphics g, int x, int y, int width, int height, int r, int gn, int b) {
		int savecolor = g.getColor();
		g.setColor(r, gn, b);
		g.drawRect(x, y, width, height);
		g.setColor(savecolor);
	}
	
	public static final void fillScreen(Graphics g, int r, int gn, int b) {
		int savecolor = g.getColor();
		g.setColor(r, gn, b);
		g.fillRect(0, 0, 128, 128);
		g.setColor(savecolor);
	}

	public static final int randomInRange(int range1, int range2) {
		long ticks = System.currentTimeMillis();

		// A new generator is seeded from the clock on each call, so calls within the same
		// millisecond return the same number.
		Random random = new Random(ticks);
		// Clearing the sign bit keeps the remainder below non-negative.
		int randnum = random.nextInt() & 0x7fffffff;

		int randrange = range2 - range1 + 1;
		// Both ends are inclusive: 3 and 5 give a range of 3 and results 3 to 5. If range2 is
		// below range1, range1 is returned.
		if (randrange <= 0)
			randrange = 1;
		return (randnum % randrange) + range1;
	}

	/** loads an image, returning null if it can't be loaded
	 */
	public static final Image loadImage(String source) {
		
		try {
			// Any exception, including a missing resource, yields null.
			return Image.createImage(source);
		} catch (Exception e) {
			System.out.println("can't load image for " + source);
		}
		return null;
	}
}
