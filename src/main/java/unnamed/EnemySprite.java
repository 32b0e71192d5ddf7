/*
 * Moves, animates and draws enemy sprites, plays their hit and death effects, and loads the
 * per-stage image tables they share. The constructor picks a frame row from those static tables by
 * type and builds hitBoxes as absolute screen rectangles, so every later move must shift each box
 * by the same delta. Each tick, update either plays the death countdown or calls updateAi, which
 * hands types 1 and 2 to steer. It then applies a hit effect or the velocity, and returns 1 when
 * the caller should drop the enemy. draw paints the body and the hitbox parts, aiming some of them
 * with pickFrame toward GameCanvas.player, and loadImages must run for the current
 * GameCanvas.stage before any enemy is built.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemySprite extends Sprite
{
    /**
     * Reused as a per-type state byte: a y offset and drift switch for steer variant 1, the sway
     * step for variant 3 and type 9, a one-shot latch for variants 4 and 5 and types 5, 8 and 10,
     * the up or down choice for variants 8 and 9, a wall-bounce counter for types 3 and 4, and a
     * pause counter for type 11.
     */
    public byte direction;
    /**
     * animTick keeps the spawn x for type 4, which leaves once posX is back at it, and is the
     * phase flag of the type 10 hit effect; lastState is the frame the death blink restores.
     */
    public int animTick, lastState;
    /**
     * Counts ticks of the hit effect: other types run it up to 12 and reset, while type 10 counts
     * up to 50 and back down to 0; draw uses it to blink or clip the body.
     */
    public byte flashCounter;
    /**
     * The constructor chooses the row from the type; stage 1 allocates five rows and later stages
     * replace only some of them.
     */
    public static Image[][] enemyImages;
    /**
     * turretImages holds four frames, two for a live turret box and two for a destroyed one;
     * bulletImages supplies type 11 frames and the aimed parts of types 7 and 8.
     */
    public static Image[] turretImages, bulletImages;
    
    public EnemySprite(){}
    
    public EnemySprite(byte type, byte variant, int health, int maxX,
            int maxY, int x, int y, int velX, int velY,
            int frameCount, int iniFrame, byte direction, boolean active, int layer)
    {
        super(iniFrame, 1, 5, frameCount, x, y, velX,
                velY, layer, maxX, maxY, 3);
        this.active = active;
        this.direction = direction;
        this.variant = variant;
        // collidable holds health: above zero the enemy acts through updateAi, and at zero or
        // below update runs the death countdown and keeps decrementing it.
        collidable = health;
        this.type = type;

        // Rows default to type minus one, while types 7 to 10 are remapped onto shared rows, so
        // type 9 uses row 2 and types 7 and 10 both use row 3.
        int faceRow = type - 1;
        if (type == 7) faceRow = 3;
        else if (type == 9) faceRow = 2;
        else if (type == 8) faceRow = 4;
        else if (type == 10) faceRow = 3;
        if (type == 11) setFrames(bulletImages);
        else setFrames(enemyImages[faceRow]);
        // For type 4 the spawn x is kept so updateAi can send it away once it returns there; type
        // 10 uses the same field as a phase flag that must start at 0.
        this.animTick = x;
        if (type == 10) this.animTick = 0;
        
        // initHitboxes reads width and height after setFrames and may scale height, so it comes
        // after the frame row is set; the shake and flash state are cleared afterwards.
        initHitboxes();
        hitReaction = 0;
        flashCounter = 0;
    }
    
    /**
     * Builds hitBoxes as absolute screen rectangles, each row holding x, y, width, height and a
     * fifth value that draw treats as live while above 0. Because the boxes are absolute, update
     * must shift every row by each change of posX and posY.
     */
    private void initHitboxes()
    {
        // Type 5 gets five turret boxes, each with value 15.
        if (type == 5)
            hitBoxes = new int[][]{{posX+21, posY+21,10,10,15},{posX+79, posY+21,10,10,15},
            {posX+50, posY+21,10,10,15},{posX+39, posY+51,10,10,15},{posX+60, posY+51,10,10,15}};
        else if (type == 4 && variant == 1)
            hitBoxes = new int[][]{{posX+23, posY+2, 24, height -4,8},{posX+5, posY+14, width -4, 18,7}};
        else if (type == 6)
            hitBoxes = new int[][]{{posX+17, posY+2, 24, height -4,8},{posX+5, posY+7, width -4, 14,7}};
        else if (type == 7)
        {
            // Type 7 stacks boxes 40 pixels apart and multiplies height, so the bounding box used
            // for culling and edge tests spans every segment: variant 2 has three boxes and four
            // times the height.
            if (variant == 1)
            {
                hitBoxes = new int[][]{{posX+8, posY+28,16,16,5}};
                height *= 2;
            }
            else if (variant == 2)
            {
                hitBoxes = new int[][]{{posX+8, posY+24,16,16,5},{posX+8, posY+64,16,16,5},{posX+8, posY+104,16,16,5}};
                height *= 4;
            }
            else if (variant == 3 || variant == 4)
            {
                hitBoxes = new int[][]{{posX+8, posY+20,16,16,5},{posX+8, posY+60,16,16,5},{posX+8, posY+100,16,16,5},{posX+8, posY+140,16,16,5},{posX+8, posY+180,16,16,5}};
                height *= 6;
            }
        }
        else if (type == 8)
        {
            // The order of these 21 rows matters: draw paints indexes 0 to 9 as turrets, 10 to 17
            // with bulletImages and 18 to 20 with enemyImages row 2, so inserting a box shifts the
            // art of the others.
            hitBoxes = new int[][]{{posX+32, posY+9,10,10,6},{posX+32, posY+249,10,10,6},{posX+22, posY+29,10,10,6},{posX+22, posY+232,10,10,6},
            {posX+42, posY+29,10,10,6},{posX+42, posY+232,10,10,6},
            {posX+2, posY+114,10,10,6},{posX+2, posY+146,10,10,6},{posX+62, posY+114,10,10,6},{posX+62, posY+146,10,10,6},
            {posX-1, posY+82,16,16,8},{posX-1, posY+170,16,16,8},{posX+59, posY+82,16,16,8},{posX+59, posY+170,16,16,8},
            {posX+21, posY+90,16,16,8},{posX+21, posY+164,16,16,8},{posX+37, posY+90,16,16,8},{posX+37, posY+164,16,16,8},
            {posX+23, posY+54,28,28,20}, {posX+23, posY+120,28,28,20}, {posX+23, posY+186,28,28,20}};
            height *= 2;
        }
        else if (type == 9)
            hitBoxes = new int[][]{{posX+3, posY+9, 40, 14,6},{posX+12, posY, 22, 38,4}};
        else if (type == 10)
            hitBoxes = new int[][]{{posX+16, posY, width -26, height*2/3, 0},{posX+5, posY+height*2/3, width -4, height/3,100}};
        else if (type == 11)
            hitBoxes = new int[][]{{posX+3, posY, width, height, 10}};
        else hitBoxes = new int[][]{{posX+5, posY+2, width -4, height -4, collidable}};
    }

    /**
     * Fills the static image tables for GameCanvas.stage and must run before enemies are built,
     * since the constructor indexes enemyImages. Only stage 1 allocates the outer enemyImages
     * array, so other stages write into the array left by an earlier stage 1 load. Any exception
     * is caught and printed, leaving unfilled slots as they were.
     */
    public static void loadImages() throws IOException 
    {
        try {
        // All four frames come from one decoded buffer, read once and passed to each loadSprite
        // call with different trailing arguments.
        turretImages = new Image[4];
        byte[]buffer = GameCanvas.readResource("/Shot1.d");
        turretImages[0] = GameCanvas.loadSprite(10,10, 256, buffer, GameCanvas.mapKey,0,0,0);
        turretImages[1] = GameCanvas.loadSprite(10,10, 256, buffer, GameCanvas.mapKey,0,1,0);
        turretImages[2] = GameCanvas.loadSprite(10,10, 256, buffer, GameCanvas.mapKey,0,0,1);
        turretImages[3] = GameCanvas.loadSprite(10,10, 256, buffer, GameCanvas.mapKey,0,0,2);
        
        if(GameCanvas.stage == 1){
            // Each row here is replaced by a new array of its own length; row 1 is filled further
            // down from Enemy2.
            enemyImages = new Image[5][0];
            enemyImages[0] = new Image[5];
            buffer = GameCanvas.readResource("/Enemy1.d");
            enemyImages[0][0] = GameCanvas.loadSprite(32,32, 256, buffer, GameCanvas.mapKey,0,2,0);
            enemyImages[0][1] = GameCanvas.loadSprite(32,32, 256, buffer, GameCanvas.mapKey,0,0,2);
            enemyImages[0][2] = GameCanvas.loadSprite(32,32, 256, buffer, GameCanvas.mapKey,0,0,3);
            enemyImages[0][3] = GameCanvas.loadSprite(32,32, 256, buffer, GameCanvas.mapKey,0,2,4);
            enemyImages[0][4] = GameCanvas.loadSprite(32,32, 256, buffer, GameCanvas.mapKey,0,6,4);
            enemyImages[2] = GameCanvas.loadImageSet(1, 1, "Enemy3", 54,38, 256, 0);
            enemyImages[3] = GameCanvas.loadImageSet(1, 1, "Enemy4", 70,52, 256, 0);
            enemyImages[4] = GameCanvas.loadImageSet(1, 1, "Enemy5", 110,56, 256, 0);
        }
        else if(GameCanvas.stage == 2){
            // Stage 2 swaps only row 3, whose entries 1 to 4 draw stacks as type 7 segments; rows
            // 0, 2 and 4 keep their earlier images.
            enemyImages[3] = new Image[5];
            buffer = GameCanvas.readResource("/Enemy7.d");
            enemyImages[3][0] = GameCanvas.loadSprite(32,36, 256, buffer, GameCanvas.mapKey,0,0,0);
            enemyImages[3][1] = GameCanvas.loadSprite(32,36, 256, buffer, GameCanvas.mapKey,0,0,1);
            enemyImages[3][2] = GameCanvas.loadSprite(32,36, 256, buffer, GameCanvas.mapKey,0,0,2);
            enemyImages[3][3] = GameCanvas.loadSprite(32,36, 256, buffer, GameCanvas.mapKey,0,6,1);
            enemyImages[3][4] = GameCanvas.loadSprite(32,36, 256, buffer, GameCanvas.mapKey,0,6,0);
        }
        else if(GameCanvas.stage == 3)
        {
            // Row 2 becomes a frame set that draw indexes 0 to 9 for the last three type 8 boxes,
            // and row 4 gets the two frames drawn one above the other for the type 8 body.
            enemyImages[2] = GameCanvas.loadImageSet(2, 10, "Shot3", 28,28, 256, 0);
            enemyImages[4] = new Image[2];
            buffer = GameCanvas.readResource("/Enemy8.d");
            enemyImages[4][0] = GameCanvas.loadSprite(82,135, 256, buffer, GameCanvas.mapKey,0,0,0);
            enemyImages[4][1] = GameCanvas.loadSprite(82,135, 256, buffer, GameCanvas.mapKey,0,6,0);
        }
        else if(GameCanvas.stage == 4){
            enemyImages[2] = GameCanvas.loadImageSet(1, 1, "Enemy9", 40,38, 256, 0);
            enemyImages[3] = GameCanvas.loadImageSet(1, 1, "Enemy4", 70,52, 256, 0);
            enemyImages[4] = GameCanvas.loadImageSet(1, 1, "Enemy5", 110,56, 256, 0);
        }
        else if(GameCanvas.stage == 5){
            enemyImages[2] = GameCanvas.loadImageSet(1, 1, "Enemy9", 40,38, 256, 0);
            enemyImages[3] = GameCanvas.loadImageSet(1, 1, "Enemy10", 68,76, 256, 0);
            enemyImages[4] = GameCanvas.loadImageSet(1, 1, "Enemy5", 110,56, 256, 0);
        }
        
        // Row 1 is rebuilt from this same buffer in every stage, with a different frame count and
        // selection per stage.
        buffer = GameCanvas.readResource("/Enemy2.d");
        
        if(GameCanvas.stage == 1)
        {
        enemyImages[1] = new Image[8];
        // Frames come in pairs: for i = 5 the call passes i/2 = 2 and 1, and for i = 6 it passes 3
        // and 0.
        for(int i = 0; i < 8; i++)
            enemyImages[1][i] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,i/2,i%2==0?0:1);
        } else if(GameCanvas.stage == 2)
        {
            enemyImages[1] = new Image[6];
            enemyImages[1][0] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,0);
            enemyImages[1][1] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,2);
            enemyImages[1][2] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,3);
            enemyImages[1][3] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,0);
            enemyImages[1][4] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,2);
            enemyImages[1][5] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,3);
        }else if(GameCanvas.stage == 3)
        {
            enemyImages[1] = new Image[6];
            enemyImages[1][0] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,0);
            enemyImages[1][1] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,5,4);
            enemyImages[1][2] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,4);
            enemyImages[1][3] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,0);
            enemyImages[1][4] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,4);
            enemyImages[1][5] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,7,4);
        }
        else if(GameCanvas.stage == 4)
        {
            enemyImages[1] = new Image[5];
            enemyImages[1][0] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,2,0);
            enemyImages[1][1] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,0,2);
            enemyImages[1][2] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,0,3);
            enemyImages[1][3] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,1,0);
            enemyImages[1][4] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,3,0);
        }
        else if(GameCanvas.stage == 5)
        {
            enemyImages[1] = new Image[5];
            enemyImages[1][0] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,2,0);
            enemyImages[1][1] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,0,2);
            enemyImages[1][2] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,0,3);
            enemyImages[1][3] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,2,4);
            enemyImages[1][4] = GameCanvas.loadSprite(28,28, 256, buffer, GameCanvas.mapKey,0,6,4);
        }
        
        // bulletImages is replaced only for stages 2 and 5; other stages keep whatever an earlier
        // load left.
        if(GameCanvas.stage != 1)
        {
            if(GameCanvas.stage == 2)
            bulletImages = GameCanvas.loadImageSet(2, 10, "Shot2", 16,16, 256, 0);
            else if(GameCanvas.stage == 5)
                bulletImages = GameCanvas.loadImageSet(1, 2, "EBomb", 14,14, 256, 0);
        }
        } 
        catch (Exception ex) 
        {
                // Nothing is rethrown, so a failed load still returns normally and later draws
                // read whatever slots were filled.
                System.out.println("Image Error");
        }
    }
    
    /**
     * Paints the enemy only when its bounding box overlaps the screen from 0,0 to maxX,maxY.
     * Anchor 20 is TOP|LEFT, so every image is placed by its upper-left corner, and types 5, 7 and
     * 8 return after painting their boxes.
     */
    public final void draw(Graphics g) 
    {
        if(super.hidden)return;
        if(posX+width > 0 && posX < maxX && posY+height > 0 && posY < maxY)
        {
        // While a hit effect runs, the body is skipped when flashCounter is a nonzero multiple of
        // 4, so counts 4 and 8 of the 12-tick shake blink; type 10 is painted only by the clipped
        // branch at the end.
        if(type != 10 && (flashCounter == 0 || flashCounter%4 != 0))
            {
                g.drawImage(super.frames[frameIndex], posX, posY, 20);
                if(type == 8)
                {
                    // Type 8 has its second frame painted 135 pixels below the first.
                    g.drawImage(super.frames[1], posX, posY+135, 20);
                }
            }
            // Segment offsets divide the scaled height back to one original height: variant 2 has
            // height times 4, so height/4 is one segment and the three extra images sit at one,
            // two and three segment heights.
            if(type == 7)
            {
                if(variant == 1)
                {
                    g.drawImage(enemyImages[3][4], posX, posY+height/2, 20);
                }
                else if(variant == 2)
                {
                    g.drawImage(enemyImages[3][1], posX, posY+height/4, 20);
                    g.drawImage(enemyImages[3][3], posX, posY+height/2, 20);
                    g.drawImage(enemyImages[3][4], posX, posY+height/4*3, 20);
                }
                else if(variant == 3|| variant == 4)
                {
                    g.drawImage(enemyImages[3][1], posX, posY+height/6, 20);
                    g.drawImage(enemyImages[3][2], posX, posY+height/6*2, 20);
                    g.drawImage(enemyImages[3][2], posX, posY+height/6*3, 20);
                    g.drawImage(enemyImages[3][3], posX, posY+height/6*4, 20);
                    g.drawImage(enemyImages[3][4], posX, posY+height/6*5, 20);
                }
                // Each box gets an aimed frame 0 to 7 from pickFrame while its value is above 0;
                // once that value falls to 0 or below it alternates frames 8 and 9, switching
                // every two ticks.
                int l = hitBoxes.length;
                for(int i = 0; i < l; i++)
                {
                    int fr = pickFrame(i);
                    if(hitBoxes[i][4] > 0)
                    g.drawImage(bulletImages[fr], hitBoxes[i][0], hitBoxes[i][1], 20);
                    else g.drawImage(bulletImages[GameCanvas.frameCounter%4<2?8:9], hitBoxes[i][0], hitBoxes[i][1], 20);
                }
                return;
            }else
            if(type == 5)
            {
                // Live turrets alternate frames 0 and 1 every four ticks; destroyed ones alternate
                // 2 and 3 every three ticks.
                int l = hitBoxes.length;
                for(int i = 0; i < l; i++)
                {
                    if(hitBoxes[i][4] > 0)
                    g.drawImage(turretImages[GameCanvas.frameCounter%8<4?0:1], hitBoxes[i][0], hitBoxes[i][1], 20);
                    else g.drawImage(turretImages[GameCanvas.frameCounter%6<3?2:3], hitBoxes[i][0], hitBoxes[i][1], 20);
                }
                return;
            }
            else if(type == 8)
            {
                int l = hitBoxes.length;
                for(int i = 0; i < l; i++)
                {
                    // Indexes 0 to 9 are turrets, 10 to 17 aimed parts from bulletImages and 18 to
                    // 20 larger aimed parts from enemyImages row 2, matching the order built in
                    // initHitboxes.
                    if(i < 10)
                    {
                        if(hitBoxes[i][4] > 0)
                        g.drawImage(turretImages[GameCanvas.frameCounter%8<4?0:1], hitBoxes[i][0], hitBoxes[i][1], 20);
                        else g.drawImage(turretImages[GameCanvas.frameCounter%6<3?2:3], hitBoxes[i][0], hitBoxes[i][1], 20);
                    }
                    else if(i < 18)
                    {
                        int fr = pickFrame(i);
                        if(hitBoxes[i][4] > 0)
                        g.drawImage(bulletImages[fr], hitBoxes[i][0], hitBoxes[i][1], 20);
                        else g.drawImage(bulletImages[GameCanvas.frameCounter%4<2?8:9], hitBoxes[i][0], hitBoxes[i][1], 20);
                    }
                    else
                    {
                        int fr = pickFrame(i);
                        if(hitBoxes[i][4] > 0)
                        g.drawImage(enemyImages[2][fr], hitBoxes[i][0], hitBoxes[i][1], 20);
                        else g.drawImage(enemyImages[2][GameCanvas.frameCounter%4<2?8:9], hitBoxes[i][0], hitBoxes[i][1], 20);
                }
                }
                return;
            }
            else
            if(type == 9 && collidable > 0)
            {
                    // A living type 9 carries one turret frame at offset 15, 12.
                    g.drawImage(turretImages[GameCanvas.frameCounter%8<4?0:1], posX+15, posY+12, 20);
           }
           else if(type == 10 && collidable > 0)
           {
               // The clip keeps the top (height/10)*(10-flashCounter) pixels, so the body shrinks
               // in tenths as flashCounter climbs to 10 and grows back as it falls; at
               // flashCounter 4 six tenths show. The clip is then reset to the full screen.
               g.setClip(posX, posY, this.width, (height/10)*(10-flashCounter));
               g.drawImage(super.frames[frameIndex], posX, posY, 20);
               g.setClip(0,0,maxX,maxY);
           }
    }}
    
    // Chooses one of eight directional frames according to where the player is relative to the hitbox
    private int pickFrame(int box)
    {
        // Return values run clockwise from 0 (player above) through 2 (right), 4 (below) and 6
        // (left), with odd values for the diagonals; only the player's top edge is compared on the
        // vertical axis.
        int playerX = GameCanvas.player.posX;
        int playerY = GameCanvas.player.posY;
        byte r = 0;
        // The player counts as left only when its right edge is short of the box's left edge: for
        // a box at x 100, a player at x 70 with width 20 gives 90 < 100, so left.
        if(playerX+GameCanvas.player.width < hitBoxes[box][0])
        {
            if(playerY < hitBoxes[box][1])
                r = 7;
            else if(playerY > hitBoxes[box][1]+hitBoxes[box][3])
                r = 5;
            else r = 6;
        }
        else if(playerX > hitBoxes[box][0]+hitBoxes[box][2])
        {
            if(playerY < hitBoxes[box][1])
                r = 1;
            else if(playerY > hitBoxes[box][1]+hitBoxes[box][3])
                r = 3;
            else r = 2;
        }
        else
        {
            // When the spans overlap horizontally there is no level case, and a player not above
            // the top edge yields 4.
            if(playerY < hitBoxes[box][1])
                r = 0;
            else r = 4;
        }
        return r;
    }
    
    /**
     * Advances one tick and returns 1 when the caller should treat the enemy as finished: after
     * its death countdown, at once for dying types 1 and 2, or when a depth 3 sprite has left the
     * screen moving away; otherwise it returns 0.
     */
    public final int update() 
    {
        int result = 0;
        if(collidable <= 0)
        {
            // The dying body blinks: frameIndex alternates between -1 and lastState each tick,
            // while collidable keeps falling below zero as the countdown.
            if(frameIndex >= 0)frameIndex=-1;
            else frameIndex = lastState;
            collidable--;
            if(frameIndex >= 0)lastState = frameIndex;
            // m sets the countdown length: type 5 uses 25, so entering at collidable 0 it finishes
            // on the 26th dying tick, when collidable reaches -26.
            int m = type*5;
            if(type == 8)m=15;
            else if(type == 10)
            {
                m=16;
            }
            else if(type == 6||type == 9|| type == 11)m=8;
            if(type <= 2 || collidable < -m)
            {
                result = 1;
                // Types 5, 8, 10 and variant 4 of type 7 count toward bossesLeft. The zero check
                // runs for every finishing enemy, and when it passes the global frameCounter is
                // set to 10000 and the remaining energy and charges are added to the score.
                if(type == 5 || type == 8 || type==10 || (type == 7 && variant == 4))GameCanvas.bossesLeft--;
                if(GameCanvas.bossesLeft <= 0)
                    {
                        GameCanvas.frameCounter = 10000;
                        GameCanvas.score+=GameCanvas.energy+GameCanvas.powerCharges+GameCanvas.speedCharges;
                    }
            }
            
            // While dying, types other than 7 and 8 shake two pixels left and right, switching
            // every two global ticks, and all types sink one or two pixels; the boxes are moved by
            // the same delta so they stay on the body.
            int pX = posX;
            int pY = posY;
            if(type != 7 && type != 8)
                posX += GameCanvas.frameCounter%4<2?-2:2;
            posY += (type == 8 || type == 5 || type == 7) ?1:2;
            int l = hitBoxes.length;
            for(int i = 0; i < l; i++)
            {
                hitBoxes[i][0] += (posX - pX);
                hitBoxes[i][1] += (posY - pY);
            }
                return result;
        }
        // updateAi runs first so the velocity it sets applies this same tick; pX and pY hold the
        // next position until the off-screen test passes.
        updateAi();
        int pX = posX;
        int pY = posY;
        if(hitReaction != 0)
        {
            if(type != 10)
            {
                // A hit shake adds hitReaction and negates it each tick instead of applying
                // velocity; 12 is an even count, so a kick of 3 goes +3, -3 and so on, ending back
                // at the start.
                pX += hitReaction;
                hitReaction *= -1;
                flashCounter++;
                if(flashCounter >= 12)
                {
                    hitReaction = 0;
                    flashCounter = 0;
                }
            } 
            else
            {
                // Type 10 uses animTick as a phase: flashCounter rises to 50, with the sprite
                // hidden from 10 on, then falls back, showing it again at 10 and clearing all
                // effect state at 0.
                if(flashCounter<50&&animTick==0)
                {
                    flashCounter++;
                    if(flashCounter == 10)
                        hidden = true;
                    else if(flashCounter==50)
                        animTick=1;
                }
                else if(animTick==1)
                {
                    flashCounter--;
                    if(flashCounter==10)
                        hidden = false;
                    if(flashCounter<=0)
                    {
                        hidden=false;
                        hitReaction=0;
                        flashCounter=0;
                        animTick=0;
                    }
                }
                // Type 10 keeps moving only while flashCounter is above 10, that is while hidden;
                // during the shrink and grow it holds still.
                if(flashCounter > 10)
                {
                    pX += velX;
                    pY += velY;
                }
            }
        }
        else
        {
            pX += velX;
            pY += velY;
        }
        // A depth 3 sprite is dropped only when fully outside a screen edge and still moving
        // outward, so one entering from off-screen is kept; returning here leaves posX, posY and
        // the boxes unmoved.
        if(depth == 3)
        {
            if(   (pX+width < minX && velX < 0)
                    || (pX > maxX && velX > 0)
                    || (pY+height < minY && velY < 0)
                    || (pY > maxY && velY > 0))
            {
                return 1;
            }
        }
        int l = hitBoxes.length;
        for(int i = 0; i < l; i++)
        {
            // The boxes are shifted before posX and posY are overwritten, since the delta is
            // computed from the old values.
            hitBoxes[i][0] += (pX - posX);
            hitBoxes[i][1] += (pY - posY);
        }
        posX = pX;
        posY = pY;
       return 0;
    }
    
    /**
     * Movement for types 1 and 2, chosen by variant. The sprite's own frameCounter and frameDelay
     * serve as a countdown, separate from the global GameCanvas.frameCounter used for timing, and
     * on the periodic ticks listed per variant frameStep is set to 100 and the method returns at
     * once.
     */
    private void steer()
    {
        byte skill = GameCanvas.difficulty;
        if(variant == 1 || variant == 11 || variant == 12)
        {
            // Variant 1 gains a one-pixel drift toward the player once on screen, unless direction
            // is 10; direction also shifts the turn line below maxY*2/3.
            if(variant == 1 && direction != 10 && posY > 0)
                    if(velX == 0)
                        velX += GameCanvas.player.posX>posX?1:-1;
            if(frameIndex == 0 && posY > (maxY*2/3)+direction)
                    frameIndex=1;
            // Frame 1 waits frameDelay ticks, then frame 2 starts and velY is reversed so the
            // sprite heads back up.
            if(frameIndex == 1 && frameDelay > 0)
            {
                frameCounter--;
                if(frameCounter<=0)
                {
                    frameCounter=frameDelay;
                    frameIndex = 2;
                    velY = -velY;
                }
            }
            // Above difficulty 2 frameStep is raised every 30 ticks; above difficulty 1 it is also
            // raised every 20 ticks while rising in the upper half.
            if((skill > 2 && GameCanvas.frameCounter%30==0) 
            || (skill > 1 && GameCanvas.frameCounter%20==0 && velY < 0 && posY < maxY/2))
            {
                frameStep=100;
                return;
            }
        }
        else if(variant == 2)
        {
            // Velocity starts toward the far side: a centre left of mid screen gives velX 1.
            if(posY > 0 && velX == 0)
                velX = posX+width/2<maxX/2?1:-1;
            // Past half height the drift becomes a dash: velX 1 turns into 11 with frame 4, -1
            // into -11 with frame 3, and because the speed is then 11 this happens only once.
            if(posY > maxY/2 && velX >= -1 && velX <= 1)
            {
                velX*=11;
                frameIndex = velX>0?4:3;
                return;
            }
        }
        else if(variant == 3)
        {
            if(posY >0)
            {
                // velX changes by direction each tick and turns once past 9 or -9, so it sways
                // between about -10 and 10; frames 4, 0 and 3 follow the speed.
                velX += direction;
                if(velX > 9)direction=-1;
                if(velX < -9)direction=1;
                if(velX > 5)frameIndex = 4;
                else if(velX < -5)frameIndex=3;
                else frameIndex=0;
            }
            if(skill > 2 && GameCanvas.frameCounter%30==0)
            {
                frameStep=100;
                return;
            }
        }
        else if(variant == 4 || variant == 5)
        {
            // Variants 4 and 5 loop once on a fixed schedule: direction latches the start when the
            // sprite crosses mid screen, setting frame 3 or 5 and velY 7.
            frameDelay=2;
            if(direction == 0 && ((variant == 4 && posX+width > maxX/2)||(direction == 0 && variant == 5 && posX<maxX/2)))
            {
                frameIndex = variant == 4?3:5;
                velY = 7;
                direction=1;
            }
            // The frame advances every two ticks until it reaches 2 (variant 4, counting up) or 6
            // (variant 5, counting down), each frame fixing a heading of speed 11 on one axis or 8
            // on both. Variant 4 from 3 runs 4 down, 5 down-left, 6 left, 7 up-left, 0 up, 1
            // up-right, 2 right, then stops changing; frame 3 keeps the velocity it had.
            if((variant == 4 && frameIndex != 2) || (variant == 5 && frameIndex != 6))
            {
                if(frameDelay>0)
                    frameCounter--;
                if(frameCounter>0)return;
                frameCounter=frameDelay;
                if(variant == 4)
                {
                    frameIndex++;
                    if(frameIndex > 7)frameIndex=0;
                }
                else
                {
                    frameIndex--;
                    if(frameIndex < 0)frameIndex=7;
                }
                if(frameIndex == 2)
                {
                    velY=0;
                    velX = 11;
                    return;
                }
                if(frameIndex == 6)
                {
                    velY=0;
                    velX = -11;
                    return;
                }
                if(frameIndex == 7)
                {
                    velY = -8;
                    velX = -8;
                    return;
                }
                if(frameIndex == 4)
                {
                    velY = 11;
                    velX = 0;
                    return;
                }
                if(frameIndex == 0)
                {
                    velY = -11;
                    velX = 0;
                    return;
                }
                if(frameIndex == 1)
                {
                    velY = -8;
                    velX = 8;
                    return;
                }
                if(frameIndex == 5)
                {
                    velY = 8;
                    velX = -8;
                    return;
                }
            }
        }
        else if(variant == 6 || variant == 7)
        {
            // Variants 6 and 7 cross sideways and switch to frame 1 or 4 within 68 pixels of the
            // far edge, then after frameDelay ticks flip velX and take frame 2 or 5.
            if((frameIndex == 0 && variant == 6 && posX > maxX-68)
                || (frameIndex == 3 && variant == 7 && posX+width < 68))
            {
                frameIndex = variant == 6 ? 1 : 4;
            }
            if((frameIndex == 1 || frameIndex == 4) && frameDelay > 0)
            {
                frameCounter--;
                if(frameCounter<=0)
                {
                    frameCounter=frameDelay;
                    frameIndex = variant == 6 ? 2 : 5;
                    velX = -velX;
                }
            }
            if(skill > 1 && GameCanvas.frameCounter%30==0)
            {
                frameStep=100;
                return;
            }
        }
        else if(variant == 8 || variant == 9)
        {
            // In the middle third of the screen the sprite turns vertical, up when direction is 0
            // and down otherwise; with maxX 240 that band lies between 80 and 160.
            if((frameIndex == 0 && posX+width>maxX/3 && posX+width<maxX*2/3)
                ||(frameIndex == 3 && posX<maxX*2/3 && posX>maxX/3))
            {
                if(variant==8)
                    frameIndex=(direction == 0?1:2);
                else if(variant==9)
                    frameIndex=(direction == 0?4:5);
                velY=(direction==0?-7:7);
            }
            else if(((frameIndex == 1 || frameIndex == 2) && posX+width>maxX*2/3)
                   || ((frameIndex == 4 || frameIndex == 5) && posX < maxX/3))
            {
                // Once its leading edge leaves the far side of the band it levels out with velY 0
                // and the base frame of its variant.
                frameIndex=variant==8?0:3;
                velY = 0;
            }
            if(skill > 1 && GameCanvas.frameCounter%30==0)
            {
                frameStep=100;
                return;
            }
        }
        else if(variant == 10)
        {
            // Variant 10 only raises frameStep, every 30 ticks above difficulty 2.
            if(skill > 2 && GameCanvas.frameCounter%30==0)
            {
                frameStep=100;
                return;
            }
        }
    }
    
    /**
     * Sets velocity, frames and frameStep for the coming tick from type and variant; update
     * applies the velocity afterwards.
     */
    private void updateAi()
    {
        if(type == 1 || type == 2)
            steer();
        else
        if(type == 3)
        {
            // Type 3 enters from above and stops on row 30 when a tick lands it in 25 to 29,
            // heading right if direction was 0; direction is then reset to count wall bounces.
            if(posY >= 25 && posY < 30)
            {
                velY = 0;
                posY = 30;
                if(direction == 0)
                    velX = 7;
                else velX=-7;
                direction=0;
            }
            // Each wall bounce sets a speed of 6 plus twice the variant, so variant 2 moves at 10.
            if(posX < minX)
            {
                velX = 6+(variant*2);
                direction++;
            }
            else if(posX+width > maxX)
            {
                velX = -6-(variant*2);
                direction++;
            }
            // After two bounces for variant 1 or six for the others, it dives once either side
            // edge lies within the player's horizontal span; at difficulty 2 it falls 19 pixels
            // per tick.
            if(direction >= (variant == 1 ? 2 : 6)
                && ((posX >= GameCanvas.player.posX && posX <= GameCanvas.player.posX+GameCanvas.player.width)
                || (posX+width >= GameCanvas.player.posX && posX+width <= GameCanvas.player.posX+GameCanvas.player.width)))
            {
                velX = 0;
                velY = 7+6*GameCanvas.difficulty;
                return;
            }
            // Only on row 30 is frameStep raised, every 40/difficulty ticks, so difficulty must be
            // nonzero; difficulty 2 gives every 20 ticks.
            if(GameCanvas.frameCounter % (40/GameCanvas.difficulty) == 0 && posY == 30)
            {
                frameStep=100;
                return;
            }
        }
        else if(type == 4)
        {
            if(posY < maxY/3)
            {
                // Type 4 patrols its own half, judged from the spawn x in animTick: a left-half
                // start bounces between x 12 and mid screen, a right-half start between mid screen
                // and 12 pixels from the right, and each bounce increments direction.
                if(direction < 5)
                {
                    if(velX == 0)
                    {
                        velX = animTick+width/2<maxX/2?4:-4;
                        velY = 0;
                    }
                    else if(posX+width/2 > maxX/2 && velX > 0 && animTick+width/2<maxX/2)
                    {
                        direction++;
                        velX = -4;
                    }
                    else if(posX < 12 && velX < 0 && animTick+width/2<maxX/2)
                    {
                        direction++;
                        velX = 4;
                    }
                    else if(posX < maxX/2 && velX < 0 && animTick+width/2>maxX/2)
                    {
                        direction++;
                        velX = 4;
                    }
                    else if(posX+width > maxX-12 && velX > 0 && animTick+width/2>maxX/2)
                    {
                        direction++;
                        velX = -4;
                    }
                }
                else
                {
                    // After five bounces it waits for posX to equal the spawn x exactly, then
                    // rises at 4 per tick.
                    if(posX == animTick)
                    {
                        velX=0;
                        velY=-4;
                    }
                }
                // While in the top third it raises frameStep every 50/difficulty ticks.
                if(GameCanvas.frameCounter % (50/GameCanvas.difficulty) == 0)
                {
                    frameStep=100;
                    return;
                }
            }
        }
        else 
        if((type == 5 && variant != 2)|| type == 8)
        {
            // Once direction latches below y 6, type 5 moves at 4 pixels sideways and type 8 at 1,
            // bouncing off both side edges and within a vertical band: type 5 between 0 and half
            // height, type 8 between -maxY/3 and maxY*4/3.
            int s = 1;
            if(type == 5)s=4;
            if(direction == 0 && posY > 6)
            {
                velX = s;
                velY = 2;
                direction=1;
            }
            else if(direction == 1)
            {
                if(posX < 0)velX = s;
                else if(posX+width > maxX)velX=-s;
                if(posY < (type == 5?0:-maxY/3))velY=2;
                else if(posY+height > (type == 5?maxY/2:maxY*4/3))velY=-2;
            }
            if(direction == 1 && type == 5)
            {
                // Later assignments win: at global tick 60 frameStep is set to 100 and then to
                // 110, while at 20 or 40 it stays 100.
                if(GameCanvas.frameCounter%10==0)
                {
                    if(GameCanvas.frameCounter%20==0)
                    {
                       frameStep=100; 
                    }
                    if(GameCanvas.frameCounter%30==0)
                    {
                        frameStep=110;
                        return;
                    }
                }
            }
            else if(type == 8)
            {
                // Type 8 checks 60, 80 and 40 in turn, later hits overriding, whether or not it
                // has latched: tick 240 ends at 110, tick 120 at 100 and tick 60 at 120.
                if(GameCanvas.frameCounter%60==0)
                {
                    frameStep=120;
                }
                if(GameCanvas.frameCounter%80==0)
                {
                        frameStep=110;
                        return;
                }
                if(GameCanvas.frameCounter%40==0)
                {
                        frameStep=100;
                        return;
                }
            }
        }
        else if(type == 5 && variant == 2)
        {
            // Variant 2 of type 5 drops to mid height, turning up if it is on the right half, then
            // runs the screen edge at speed 3: right along the bottom, up the right side, left
            // along the top and down the left side.
            if(direction == 0 && posY+height/2 >= maxY/2)
            {
                direction = 1;
                if(posX+width/2>maxX/2)
                    velY=-2;
            }
            if(direction == 1)
            {
                if(posY+height >= maxY-2 && posX+width < maxX-2)
                {
                    velY=0;
                    velX=3;
                }
                else if(posY+height >= maxY-2 && posX+width >= maxX-2)
                {
                    velY=-3;
                    velX=0;
                }
                else if(posY <= 2 && posX > 2)
                {
                    velY=0;
                    velX=-3;
                }
                else if(posY <= 2 && posX <= 2)
                {
                    velY=3;
                    velX=0;
                }
            }
                // Its frameStep schedule matches the other type 5 variants but runs before and
                // after the latch.
                if(GameCanvas.frameCounter%10==0)
                {
                    if(GameCanvas.frameCounter%20==0)
                    {
                       frameStep=100; 
                    }
                    if(GameCanvas.frameCounter%30==0)
                    {
                        frameStep=110;
                        return;
                    }
                }
        }
        else if(type == 7)
        {
            if(variant == 4)
            {
                // Variant 4 bobs one pixel per tick around maxY/3.
                if(posY > maxY/3)velY=-1;
                else if(posY+height < maxY/3)velY=1;
            }
            // Variants below 4 raise frameStep every 60 ticks and variant 4 every 90.
            if(variant < 4 && GameCanvas.frameCounter%60==0 || variant == 4 && GameCanvas.frameCounter%90==0)
            {
                frameStep=100;
                return;
            }
        }
        else if(type == 9)
        {
            // Type 9 sways like steer variant 3 but turns past 6 and -6, and raises frameStep
            // every 20 ticks.
            velX += direction;
                if(velX > 6)
                    direction = -1;
                if(velX < -6)
                    direction = 1;
                if(GameCanvas.frameCounter % 20 == 0)
                {
                    frameStep = 100;
                    return;
                }
        }
        else if(type == 11 )
        {
            // Type 11 flips between frames 0 and 1 each tick. Every 50 ticks, once posY is over
            // 14, it stops and raises frameStep, and direction counts the pause: the stopping call
            // already counts 1, so velY 2 returns on the 21st call.
            frameIndex = 1-frameIndex;
            if(GameCanvas.frameCounter%50==0&&posY>14)
                {
                    velY=0;
                    frameStep=100;
                    direction = 0;
                }
            if(velY == 0)
            {
                direction++;
                if(direction > 20)velY=2;
            }
        }
        else if(type == 10)
        {
            // Type 10 latches once posY passes 14, and in the same call turns horizontal at speed
            // 14, bouncing off both side edges.
            if(direction == 0 && posY > 14)
            {
                direction=1;
            }
            if(direction == 1)
            {
                velY=0;
                velX=14;
                direction=2;
            }
            if(posX < 0)velX=14;
            else if(posX+width > maxX)velX = -14;
            if(velY == 0)
            {
                // While moving sideways it sets frameStep every 20 ticks: 120 on multiples of 200,
                // 110 on multiples of 40, otherwise 100, so tick 60 gives 100 and tick 80 gives
                // 110.
                if(GameCanvas.frameCounter%20==0)
                {
                if(GameCanvas.frameCounter%200==0)
                {
                       frameStep=120; 
                        return;
                }
                if(GameCanvas.frameCounter%40==0)
                {
                        frameStep=110;
                        return;
                }
                frameStep=100;
                }
            }
        }
    }
}
