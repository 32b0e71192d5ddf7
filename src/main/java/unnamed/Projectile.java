package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a moving projectile sprite; type 2 is a bomb drawn three times across the screen
public final class Projectile extends Sprite
{

	// variables
	public static Image[][] bulletImages; 

	// constructor
	public Projectile() {}
	public Projectile(byte type, byte variant, int maxX, int maxY, int posX, int posY, int velX, int velY, int frameCount, int layer, int frameStep)
	{
		// initialize starting stats
		super(0, frameStep, 1, frameCount, posX, posY, velX, velY, layer, maxX, maxY, 3);

		this.type = type;
		this.variant = variant;
		// Type counts from 1, so type 1 uses bulletImages[0].
		this.setFrames(bulletImages[this.type - 1]);

		if (this.type == 2)
		{
			// The bomb spans the whole play width and gets 20 extra pixels of height for the
			// bounds test in update.
			this.width = maxX;
			this.height += 20;
		}
	}

	// load frames for animation
	public static void loadImages() throws IOException
	{
		// bullets only calculate image loading once
		if (bulletImages == null)
		{
			try
			{
				// If a load throws, the error is swallowed and slots not yet filled stay as empty
				// arrays.
				bulletImages = new Image[4][0];

				bulletImages[0] = GameCanvas.loadImageSet(1, 1, "Bullet1", 5, 24, 256, 0);

				// bombs
				bulletImages[1] = GameCanvas.loadImageSet(1, 3, "Bomb", 80, 20, 256, 0);

				bulletImages[2] = GameCanvas.loadImageSet(1, 1, "Bullet2", 6, 6, 256, 0);

				bulletImages[3] = GameCanvas.loadImageSet(1, 1, "Bullet3", 8, 8, 256, 0);
			}
			catch(Exception e) {}
		}
	}

	// draw the projectile
	public final void draw(Graphics g)
	{
		// show non-hidden projectiles
		if (!this.hidden)
		{
			// draw the duplicates for the bomb
			if (this.type == 2)
			{
				// Three copies 80 pixels apart match the 80-pixel bomb frames.
				for (int a = 0; a < 3; a++)
				{
					g.drawImage(this.frames[this.frameIndex], a * 80, this.posY, 20);
				}

				// Forces a redraw on every frame while the bomb is visible.
				GameCanvas.needsRedraw = true;
			}
			else
			{
				// otherwise
				g.drawImage(this.frames[this.frameIndex], this.posX, this.posY, 20);
			}
		}
	}

	// main loop
	public final int update()
	{
		int result = 0;

		// remove the projectile once it is no longer collidable
		if (this.collidable <= 0)
		{
			return 1;
		}

		// store previous position
		int previousX = this.posX;
		int previousY = this.posY;
		
		// move the projectile
		int moveX = previousX + this.velX;
		int moveY = previousY + this.velY;

		// bomb animation
		if (this.type == 2 && !this.hidden)
		{
			// Scroll speed flips between 5 and -5 on every update.
			this.advanceFrame();

			// move between up and down
			if (GameCanvas.mapScrollSpeed > 0) GameCanvas.mapScrollSpeed = -5;
			else GameCanvas.mapScrollSpeed = 5;
		}

		// if projectile leaves the bounds, kill it
		if (this.depth == 3 && (moveX + this.width < this.minX || moveX > this.maxX || moveY + this.height < this.minY || moveY > this.maxY))
		{
			// kill non-bomb projectiles
			if (this.type != 2)
			{
				result = 1;
			}
			else
			{
				// stop and hide the bomb
				GameCanvas.mapScrollSpeed = 1;
				this.velY = 0;
				this.hidden = true;
				GameCanvas.redrawTicks = 0;
			}
		}
		else
		{

			// The hit box moves by the same offset as the sprite, so this runs before posX and
			// posY are overwritten.
			this.hitBoxes[0][0] += (moveX - this.posX);
			this.hitBoxes[0][1] += (moveY - this.posY);

			// update position of projectile
			this.posX = moveX;
			this.posY = moveY;
		}

		// return the result
		return result;
	}

}
