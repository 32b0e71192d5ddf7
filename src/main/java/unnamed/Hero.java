/*
 * Player ship sprite. loadFrames must run before any constructor call, because the constructor
 * passes the static images array to setFrames; loadFrames also sets moveLimit from
 * GameCanvas.heroIndex. Each update checks for death through GameCanvas.energy, toggles a blink
 * frame while blinkTimer runs, and accelerates toward the held direction. It then moves the ship
 * within its bounds, keeping the single hit box in step. update returns 0 normally, 1 when the
 * last life is gone, and 2 on respawn.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
    /**
     * moveDir values as read in update: 0 none, 1 left, 2 right, 3 up, 4 down.
     */
    public byte moveDir, blinkTimer;
    public static byte moveLimit;
    public static Image images[];
    /**
     * Frame to restore after blinking, captured whenever the current frame is below 3.
     */
    public int savedFrame;

    public Hero() {
    }
    
    public Hero(int x, int y, int bw, int bh, int frameCount) {
        super(0, 1, 2, frameCount, x, y, 0, 0, 12, bw, bh, 0);
        setFrames(images);
        blinkTimer = 0;
        moveDir = 0;
        // Replaces setFrames' full-size box with one inset 3 px at the sides and 2 px at top and
        // bottom, so a 36x36 ship collides as 30x32.
        hitBoxes = new int[][]{{posX + 3, posY + 2, width - 6, height - 4, collidable}};
    }

    public static void loadFrames(byte shipClass) throws IOException {
        images = new Image[3];
        
        byte[] data = GameCanvas.readResource("/Hero" + shipClass + ".d");
        images[0] = GameCanvas.loadSprite(36, 36, 256, data, GameCanvas.mapKey, 0, 0, 0);
        images[1] = GameCanvas.loadSprite(36, 36, 256, data, GameCanvas.mapKey, 0, 0, 1);
        images[2] = GameCanvas.loadSprite(36, 36, 256, data, GameCanvas.mapKey, 0, 4, 1);
        // The speed cap grows with heroIndex: index 1 gives 8, reached in two steps of 4.
        moveLimit = (byte)(4 * GameCanvas.heroIndex + 4);
    }

    public final int update() {
        // Energy at -5 or below costs a life; a respawn centres a 36-wide ship at x 102, y 284
        // with energy reset to 100.
        if(GameCanvas.energy <= -5) {
            if((--GameCanvas.lives) <= 0) {
                GameCanvas.gameOver = true;
                GameCanvas.frameCounter = 0;
                return 1;
            } else {
                GameCanvas.energy = 100;
                posX = 120 - width / 2;
                posY = 284;
                return 2;
            }
        }

        if(frameIndex < 3) {
            savedFrame = frameIndex;
        }
        // While blinkTimer runs, the frame alternates between 3 and the saved frame on each
        // update, and the saved frame is restored when the timer reaches 0.
        if(blinkTimer > 0) {
            if(frameIndex < 3) {
                frameIndex = 3;
            } else {
                frameIndex = savedFrame;
            }

            blinkTimer --;
            if(blinkTimer <= 0) {
                frameIndex = savedFrame;
            }
        }

        if(GameCanvas.energy > 0) {
            // Only one axis changes per update, in steps of 4, and nothing here slows the ship
            // when moveDir is 0; with limit 8, velX goes 0, -4, -8 and stops because -8 > -8 is
            // false.
            if(moveDir == 1 && velX > -moveLimit) {
                velX -= 4;
            } else {
                if(moveDir == 2 && velX < moveLimit) {
                    velX += 4;
                } else {
                    if(moveDir == 3 && velY > -moveLimit) {
                        velY -= 4;
                    } else {
                        if(moveDir == 4 && velY < moveLimit) {
                            velY += 4;
                        }
                    }
                }
            }
            // Past frame 10000 the ship is forced straight up at 16 px per update.
            if(GameCanvas.frameCounter > 10000) {
                moveDir = 0;
                velX = 0;
                velY = -16;
            }
            
            if((velX != 0) || (velY != 0)) {
                int dx = posX;
                int dy = posY;
                dx += velX;
                dy += velY;
                if(dx > maxX - width) {
                    dx = maxX - width;
                } else {
                    if(dx < 0) {
                        dx = 0;
                    }
                }

                if(dy + height > maxY) {
                    dy = maxY - height;
                } else {
                    // Before frame 10000 the top edge stops at 0; after it the ship may leave the
                    // top until its bottom is 30 px above the screen.
                    if(dy < 0 && GameCanvas.frameCounter < 10000) {
                        dy = 0;
                    } else {
                        if(dy + height + 30 < 0 && GameCanvas.frameCounter > 10000) {
                            dy = -height - 30;
                        }
                    }
                }
                // The hit box shifts by the same delta as the position, so its inset stays fixed
                // relative to posX and posY.
                hitBoxes[0][0] += dx - posX;
                hitBoxes[0][1] += dy - posY;
                posX = dx;
                posY = dy;
            }
        } else {
            // At zero energy the ship is held still.
            velX = 0;
            velY = 0;
        }

        return 0;
    }

    public final void draw(Graphics gx) {
        if(!super.hidden) {
            gx.drawImage(images[frameIndex], posX, posY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
