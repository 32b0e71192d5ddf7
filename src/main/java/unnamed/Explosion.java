package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// an explosion effect that plays its frames forward, then backward, and reports when finished
public final class Explosion extends Sprite
{

	// variables
	public static Image[] explosionImages;

	// constructor
	public Explosion() {}
	/**
	 * The type is stored after the super call, so update can make type 2 reverse earlier.
	 */
	public Explosion(byte type, int iniFrame, int maxX, int maxY, int posX, int posY, int frameCount)
	{
		// initialize the sprite
		super(iniFrame, 1, 2, frameCount, posX, posY, 0, 0, 20, maxX, maxY, 3);
		this.type = type;
		this.setFrames(Explosion.explosionImages);
	}

	// loading the explosion images
	public static void loadImages() throws IOException
	{
		// Images load only once; later calls keep the existing set.
		if (explosionImages == null)
		{
			Explosion.explosionImages = GameCanvas.loadImageSet(1, 3, "Explode", 22, 22, 256, 0);
		}
	}

	// main loop
	public final int update()
	{
		// Returns 1 only after the animation has run back below frame 0. Starting at 0 with
		// frameCount 3 and type 1, stepping one frame at a time, frames run 0,1,2,1,0 and the next
		// advance returns 1.
		int result = 0;

		// advance animation
		if (this.frameDelay > 0 && --this.frameCounter <= 0)
		{
			//reset the framecounter
			this.frameCounter = this.frameDelay;

			// reverse direction at the last frame (type 2 turns earlier)
			if (this.frameIndex >= this.frameCount - (this.type == 2 ? 3 : 1)) this.frameStep = -1;

			// advance the frame
			this.frameIndex += this.frameStep;

			// signal the explosion to be finished
			if (this.frameIndex < 0 && this.frameStep <= 0) result = 1;
		}

		return result;
	}

}
