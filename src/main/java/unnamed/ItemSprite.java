/*
 * Runs a falling pickup: it moves by its velocity each update, asks to be removed when disabled or
 * off-screen, and changes its frame after projectile hits are counted into frameDelay by
 * SpriteList. loadImages must run before any instance or SpriteList is built.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ItemSprite extends Sprite
{

    public static Image[] images;

    public final int update()
    {
        int newX, newY;
        if ( collidable <= 0 )
            return 1;
        // Each flip toggles frameIndex between 0 and 1; on the fourth flip it becomes 2 and stays
        // there, since 1 - 2 = -1 is reset to 2.
        if ( frameDelay > 5 )
        {
            frameDelay = 0;
            frameIndex = (byte) ( 1 - frameIndex );
            frameStep ++;
            if ( frameStep > 3 )
                frameIndex = 2;
        }
		newX = posX + velX;
		newY = posY + velY;
		if ( depth == 3 && ( newX + width < minX || newX > maxX || newY > maxY ) )
			return 1;
        hitBoxes[0][0] += newX - posX;
        hitBoxes[0][1] += newY - posY;
        posX = newX;
        posY = newY;
        // Resetting the fall speed each move means a -6 kick from a hit lasts one frame.
        velY = 1;
        return 0;
    }

    public static void loadImages() throws IOException
    {
	    if ( images == null )
	        images = GameCanvas.loadImageSet( 1, 3, "Items", 22, 22, 256, 0 );
    }

    public ItemSprite() {}

    public ItemSprite( int maxX, int maxY, int x, int y, int velX, int velY, int frameCount )
    {
        super( 0,0,0,frameCount, x, y,velX,velY, 9, maxX, maxY, 3);
        this.setFrames( images ); 
    }
}
