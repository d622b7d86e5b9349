/*
 * Loads one-bit glyph bitmaps from resources into a growing table and draws them at a scale of
 * square screen cells, either as rectangles on a Graphics or as ARGB pixel arrays for images.
 * Glyph sets loaded by loadGlyphs record a pair of glyph ids per set, and queued draws step
 * through those ids frame by frame. Callers queue with queueDraw, then call tickQueue and
 * paintQueue each frame. The cursor fields are shared scratch state: each drawing routine, and
 * tickQueue, resets and reuses them, so these calls must not interleave.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap glyph storage, glyph rendering to pixels or straight to the
 * screen, and the queue of animated glyph sets.
 */
public final class BitmapFont {

    /**
     * Filled by computeCellSize, which must run before any glyph is measured or drawn; both end up
     * equal.
     */
    public static int cellWidth, cellHeight;    // size in pixels of one glyph bit
    private static byte[][] glyphData = new byte[0][0];
    private static int[] glyphIds = new int[0];
    private static int[] glyphOffsets = new int[0];
    /**
     * Six ints per entry: glyph set index, current frame, x, y, scale and colour.
     */
    public static int[] drawQueue = new int[0];

    private static int nextGlyphId = 0;
    private static int cursorRow = 0;
    private static int cursorCol = 0;

    public static void computeCellSize() {
        cellWidth = GameScreen.screenWidth / 100;
        cellHeight = GameScreen.screenHeight / 100;
        // The smaller of the two percentages is used for both so cells stay square, e.g. 240x320
        // gives 2 and 3, so both become 2.
        cellWidth = cellHeight = Math.min(cellHeight, cellWidth);
    }

    /**
     * Append the glyph read from the given resource.
     */
    public static void addGlyph(String path) {
        int id = nextGlyphId++;
        // The id is also the new glyph's index in glyphData, because both start at zero and grow
        // by one per call.
        glyphIds = GUtillArray.add(glyphIds, id);
        byte[][] newGlyphData = new byte[glyphData.length + 1][];

        // Every existing glyph row is copied into the enlarged table before the new glyph is put
        // in the last slot.
        for(int i = 0; i < glyphData.length; i++) {
            newGlyphData[i] = new byte[glyphData[i].length];
            System.arraycopy(glyphData[i], 0, newGlyphData[i], 0, glyphData[i].length);
        }

        newGlyphData[newGlyphData.length - 1] = readGlyphFile(path);
        glyphData = newGlyphData;
    }

    /**
     * Load every glyph of the set /e&lt;index&gt;/ and record its id range.
     */
    public static void loadGlyphs(int index) {
        int chars = 0;
        // The post-increment also runs for the failing check, so with files 0..3 present chars
        // ends at 5 and the loop below adds four glyphs.
        while(ResourceChecker.resourceExists("/e" + index + "/" + (chars++) + ".obj"))
            ;

        // Computed from nextGlyphId before this set's glyphs are added; with nextGlyphId 10 and
        // four files the pair is {11, 13} and the glyphs get ids 10..13.
        glyphOffsets = GUtillArray.concat(glyphOffsets, new int[] { nextGlyphId + 1, nextGlyphId + chars - 2 });

        for(int i = 0; i < chars - 1; i++) {
            addGlyph("/e" + index + "/" + i + ".obj");
        }
    }

    /**
     * Graphic data: first byte width, second byte height, then the
     * bitmasked pixels.
     */
    public static byte[] readGlyphFile(String filename) {
        if(filename.startsWith("/f"))
            System.out.println(filename);
        DataInputStream in;
        byte[] image = new byte[0];
        try {
            in = new DataInputStream(Mid.ins.getClass()
                    .getResourceAsStream(filename));
            byte width = in.readByte(), height = in.readByte();
            int dataLen = width * height;
            // Rounds the bit count up to whole bytes, e.g. a 5x3 glyph has 15 bits and needs 2
            // bytes, giving a 5-byte result.
            if(dataLen % 8 != 0)
                dataLen = dataLen / 8 + 1;
            else
                dataLen /= 8;
            // header: width, height and a flag byte of 1, then the bits
            image = new byte[3 + dataLen];
            image[0] = width;
            image[1] = height;
            image[2] = 1;
            in.read(image, 3, dataLen);
            in.close();
        } catch(Exception e) {
            // On failure the returned array is whatever was built so far: empty if the header
            // could not be read.
            e.printStackTrace();
        }
        return image;
    }

    public static final void drawBitmapText(Graphics g, byte[] glyph, int x,
            int y, int color, int size) {
        byte width = glyph[0];
        byte height = glyph[1];
        cursorRow = 0;
        cursorCol = 0;
        g.setColor(color);
        // Resets the clip to the full screen, whereas drawBuffer keeps the caller's clip.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        outer: for(int i = 3; i < glyph.length; i++) {
            byte val = glyph[i];
            for(int j = 0; j < 8; j++) {
                // Bits are taken least significant first and fill the glyph row by row, running on
                // across byte boundaries.
                if(((val >> j) & 1) != 0) {
                    g.fillRect(x + cursorCol * cellWidth * size, y
                            + cursorRow * cellHeight * size, cellWidth * size,
                            cellHeight * size);
                }
                cursorCol++;
                if(cursorCol == width) {
                    if(cursorRow == height) {
                        break outer;
                    }
                    cursorCol = 0;
                    cursorRow++;
                }
            }
        }
    }

    //
    // Image support
    //

    /**
     * Render a stored glyph to ARGB pixels in the given colour.
     */
    public static final int[] renderGlyph(int buffer, int color, int size) {
        // -1 means no glyph and yields null instead of an array.
        if(buffer == -1)
            return null;
        byte width = glyphData[buffer][0];
        byte height = glyphData[buffer][1];
        int[] argb = new int[width * height * cellHeight
                * cellHeight * size * size];
        cursorRow = 0;
        cursorCol = 0;
        for(int i = 3; i < glyphData[buffer].length; i++) {
            byte val = glyphData[buffer][i];
            for(int j = 0; j < 8; j++) {
                if(((val >> j) & 1) != 0) {
                    // Set bits become opaque in the requested colour; clear bits are written as 0,
                    // fully transparent.
                    argb = plotGlyph(argb, cursorRow, cursorCol, width, size, 0xff000000 | color);
                } else
                    argb = plotGlyph(argb, cursorRow, cursorCol, width, size, 0);
                cursorCol++;
                if(cursorCol == width) {
                    if(cursorRow == height) {
                        return argb;
                    }
                    cursorCol = 0;
                    cursorRow++;
                }
            }
        }
        return argb;
    }

    /**
     * Render raw glyph data to ARGB pixels in the given colour.
     */
    public static final int[] decodeGlyph(byte[] glyph, int color, int letterSize) {
        byte width = glyph[0];
        byte height = glyph[1];
        int[] argb = new int[width * height * cellHeight
                * cellWidth * letterSize * letterSize];
        cursorRow = 0;
        cursorCol = 0;
        for(int i = 3; i < glyph.length; i++) {
            byte val = glyph[i];
            for(int j = 0; j < 8; j++) {
                if(((val >> j) & 1) != 0) {
                    argb = plotGlyph(argb, cursorRow, cursorCol, width, letterSize, 0xff000000 | color);
                } else
                    argb = plotGlyph(argb, cursorRow, cursorCol, width, letterSize, 0);
                cursorCol++;
                if(cursorCol == width) {
                    if(cursorRow == height - 1) {
                        return argb;
                    }
                    cursorCol = 0;
                    cursorRow++;
                }
            }
        }
        return argb;
    }

    public static int glyphWidth(int buffer, int scale) {
        // Width in glyph bits times the cell size times the scale, e.g. 8 bits, cellWidth 2, scale
        // 3 gives 48 pixels.
        return glyphData[buffer][0] * cellWidth * scale;
    }

    public static int glyphHeight(int buffer, int scale) {
        return glyphData[buffer][1] * cellHeight * scale;
    }

    /**
     * Queue a glyph set for animated drawing at the given position.
     */
    public static void queueDraw(int buffer, int x, int y, int scale, int color) {
        drawQueue = GUtillArray.concat(drawQueue, new int[] { buffer, 0, x, y, scale, color });
    }

    /**
     * Advance every queued animation one frame and drop the finished ones.
     */
    public static void tickQueue() {
        // First every entry moves one frame forward, then finished entries are removed in a second
        // pass.
        for(int i = 0; i < drawQueue.length / 6; i++) {
            drawQueue[i * 6 + 1]++;
        }

        cursorRow = 0;
        // The index only advances when nothing is removed, because removal shifts the next entry
        // into the current position.
        while(cursorRow < drawQueue.length) {
            int cursor = drawQueue[cursorRow + 1];
            int buffer = drawQueue[cursorRow];
            // An entry ends when its frame equals the set's last id minus first id: with the pair
            // {11, 13} it shows glyphs 11 and 12 and is dropped once its frame reaches 2.
            if(cursor == (glyphOffsets[(buffer << 1) + 1] - glyphOffsets[buffer << 1])) {
                drawQueue = GUtillArray.remove(drawQueue, cursorRow, 6);
            } else {
                cursorRow += 6;
            }
        }
    }

    /**
     * Draw every queued animation at its current frame.
     */
    public static void paintQueue(Graphics g) {
        for(int i = 0; i < drawQueue.length / 6; i++) {
            int letter = drawQueue[i * 6];
            int offset = glyphOffsets[letter << 1];
            // The drawn glyph is the set's first recorded id plus the entry's frame counter.
            letter = offset + drawQueue[i * 6 + 1];
            int x = drawQueue[i * 6 + 2];
            int y = drawQueue[i * 6 + 3];
            int color = drawQueue[i * 6 + 5];
            int size = drawQueue[i * 6 + 4];
            drawBuffer(g, letter, x, y, color, size);
        }
    }

    public static int glyphOffsetOf(int buffer) {
        return glyphOffsets[buffer << 1];
    }

// -- drawing and utilities -------------------------------------------------------

    /**
     * Fill one scaled glyph bit in the pixel buffer.
     */
    private static int[] plotGlyph(int[] imgData, int row, int col, int width, int scale, int argb) {
        // Fills a block of scale*cellHeight rows by scale*cellWidth columns for one glyph bit.
        for(int i = 0; i < scale * cellHeight; i++) {
            for(int j = 0; j < scale * cellWidth; j++) {
                // The row stride is width*cellWidth*scale; with cells of 2, scale 1 and width 3
                // the stride is 6 and bit (1, 2) starts at 1*2*6 + 2*2 = 16.
                int index = (row * cellHeight * scale
                        * (scale * cellWidth * width) + col * scale
                        * cellWidth)
                        + j + i * (width * cellWidth * scale);
                // Indices past the end of the buffer are skipped, so a too-small buffer is clipped
                // rather than overrun.
                if(index >= imgData.length)
                    continue;
                imgData[index] = argb;
            }
        }
        return imgData;
    }

    private static void drawBuffer(Graphics g, int buffer, int x, int y, int color, int scale) {
        // A glyph index of -1 draws nothing.
        if(buffer == -1)
            return;
        byte width = glyphData[buffer][0];
        byte height = glyphData[buffer][1];
        cursorRow = 0;
        cursorCol = 0;
        g.setColor(color);
        outer: for(int i = 3; i < glyphData[buffer].length; i++) {
            byte val = glyphData[buffer][i];
            for(int j = 0; j < 8; j++) {
                if(((val >> j) & 1) != 0) {
                    g.fillRect(x + cursorCol * cellWidth * scale, y
                            + cursorRow * cellHeight * scale, cellWidth * scale,
                            cellHeight * scale);
                }
                cursorCol++;
                if(cursorCol == width) {
                    if(cursorRow == height) {
                        break outer;
                    }
                    cursorCol = 0;
                    cursorRow++;
                }
            }
        }
    }

}

// kate: space-indent on; indent-width 4; tab-width 4; mixedindent off;
