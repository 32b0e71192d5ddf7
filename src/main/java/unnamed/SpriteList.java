/*
 * Holds the scene's sprites in ascending layer order and runs their per-frame logic; paint draws
 * in list order, so higher layers land on top. update calls each sprite's update, fires enemy shot
 * patterns once frameStep reaches 100, removes finished sprites, and for the hero and player shots
 * asks findTarget for the first overlap and lets resolveCollision apply damage, pickups, score and
 * explosions through GameCanvas statics. Whenever a sprite is inserted at or before the index
 * being processed, that index is moved up so it still names the same sprite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList extends Vector
{

    /**
     * An exception from one sprite's draw is swallowed so the remaining sprites are still painted.
     */
    public final void paint( Graphics g ) {

        for ( int i = 0,
                n = size() ; i < n ; i++ ) {
            try {
                ((Sprite) elementAt(i)).draw( g );
            } catch ( Exception e ) {}
        }
    }
    /**
     * Binary search on layer; an empty list inserts at 0 because last starts above current. For
     * layers [1,3,5] inserting 4: the middle gives 3 so ind=2, then 5 so count=2, and with last=5
     * above 4 the sprite goes to index 2.
     */
    public final int insertSorted( Sprite insert )
    {
        int ind = 0;
        int count = size();
        int origIndex = 0;
        int current = insert.layer;
        int last = current + 1;
        while( count > ind )
        {
            origIndex = ( ind + count ) / 2;
            last = ((Sprite) elementAt( origIndex )).layer;
            if ( current < last )
                count = origIndex;
            else 
                ind = origIndex + 1;
            // On an equal layer the sprite goes right after that match, not necessarily after
            // every equal: in [3,3,3] a new 3 lands at index 2.
            if ( current == last )
                break;
        }
        if ( current >= last )
          origIndex++; 
        insertElementAt( insert, origIndex );
        return origIndex;
    }    
   
    /**
     * myPos indexes the acting sprite (hero or player shot), collData[0] the sprite it hit and
     * collData[1] that sprite's hit box. Effects go straight into the sprites and GameCanvas
     * statics; both exits return false and update ignores the result.
     */
    private boolean resolveCollision( int myPos, int[] collData )
    {
        Sprite mySprite = (Sprite) this.elementAt( myPos );
        Sprite otherSprite = (Sprite) this.elementAt( collData[0] );
        Class first = mySprite.getClass();
        Class second = otherSprite.getClass();
        int explosions = 1;
        if ( first == projectileClass )
        {
            // A type 1, variant 1 shot on an item at frame 0 or 1 is consumed; the item gets one
            // more frameDelay count, which ItemSprite.update turns into a frame change, and a -6
            // kick to velY.
            if ( second == itemClass && otherSprite.frameIndex < 2 &&
                mySprite.type == 1 && mySprite.variant == 1 )
            {
                removeElementAt( myPos );
                otherSprite.frameDelay ++;
                otherSprite.velY -= 6;
            }
            else if ( second == projectileClass && otherSprite.type > 2 && otherSprite.variant == 1 &&
                mySprite.type == 2 && mySprite.variant == 1 )
                    otherSprite.collidable = 0;
            else if ( second == enemyClass && ( mySprite.type == 1 && mySprite.variant == 1 
                || mySprite.type == 2 && mySprite.variant == 1 ) )
            {
                // A type 1 shot is used up, and myPos is lowered to follow its removal before
                // being passed on.
                if ( mySprite.type == 1 && mySprite.variant == 1 )
                {
                    removeElementAt( myPos );
                    myPos --;
                }
                // Column 4 of a hit box is its health: a type 2 shot takes 5, a type 1 shot takes
                // 1, clamped at 0.
                if ( mySprite.type == 2 && mySprite.variant == 1 )
                    otherSprite.hitBoxes[ collData[1] ][4] -= 5;
                else 
                    otherSprite.hitBoxes[ collData[1] ][4] --;
                if ( otherSprite.hitBoxes[ collData[1] ][4] < 0 )
                    otherSprite.hitBoxes[ collData[1] ][4] = 0;
                // collidable is rebuilt as the sum of all hit-box health, so the enemy dies only
                // when every box is empty; boxes at 3, 0 and 2 give 5.
                int n = otherSprite.hitBoxes.length;
                otherSprite.collidable = 0;
                for ( int i = 0; i < n; i++ )
                    otherSprite.collidable += otherSprite.hitBoxes[i][4]; 
                if ( otherSprite.type == 5 || otherSprite.type == 8 || 
                    otherSprite.type == 11 || otherSprite.type == 9 || otherSprite.type == 10 )
                    GameCanvas.score += 5;
                else if ( otherSprite.type == 7 )
                    GameCanvas.score += 2;
                // Types 3, 4 and 11 react whenever the remaining total is a multiple of 5,
                // including 0, and type 10 at each positive multiple of 10; findTarget skips
                // enemies with non-zero hitReaction, so they cannot be hit meanwhile.
                if ( ( otherSprite.type == 3 || otherSprite.type == 4 ||
                    otherSprite.type == 11 ) && otherSprite.collidable % 5 == 0 )
                    otherSprite.hitReaction = (byte )  ( otherSprite.type == 4 ? -2 : -1 );
                else if ( otherSprite.type == 10 && otherSprite.collidable > 0 &&
                    otherSprite.collidable % 10 == 0 )
                    otherSprite.hitReaction = (byte) 1;
                if ( otherSprite.collidable <= 0 )
                {
                    // Only kills of active enemies advance the wave; every waveSize-th such kill
                    // drops an item.
                    if ( otherSprite.active )
                    {
                        GameCanvas.wavePhase ++ ;
                        // A 40-wide enemy at x 100 with a 22-wide item gives x = 100 + 9 = 109. If
                        // the item lands at or before myPos, myPos moves up to stay on the shot.
                        if ( GameCanvas.wavePhase >= GameCanvas.waveSize )
                        {
                            // drop an item centred on the destroyed enemy
                            if ( this.insertSorted( new ItemSprite( 
                                240, 320,
                                otherSprite.posX + ( otherSprite.width - this.itemWidth ) / 2,
                                otherSprite.posY + ( otherSprite.height - this.itemHeight ) / 2,
                                0, 2, 3 ) ) <= myPos )
                                      myPos ++;
                            GameCanvas.wavePhase = 0;
                        }
                    }
                    explosions = awardScore( otherSprite.type, otherSprite.variant );                                                                                                              
                    
                    // Type 8 explosions use a box shifted 6 left and 30 down and narrowed by 10.
                    if ( otherSprite.type == 8 )
                        GameCanvas.placeExplosions( (byte) 1, myPos, otherSprite.posX - 6, 
                            otherSprite.posY + 30, otherSprite.width - 10, otherSprite.height, 
                            this.explosionWidth, this.explosionHeight, explosions );
                    else
                        GameCanvas.placeExplosions( (byte) 1, myPos, otherSprite.posX, 
                            otherSprite.posY, otherSprite.width, otherSprite.height, 
                            this.explosionWidth, this.explosionHeight, explosions );
                    return false;
                    
                }
                // A hit that does not kill shows one small explosion 6 pixels above the shot.
                GameCanvas.placeExplosions( (byte) 2, myPos, mySprite.posX, mySprite.posY - 6, 
                    mySprite.width, mySprite.height, this.explosionWidth, this.explosionHeight, 1 );
            }
        }
        else if ( first == heroClass )
        {
            // The item is disabled, so its next update returns 1 and update removes it; frameIndex
            // picks the bonus, with energy capped at 999 in each case.
            if ( second == itemClass )
            {
                otherSprite.collidable = 0;
                if ( otherSprite.frameIndex == 0 )
                {
                    GameCanvas.speedCharges += 300;
                    GameCanvas.energy += 20;
                    if ( GameCanvas.energy > 999 )
                        GameCanvas.energy = 999;
                }
                else if ( otherSprite.frameIndex == 1 )
                {
                    GameCanvas.powerCharges += 300;
                    GameCanvas.energy += 20;
                    if ( GameCanvas.energy > 999 )
                        GameCanvas.energy = 999;
                }
                else if ( otherSprite.frameIndex == 2 )
                {
                    GameCanvas.energy += 50;  
                    if ( GameCanvas.energy > 999 )
                        GameCanvas.energy = 999;      
                }
            }
            else if ( second == enemyClass )
            {
                // Contact costs the enemy 5 health unless it is type 5; a kill here awards score
                // but, unlike a shot kill, does not advance the wave counter.
                if ( otherSprite.type != 5 )
                {
                    otherSprite.collidable -= 5;
                    if ( otherSprite.collidable <= 0 )
                    {
                        explosions = awardScore ( otherSprite.type, otherSprite.variant );
                        GameCanvas.placeExplosions( (byte) 1, myPos, otherSprite.posX, 
                            otherSprite.posY, otherSprite.width, otherSprite.height, 
                            this.explosionWidth, this.explosionHeight, explosions );
                    }
                }
                // While blinkTimer is above 0 update skips the hero's collision checks. Damage
                // grows with difficulty: at difficulty 2 a contact costs 16 energy.
                GameCanvas.player.blinkTimer = 10;
                GameCanvas.energy -= 8 + 4 * GameCanvas.difficulty;
                // Running out also stops the hero's collision checks, since update requires energy
                // above 0.
                if ( GameCanvas.energy < 0 )
                {
                    GameCanvas.energy = 0;
                    GameCanvas.player.blinkTimer = 80;
                    GameCanvas.player.savedFrame = 0;
                }
            }
            else if ( second == projectileClass )
            if ( otherSprite.type > 2 )
            {
                otherSprite.collidable = 0;
                GameCanvas.player.blinkTimer = 10;
                GameCanvas.energy -= 4 + 4 * GameCanvas.difficulty;
                if ( GameCanvas.energy < 0 )
                {
                    GameCanvas.energy = 0;
                    GameCanvas.player.blinkTimer = 80;
                    GameCanvas.player.savedFrame = 0;
                }

            }
        }
        return false;
    } 
    /**
     * Adds a kill score that grows with stage and returns the explosion count. At stage 2 a type 3
     * variant 1 kill adds 70 and returns 4; types 5, 8, 10 give 500 + 100 * stage and 10; types 4,
     * 9, 11 give 100 + 20 * stage and 4; others 10 + 2 * stage and 1.
     */
    private static int awardScore( int type, int variant )
    {
        int explosions = 1;
        if ( type == 3 || type == 7 )
        {
            GameCanvas.score += 50 + GameCanvas.stage * 10;
            explosions += 1 + variant * 2;
        }
        else if ( type == 5 || type == 8 || type == 10 )
        {
            GameCanvas.score += 500 + GameCanvas.stage * 100;
            explosions += 9;
        }
        else if ( type == 4 || type == 9 || type == 11 )
        {
            GameCanvas.score += 100 + GameCanvas.stage * 20;
            explosions += 3;
        }
        else 
            GameCanvas.score += 10 + GameCanvas.stage * 2;
        return explosions;
    }
    /**
     * i advances only when the current sprite stays; after a removal the next sprite slides into
     * slot i. An exception from any sprite is swallowed and that slot is skipped.
     */
    public final void update( ) {
        Class objType;
        // the element count is taken once per pass
        int count = size();
        int i = 0;
        while ( i < count ) {
            try {
                Sprite sprite = (Sprite) this.elementAt( i );
                objType = sprite.getClass();
                // Bit 0 of the result requests removal below.
                int st = sprite.update();
                // frameStep of 100 or more means the sprite fires, and each branch resets it to 0;
                // x and y are the player's centre, the target of aimed shots.
                if ( sprite.frameStep >= 100 )
                {
                    int x = GameCanvas.player.posX + GameCanvas.player.width / 2;
                    int y = GameCanvas.player.posY + GameCanvas.player.height / 2;
                    if ( sprite.type == 4 || sprite.type == 3 )
                    {

                        for ( int n3 = 0; n3 < 3; ++n3 ) 
                        {
                            int x2 = 0;
                            int y2 = 0;
                            int velX = 0;
                            int velY = 0;
                            // Type 3 fires a column of three straight-down shots 10 pixels apart
                            // at 11 + 3 * variant per frame; type 4 fires a fan from its quarter
                            // points with velX -2, 0 and 2.
                            if ( sprite.type == 3 )
                            {
                                x2 = sprite.posX + sprite.width / 2 - 2;
                                y2 = sprite.posY + sprite.height / 2 + n3 * 10;
                                velX = 0;
                                velY = 11 + sprite.variant * 3;
                            }
                            else if ( sprite.type == 4 )
                            {
                                x2 = sprite.posX + sprite.width / 4 + n3 * ( sprite.width / 4 ) ;
                                y2 = sprite.posY + sprite.height;
                                velX = ( n3 - 1 ) * 2;
                                velY = 4;
                            }
                            // An insert at or before i shifts this sprite right, so i follows it.
                            if ( GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3,
                                (byte) 1, 240, 320,
                                x2, y2, velX, velY, 1, 15, 0 ) ) <= i )
                    			i++;
                        }
                        sprite.frameStep = 0;
                    }
                    else if ( sprite.type == 1 || sprite.type == 2 )
                    {
                        int vX = x - sprite.posX - sprite.width / 2;
                        int vY = y - sprite.posY - sprite.height / 2;
                        // scale the aim vector up to a fixed length before dividing it down to a speed
                        int n3 = 1;
                        if ( vX == 0 && vY == 0 ) vY = 1; // aim down when the shot starts at the player's centre
                        // Trace: an offset of (30, 40) has length 50, so n3 stops at 20 giving
                        // (600, 800), then /50 gives (12, 16) and /3 gives (4, 5), about 6.7 per
                        // frame for any direction.
                        while ( vX * n3 * ( vX * n3 ) + vY * n3 * ( vY * n3 ) < 1000000 )
                            n3++;
                        vX *= n3;
                        vX /= 50;
                        vX /= 3;
                        vY *= n3;
                        vY /= 50;
						vY /= 3;
                        if ( GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3, (byte) 1,
                            240, 320, sprite.posX + sprite.width / 2 - 3,
                            sprite.posY + sprite.height, vX, vY, 1, 15, 0 ) ) <= i )
                            i++;
                        sprite.frameStep = 0;
                    }
                    else if ( sprite.type == 5 ) 
                    {
                        int n3 = sprite.hitBoxes.length;
                        // At step 100 each live hit box except box 2 fires, drifting left for
                        // boxes 0 and 3 and right otherwise; by short-circuit insertSorted runs
                        // only for those boxes.
                        if ( sprite.frameStep == 100 )
                            for ( int n4 = 0; n4 < n3; n4++ )
                            {
                                if ( n4 == 2 || sprite.hitBoxes[n4][4] <= 0 ||
                                    GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3, (byte) 1,
                                    240, 320,
                                    sprite.hitBoxes[n4][0] + 5 - 3, sprite.hitBoxes[n4][1] + 5,
                                    ( n4 == 0 || n4 == 3 ) ? -1 : 1, 5, 1, 15, 0 ) ) > i )
                                    continue;
                                i++;
                            }
                        // At step 110, if box 2 still has health, it fires three aimed shots, each
                        // started one velocity step and 10 pixels further along.
                        if ( sprite.frameStep == 110 && sprite.hitBoxes[2][4] > 0 )
                        {
                            for ( int k = 0; k < 3; k++ )
                            {

                                int vX = x - sprite.hitBoxes[2][0] - 4;
                                int vY = y - sprite.hitBoxes[2][1] - 4;
                                n3 = 1;
                                if ( vX == 0 && vY == 0 ) vY = 1;
                                while ( vX * n3 * ( vX * n3 ) + vY * n3 * ( vY * n3 ) < 1000000 ) 
                                    n3++;
                                vX *= n3;
                                vX /= 50;
                                vX /= 3;
                                vY *= n3;
                                vY /= 50;
    							vY /= 3;
                                if ( GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3, (byte) 1,
                                240, 320, sprite.hitBoxes[2][0] + 5 - 3 + k * vX,
                                sprite.hitBoxes[2][1] + 5 + k * 10, vX, vY, 1, 15, 0 ) ) <= i )
	                                i++;
                            }
                        }
                        sprite.frameStep = 0;
                    }
                    else if ( sprite.type == 7 || sprite.type == 8 ) 
                    {
                        // Types 7 and 8 fire by hit-box group: boxes 0 to 9 at step 100, 10 to 17
                        // at 110, 18 onward at 120, skipping dead boxes.
                        int n3 = sprite.hitBoxes.length;
                        int vX = x;
                        int vY = y;
                        for ( int n6 = 0; n6 < n3; ++n6) {
                            if ( sprite.hitBoxes[n6][4] <= 0 || ( n6 < 10 && sprite.frameStep != 100 ) 
                                || ( n6 >= 10 && n6 < 18 && sprite.frameStep != 110 )
                                || ( n6 >= 18 && sprite.frameStep != 120 ) )
                                continue;
                            vX = x - sprite.hitBoxes[n6][0] - sprite.hitBoxes[n6][2] / 2;
                            vY = y - sprite.hitBoxes[n6][1] - sprite.hitBoxes[n6][3] / 2;
                            int n7 = 1;
                            if ( vX == 0 && vY == 0 ) vY = 1;
                            while (vX * n7 * (vX * n7) + vY * n7 * (vY * n7) < 1000000)
                                ++n7;
                            // After /50 the aim vector is about 20 long, so the divisors 4, 2, 1
                            // give roughly 5, 10 or 20 per frame; the last group also uses
                            // projectile type 4.
                            int n8 = 4;
                            if (n6 >= 18) n8 = 1; 
							else if (n6 >= 10) n8 = 2;
                            vX *= n7;
                            vX /= 50;
                            vX /= n8;
                            vY *= n7;
                            vY /= 50;
                            vY /= n8;
                            if (GameCanvas.sceneManager.insertSorted( new Projectile(
                                n6 < 18 ? (byte) 3 : (byte) 4, (byte) 1, 240, 320,
                                sprite.hitBoxes[n6][0] + sprite.hitBoxes[n6][2] / 2 - 4,
                                sprite.hitBoxes[n6][1] + sprite.hitBoxes[n6][3] / 2 - 4,
                                vX, vY,
                                1, 15, 0 ) ) <= i ) i++;
                        }
                        sprite.frameStep = 0;
                    }
                    else if ( sprite.type == 9 )
                    {
                        int vX = x - sprite.posX - sprite.width / 2;
                        int vY = y - sprite.posY - sprite.height / 2;
                        int n3 = 1;
                        if ( vX == 0 && vY == 0 ) vY = 1;
                        while ( vX * n3 * ( vX * n3 ) + vY * n3 * ( vY * n3 ) < 1000000 )
                            n3++;
                        vX *= n3;
                        vX /= 50;
                        vX /= 3;
                        vY *= n3;
                        vY /= 50;
						vY /= 3;
                        if (GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3, (byte) 1,
                            240, 320, sprite.posX + sprite.width / 2 - 3, 
                            sprite.posY + sprite.height / 2 - 3, vX, vY, 1, 15, 0 ) ) <= i )
                            i++;
                        sprite.frameStep = 0;
                    } 
                    else if ( sprite.type == 11 )
                    {
                        // eight shots around the compass
                        int vX = 0;
                        int vY = -3;
                        // Each step changes one component, turning clockwise from straight up:
                        // (0,-3), (3,-3), (3,0), (3,3), (0,3), (-3,3), (-3,0), (-3,-3).
                        for ( int n3 = 0; n3 < 8; ++n3 )
                        {
                            if ( n3 == 1 )
                                vX = 3;
                            else if ( n3 == 2 )
                                vY = 0;
                            else if ( n3 == 3 )
                                vY = 3;
                            else if ( n3 == 4 )
                                vX = 0;
                            else if ( n3 == 5 )
                                vX = -3;
                            else if ( n3 == 6 )
                                vY = 0;
                            else if ( n3 == 7 )
                                vY = -3;
                            if ( GameCanvas.sceneManager.insertSorted( new Projectile( 
                                (byte) 3, (byte) 1, 240, 320,
                                sprite.posX + sprite.width / 2 - 3,
                                sprite.posY + sprite.height / 2 - 3, vX, vY,
                                1, 15, 0 ) ) <= i )
                                i++;
                        }
                        sprite.frameStep = 0;
                    }
                    else if ( sprite.type == 10 )
                    {
                        // At step 110 five shots drop at about 1/10, 3/10 … 9/10 of the width with
                        // velX -1, -1, 0, 1, 1; at step 120 a type 11 enemy spawns below the
                        // centre. Then three aimed shots follow 10 pixels apart, halved rather
                        // than divided by 3, so about 10 per frame.
                        if ( sprite.frameStep == 110 )
                        {
                            for ( int n3 = 0; n3 < 5; n3++ )
                            {
                                int velX = 0;
                                if ( n3 < 2 )
                                    velX = -1;
                                else if ( n3 > 2 )
                                    velX = 1;
                                if ( GameCanvas.sceneManager.insertSorted( new Projectile( (byte) 3,
                                (byte) 1, 240, 320, sprite.posX + ( sprite.width / 10 + sprite.width / 5 * n3 ) - 2,
                                sprite.posY + sprite.height, velX, 5,
                                1, 15, 0 ) ) <= i )
                                    i++;
                            }
                        }
                        else if ( sprite.frameStep == 120 && GameCanvas.sceneManager.insertSorted( new EnemySprite( (byte) 11,
                            (byte) 1, 10, 240, 320,
                            sprite.posX + sprite.width / 2 - 7, sprite.posY + sprite.height,
                            0, 1, 1, 0, (byte) 1, false, 10 ) ) <= i ) i++;
                        for ( int n5 = 0; n5 < 3; ++n5 )
                        {

                            int vX = x - sprite.posX - sprite.width / 2;
                            int vY = y - sprite.posY - sprite.height / 2;
                            int n7 = 1;
                            if ( vX == 0 && vY == 0 ) vY = 1;
                            while ( vX * n7 * ( vX * n7 ) + vY * n7 * ( vY * n7 ) < 1000000 )
                                ++n7;
                            vX *= n7;
                            vX /= 50;
                            vX /= 2;
                            vY *= n7;
                            vY /= 50;
                            vY /= 2;
                            if (GameCanvas.sceneManager.insertSorted(new Projectile((byte) 3,
                                (byte) 1, 240, 320, sprite.posX + sprite.width / 2 - 3,
                                sprite.posY + sprite.height + n5 * 10, 
                                vX, vY, 1, 15, 0 ) ) <= i )
                                ++i;
                        }
                        sprite.frameStep = 0;
                    }
                }
                // Besides a removal request, an enemy shot is cleared while the bomb is shown and
                // the shot's y is greater than the bomb's.
                if ( (st & 1) == 1 ||
                    ( objType == projectileClass && sprite.type > 2 && !GameCanvas.bomb.hidden && GameCanvas.bomb.posY < sprite.posY ) )
                    removeElementAt( i );
                else
                {
                    int[] collData;
                    // Only the hero (not blinking, with energy) and type 1 or visible type 2
                    // player shots of variant 1 look for targets, and only while frameCounter is
                    // under 10000; other sprites are hit only as targets.
                    if ( ( objType == heroClass && GameCanvas.player.blinkTimer <= 0 &&
                        GameCanvas.energy > 0 && GameCanvas.frameCounter < 10000 ) ||
                        ( objType == projectileClass && ( sprite.type == 1 ||
                        ( sprite.type == 2 && !sprite.hidden ) ) && sprite.variant == 1 && GameCanvas.frameCounter < 10000 ) )
                    {
                        collData = findTarget( sprite );
                        if ( collData[1] >= 0 )
                            resolveCollision( i, collData );
                    }
                    i++;
                }

            }
            catch ( Exception e ) {
                i++;
            }
        }
    }
    /**
     * Scans in list order and returns {index, hit box} for the first sprite cur overlaps, or {0,
     * -1} when none; a non-negative checkCollision result is the hit-box index. A candidate that
     * throws is skipped.
     */
    private int[] findTarget( Sprite cur )
    {
        Class objType = cur.getClass();
        int[] collData = { 0, -1};
        for ( int i = 0, n1 = this.size(); i < n1; ++i )
        {
            try
            {
                Sprite other = (Sprite) this.elementAt( i );
                Class objType2 = other.getClass();
                // Skipped: cur itself, disabled sprites, explosions, hidden or reacting enemies,
                // items at frame 2 or above for shots, shots against shots for player types 1 and
                // 2, shots against the hero, the hero against enemy types 7 and 8, and the hero
                // against type 1 or 2, variant 1 shots.
                if ( other == cur || other.collidable <= 0 ||
                    ( objType == projectileClass && objType2 == itemClass && other.frameIndex >= 2 ) ||
                    objType2 == explosionClass ||
                    ( objType2 == enemyClass && other.collidable < 0 ) ||
                    ( objType2 == enemyClass && other.hitReaction != 0 ) ||
                    ( objType == projectileClass && cur.type == 1 && objType2 == projectileClass ) ||
                    ( objType == projectileClass && cur.type == 2 && objType2 == projectileClass ) ||
                    ( objType == projectileClass && objType2 == heroClass ) ||
                    ( objType2 == enemyClass && other.hidden ) ||
                    ( objType == heroClass && objType2 == enemyClass && ( other.type == 7 || other.type == 8 ) ) ||
                    ( objType == heroClass && objType2 == projectileClass &&
                    ( ( other.type == 1 && other.variant == 1 ) || ( other.type == 2 && other.variant == 1 ) ) ) 
                 ) continue;
                collData[1] = cur.checkCollision( other );
                if ( collData[1] >= 0 )
                { 
                    collData[0] = i;
                    return collData;
                }

            }
            catch ( Exception e ) {}
        }
        return collData;
    }

    /**
     * Class objects come from throwaway instances and are compared by identity, so only these
     * exact classes match.
     */
    private Class heroClass = new Hero().getClass();

    private Class projectileClass = new Projectile().getClass();

    private Class itemClass = new ItemSprite().getClass();

    private Class explosionClass = (new Explosion()).getClass();

    private Class enemyClass = (new EnemySprite()).getClass();


    /**
     * Read from the shared images when the list is built, so Explosion and ItemSprite images must
     * already be loaded.
     */
    public int explosionWidth = Explosion.explosionImages[0].getWidth();

    public int explosionHeight = Explosion.explosionImages[0].getHeight();
    public int itemHeight = ItemSprite.images[0].getHeight();

    public int itemWidth = ItemSprite.images[0].getWidth();


    /**
     * Initial capacity 20, growing by 5.
     */
    public SpriteList() { super( 20, 5 ); }

    
}
