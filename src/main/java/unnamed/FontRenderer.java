/*
 * Draws strings from bitmap font sheets onto GameCanvas.bufferGraphics. A static block builds four
 * sheets once through GameCanvas.loadSprite. drawText first sums each character's advance from
 * charWidth to place the string by its anchor. It then maps each character to a sheet cell with
 * charIndex, clips the buffer to one fixed-size cell, and draws the whole sheet shifted so only
 * that glyph lands inside the clip. Font codes are 1 small, 2 medium, and 3 and 4 for the two
 * large sheets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * Each sheet is a grid ten cells wide; if any load in the static block throws, every sheet not
     * yet assigned stays null.
     */
    public static Image smallFont, mediumFont, largeFont1, largeFont2;
    /**
     * Cell sizes used for the clip rectangle and the sheet offset; the pen advance can be narrower
     * and comes from charWidth instead.
     */
    public static byte smallCharWidth = 8, smallCharHeight = 8, mediumCharWidth = 12, mediumCharHeight = 12, largeCharWidth = 15, largeCharHeight = 16;

    static {
        try {
            smallFont = GameCanvas.loadSprite(80, 40, 256, GameCanvas.readResource("/SmallChars.d"), GameCanvas.mapKey, 0, 0, 0);
            mediumFont = GameCanvas.loadSprite(120, 60, 256, GameCanvas.readResource("/MediumChars.d"), GameCanvas.mapKey, 0, 0, 0);
            largeFont1 = GameCanvas.loadSprite(150, 48, 8, GameCanvas.readResource("/LargeChars1.d"), GameCanvas.readResource("/LargeChars1.p"), 6, 0, 0);
            largeFont2 = GameCanvas.loadSprite(150, 48, 8, GameCanvas.readResource("/LargeChars2.d"), GameCanvas.readResource("/LargeChars2.p"), 6, 0, 0);
        } catch(Exception e) {
        }
    }

    /**
     * Sums charWidth advances, so a font code outside 1 to 4 measures every string as 0 wide.
     */
    public static int measureText(String text, byte font) {
        int width = 0;
        for(int i = 0; i < text.length(); i ++) {
            width += charWidth(text.charAt(i), font);
        }

        return width;
    }

    public static void drawText(String text, int x, int y, byte font, byte anchor) {
        // Anchor 2 shifts one pixel left and then falls into the right-aligned branch below.
        if(anchor == 2) {
            x --;
        }
        int cx, left, hi, fw;
        cx = left = x;
        int sz = text.length();
        // After this loop cx - left is the string's total advance in pixels.
        for(int i = 0; i < sz; i ++) {
            cx += charWidth(text.charAt(i), font);
        }
        // anchor: 0 left, 1 centered, otherwise right-aligned
        if(anchor == 0) {
            x = left;
        } else if(anchor == 1) {
            // Centred: for example "AB" in font 1 is 16 wide, so a string anchored at 100 starts
            // at 92.
            x = left - (cx - left) / 2;
        } else {
            // Right-aligned: the string starts its full width to the left, so it ends exactly at
            // the anchor x.
            x = left - (cx - left);
        }
        for(int i = 0; i < sz; i ++) {
            cx = charIndex(text.charAt(i));
            hi = charWidth(text.charAt(i), font);
            // fw is the sheet row and cx - fw * 10 the column; 'C' is cell 2, row 0 column 2, so
            // the small sheet is drawn 16 px left of x.
            fw = cx / 10;
            if(font == 1) {
                GameCanvas.bufferGraphics.setClip(x, y, smallCharWidth, smallCharHeight);
                GameCanvas.bufferGraphics.drawImage(smallFont, x - (cx - fw * 10) * smallCharWidth, y - fw * smallCharHeight, Graphics.LEFT | Graphics.TOP);
            } else {
                if(font == 2) {
                    GameCanvas.bufferGraphics.setClip(x, y, mediumCharWidth, mediumCharHeight);
                    GameCanvas.bufferGraphics.drawImage(mediumFont, x - (cx - fw * 10) * mediumCharWidth, y - fw * mediumCharHeight, Graphics.LEFT | Graphics.TOP);
                } else {
                    GameCanvas.bufferGraphics.setClip(x, y, largeCharWidth, largeCharHeight);
                    // Any font code other than 1, 2 or 3 draws from largeFont2.
                    GameCanvas.bufferGraphics.drawImage(font == 3 ? largeFont1 : largeFont2, x - (cx - fw * 10) * largeCharWidth, y - fw * largeCharHeight, Graphics.LEFT | Graphics.TOP);
                }
            }
            // The pen moves by the proportional advance, not the cell width, so an 'i' in font 1
            // moves only 5 px although its clip is 8 px wide.
            x += hi;
        }
        // Restores the full 240 by 320 clip so later drawing on the buffer is not confined to the
        // last glyph cell.
        GameCanvas.bufferGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Advance widths per font; the same characters are narrow in each font, and unknown font codes
     * return 0.
     */
    private static int charWidth(char c, byte font) {
        if(font == 1) {
            if(c == '-' || c == '[' || c == ']') {
                return 6;
            } else {
                if(c == 'I' || c == 'i') {
                    return 5;
                } else if(c == ':' || c == '.' || c == '\'' || c == '!' || c == ',' || c == ' ') {
                    return 3;
                } else {
                    return 8;
                }
            }
        } else if(font == 2) {
            if(c == 'I' || c == 'i' || c == '-' || c == '[' || c == ']') {
                return 8;
            } else {
                if(c == ':' || c == '.' || c == '\'' || c == '!' || c == ',') {
                    return 5;
                } else {
                    if(c == ' ') {
                        return 4;
                    } else {
                        return 12;
                    }
                }
            }
        } else {
            if(font == 3 || font == 4) {
                if(c == 'I' || c == 'i') {
                    return 9;
                } else {
                    if(c == ' ') {
                        return 5;
                    } else {
                        return 15;
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Letters map case-insensitively to cells 0 to 25 and '1' to '9' to 26 to 34; '0' is cell 35,
     * followed by the punctuation string in order, so '0' lands at row 3, column 5.
     */
    private static int charIndex(char c) {
        if(c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else {
            if(c >= 'a' && c <= 'z') {
                return c - 'a';
            } else {
                if(c >= '1' && c <= '9') {
                    return c - '1' + 26;
                } else {
                    // A character in none of the ranges gets indexOf -1 and so cell 34, the same
                    // cell as '9'.
                    return "0:-()./&\'@!,?#* ".indexOf(c) + 35;
                }
            }
        }
    }
}
