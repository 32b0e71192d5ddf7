/*
 * Builds a palette PNG in memory from a matrix of colour indices and hands it to
 * Image.createImage. It copies a fixed signature and IHDR template and patches in width and
 * height. It then appends PLTE, an optional tRNS, an IDAT whose zlib stream is one uncompressed
 * block, and IEND. Every write goes through the static buffer and writePos, so calls must not
 * interleave. mode selects a rotation or mirror of the source frame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngEncoder {
    public static int writePos, chunkStart, chunkLength;
    public static byte[] buffer;
    /**
     * PNG signature, then IHDR length 13 and type, zeroed width and height, bit depth 8, colour
     * type 3 (palette) and zero compression, filter and interlace.
     */
    public static byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
    /**
     * IEND chunk: zero length, type and its fixed CRC.
     */
    public static byte[] pngFooter = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * CRC-32 lookup table for the reflected polynomial 0xEDB88320 that PNG chunk CRCs use.
     */
    public static int[] crcTable = new int[256];

    static {
        for(int n = 0; n < 256; n ++) {
            int c = n;
            for(int k = 8; --k >= 0;) {
                if((c & 1) != 0) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }
    
    public static Image createImage(int width, int height, int ncolors, byte[] matrix, byte[] palette, int transparentIndex, int mode, int frame) {
        int frameSize = width * height;
        // Frames are stored back to back, so frame 2 of a 36x36 sheet starts at index 2592.
        int frameStart = frameSize * frame;
        // Odd modes read source columns as output rows, so output width and height swap.
        if(mode %2 == 1) {
            int a = width;
            width = height;
            height = a;
        }
        // The size is exact: 80 covers the signature, IHDR, PLTE and IDAT framing, zlib and block
        // headers, Adler-32, the IDAT CRC and IEND, and each row adds one filter byte.
        chunkLength = ncolors * 3 + (width + 1) * height + 80;
        if(transparentIndex > -1) {
            // tRNS adds 12 bytes of length, type and CRC plus transparentIndex + 1 alpha bytes.
            chunkLength += 13 + transparentIndex;
        }
        buffer = new byte[chunkLength];
        for(int i = 0; i < pngHeader.length; i ++) {
            buffer[i] = pngHeader[i];
        }

        // width
        buffer[16] = (byte)((width & 0xFF000000) >> 24);
        buffer[17] = (byte)((width & 0xFF0000) >> 16);
        buffer[18] = (byte)((width & 0xFF00) >> 8);
        buffer[19] = (byte)(width & 0xFF);
        
        // height
        buffer[20] = (byte)((height & 0xFF000000) >> 24);
        buffer[21] = (byte)((height & 0xFF0000) >> 16);
        buffer[22] = (byte)((height & 0xFF00) >> 8);
        buffer[23] = (byte)(height & 0xFF);
        
        // 8 signature bytes plus 8 length and type bytes plus 13 IHDR data bytes.
        writePos = 29;
        
        // header crc
        writeInt(crc32(buffer, 12, 17));
        
        // palette
        writeInt(ncolors * 3);
        // A chunk CRC covers type and data but not length, so the start is marked after the length
        // just written.
        chunkStart = writePos;
        writeInt(0x504c5445L);
        for(int i = 0; i < ncolors * 3; i ++) {
            buffer[writePos++] = palette[i];
        }
        
        // palette crc
        writeInt(crc32(buffer, chunkStart, writePos - chunkStart));
        
        // transparency pixels
        if(transparentIndex > -1) {
            // Alpha 255 for every index below transparentIndex and 0 for that index; 2 gives 255,
            // 255, 0, and higher indices, being absent, count as opaque in PNG.
            writeInt(transparentIndex + 1);
            chunkStart = writePos;
            writeInt(0x74524e53L);
            for(int i = 0; i < transparentIndex; i ++) {
                buffer[writePos++] = (byte)255;
            }
            buffer[writePos++] = (byte)0;
            
            // transparency crc
            writeInt(crc32(buffer, chunkStart, writePos - chunkStart));
        }
        
        // IDAT
        int dataLength = (width + 1) * height;
        // 11 = 2 zlib header bytes + 5 stored-block header bytes + 4 Adler-32 bytes.
        writeInt(dataLength + 11);
        chunkStart = writePos;
        writeInt(0x49444154L);
        // zlib header, then a final stored block, LEN little-endian and NLEN as its one's
        // complement; LEN holds 16 bits, so (width + 1) * height must stay within 65535.
        buffer[writePos++] = (byte)(0x78);
        buffer[writePos++] = (byte)(0xDA);
        buffer[writePos++] = (byte)(0x01); 
        buffer[writePos++] = (byte)(dataLength & 255);
        buffer[writePos++] = (byte)((dataLength >>> 8) & 255);        
        // Each NLEN byte is the complement of the LEN byte two positions back.
        buffer[writePos] = (byte)~buffer[writePos - 2]; writePos ++;
        buffer[writePos] = (byte)~buffer[writePos - 2]; writePos ++;

        // Adler-32 covers only the uncompressed row data that follows.
        int adlerStart = writePos;
        // mode selects how the source pixels are rotated or mirrored; each row starts with filter byte 0
        switch(mode) {
            // Mode 0 copies rows as stored.
            case 0:
                for(int y = 0, load0 = frameStart; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0; x < width; x ++) {
                        buffer[writePos++] = matrix[load0++];
                    }
                }
                break;
            // Mode 1: output row y is source column y read bottom to top.
            case 1:
                for(int y = 0, load0 = (width - 1) * height + frameStart; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load1 = load0 + y; x < width; x ++) {
                        buffer[writePos++] = matrix[load1];
                        load1 -= height;
                    }
                }
                break;
            // Mode 2: output row y is source row height - 1 - y reversed, a half turn.
            case 2:
                for(int y = 0; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load0 = (height - y) * width - 1 + frameStart; x < width; x ++) {
                        buffer[writePos++] = matrix[load0 --];
                    }
                }
                break;
            // Mode 3: output row y is source column w - 1 - y, where w is source width, read top
            // to bottom.
            case 3:
                for(int y = 0, load0 = height + frameStart - 1; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load1 = load0 - y; x < width; x ++) {
                        buffer[writePos++] = matrix[load1];
                        load1 += height;
                    }
                }
                break;
            // Mode 4: each row reversed in place, a left-right mirror.
            case 4:
                for(int y = 0; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load0 = (y + 1) * width - 1 + frameStart; x < width; x ++) {
                        buffer[writePos++] = matrix[load0 --];
                    }
                }
                break;
            // Mode 5: output row y is source column w - 1 - y, where w is source width, read
            // bottom to top.
            case 5:
                for(int y = 0, load0 = width * height - 1 + frameStart; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load1 = load0 - y; x < width; x ++) {
                        buffer[writePos++] = matrix[load1];
                        load1 -= height;
                    }
                }
                break;
            // Mode 6: rows copied in reverse order, an upside-down mirror.
            case 6:
                for(int y = 0; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load0 = (height - y - 1) * width + frameStart; x < width; x ++) {
                        buffer[writePos++] = matrix[load0 ++];
                    }
                }
                break;
            // Mode 7: output row y is source column y read top to bottom, a transpose.
            case 7:
                for(int y = 0, load0 = frameStart; y < height; y ++) {
                    buffer[writePos++] = 0;
                    for(int x = 0, load1 = load0 + y; x < width; x ++) {
                        buffer[writePos++] = matrix[load1];
                        load1 += height;
                    }
                }
                break;
            default:
                break;
        }
        
        // adler-32 checksum
        int adlerA = 1;
        int adlerB = 0;
        for(int i = 0; i < dataLength; i ++) {
            int add = (buffer[adlerStart + i] & 0xff);
            adlerA += add; adlerB += adlerA;
            // Reducing after every byte keeps both sums below 65521, so neither can overflow an
            // int.
            adlerA %= 65521; adlerB %= 65521;
        }
        // B goes in the high 16 bits and A in the low 16, written big-endian as zlib requires.
        writeInt((adlerB << 16) | adlerA);
        
        // IDAT crc
        writeInt(crc32(buffer, chunkStart, writePos - chunkStart));
        
        // Appends the fixed IEND chunk.
        for(int i = 0; i < 12; i ++) {
            buffer[writePos++] = pngFooter[i];
        }
        
        // create image
        Image img = Image.createImage(buffer, 0, writePos);
        // Drops the static reference so the byte array can be collected once the image exists.
        buffer = null;
        return img;
    }

    /**
     * Writes the low 32 bits of i big-endian and advances writePos by 4.
     */
    private static void writeInt(long i) {
        buffer[writePos++] = (byte)((i >>> 24) & 255);
        buffer[writePos++] = (byte)((i >>> 16) & 255);
        buffer[writePos++] = (byte)((i >>> 8) & 255);
        buffer[writePos++] = (byte)(i & 255);
    }
    
    /**
     * Table-driven CRC-32 that starts from all ones and inverts at the end; the result is masked
     * to an unsigned 32-bit value held in a long.
     */
    private static long crc32(byte[] data, int offset, int length) {
        int c = ~0;
        while(--length >= 0) {
            c = crcTable[(c ^ data[offset++]) & 0xff] ^ (c >>> 8);
        }

        return (long)(c ^ ~0) & 0xffffffffL;
    }
}
