/*
 * Base sprite holding an image strip, position, velocity, movement bounds, animation counters and
 * a list of hit boxes, each stored as {x, y, width, height, enabled}. Subclasses override update
 * and draw. advanceFrame steps the animation, and checkCollision tests this sprite's full
 * rectangle against another sprite's boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image frames[];
    public int frameIndex;
    public int frameStep;
    public int frameDelay;
    public int frameCount, frameCounter;
    public int posX, posY, width, height, layer, collidable, velX, velY, minX, minY, maxX, maxY, depth = 0;
    public boolean hidden = false;
    public boolean active;
    public byte type = 0, variant = 0, hitReaction = 0;
    public int[][] hitBoxes;

    public Sprite() {
    }
    
    public Sprite(int iniFrame, int step, int frameDelay, int frameCount, int x, int y, int speedX, int speedY, int layer, int bw, int bh, int dp) {
        this.frameCount = frameCount;
        posX = x;
        posY = y;
        velX = speedX;
        velY = speedY;
        frameIndex = iniFrame;
        frameStep = step;
        // frameCounter counts down from frameDelay, so the first frame step happens after
        // frameDelay calls.
        this.frameDelay = this.frameCounter = frameDelay;
        this.layer = layer;
        minY = minX = 0;
        // Movement bounds run from 0 to bw horizontally and from 0 to bh vertically.
        maxX = bw;
        maxY = bh;
        depth = dp;
        collidable = 1;
        active = false;
    }

    /**
     * Size comes from the first frame, and the hit box list resets to one full-size box at the
     * current position, so custom boxes must be set after this call.
     */
    public final void setFrames(Image[] image) {
        frames = image;
        width = frames[0].getWidth();
        height = frames[0].getHeight();
        hitBoxes = new int[][]{{posX, posY, width, height, collidable}};
    }

    public final void advanceFrame() {
        // frameDelay 0 freezes the animation; with delay 2, step 1 and count 3, the frame changes
        // on every second call, 0 to 1 to 2 and back to 0, and a negative step below 0 wraps to
        // the last frame.
        if(frameDelay > 0) {
            if((--frameCounter) <= 0) {
                frameCounter = frameDelay;
                if((frameIndex += frameStep) >= frameCount) {
                    frameIndex = 0;
                } else {
                    if(frameIndex < 0) {
                        frameIndex = frameCount - 1;
                    }
                }
            }
        }
    }
    
    public int update() {
        return 0;
    }

    public void draw(Graphics gx) {
        if(!hidden) {
            gx.drawImage(frames[frameIndex], posX, posY, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Returns the index of the first enabled box of s that overlaps this sprite, or -1 if none
     * does or s is this sprite.
     */
    public final int checkCollision(Sprite s) {
        if(s != this) {
            return findHitBox(s.hitBoxes);
        }
        
        return -1;
    }

    private int findHitBox(int[][] hb) {
        int hit = -1;
        for(int i = 0, length = hb.length; i < length; i ++) {
            // Strict comparisons mean touching edges do not count: a sprite at x 0 with width 10
            // misses a box starting at x 10.
            if(hb[i][4] > 0 && 
               hb[i][0] < posX + width &&
               posX < hb[i][0] + hb[i][2] &&
               hb[i][1] < posY + height &&
               posY < hb[i][1] + hb[i][3]) {
                hit = i;
                break;
            }
        }

        return hit;
    }
}
