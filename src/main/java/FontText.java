/*
 * Draws text in a bitmap font and manages multi-language string tables for a Java ME Graphics
 * context. loadFonts reads per-glyph sheet positions and widths, the font sheet image and a
 * character map; loadTexts reads one table of byte-coded strings per language, and both must run
 * before anything else is called. Strings are arrays of glyph codes, where 254 breaks a line and
 * any code of 119 or more is drawn as a blank of width fontSpace. Static state is shared
 * throughout: textByIndex and parseText pick strings from the curLang table. Their output goes to
 * renderText or renderParseText, which measure through textWidth and draw each glyph through
 * renderSymbol.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontText {

    /**
     * Font sheet image; each glyph is cut out of it by clipping.
     */
    private static Image fontImg;
    /**
     * Per glyph code, the unsigned x of the glyph's cell in the sheet; fontY holds the y and fontW
     * the width.
     */
    private static byte[] fontX;
    private static byte[] fontY;
    private static byte[] fontW;
    private static byte fontH;
    /**
     * Advance width of every code that has no glyph (code 119 and above), including TCHAR_SPACE.
     */
    private static byte fontSpace;
    /**
     * Horizontal gap added between adjacent glyphs, both when measuring and when drawing.
     */
    private static byte fontDx;
    /**
     * Map text read by loadMap; the line a character sits on gives its glyph code.
     */
    private static String mapFile;


    /**
     * One row per language: all strings of that language stored back to back, with mTextIndexes
     * giving where each begins.
     */
    private static byte[][] mTexts;
    private static short[][] mTextIndexes;
    /**
     * Anchor codes: the low two bits pick horizontal alignment (0 left, 1 centre, 2 right) and the
     * next bits pick vertical alignment (0 top, 1 centre, 2 bottom), so AA_CB = 1 | 2 << 2 = 9.
     */
    public static final int AA_LT = 0;
    public static final int AA_LC = 4;
    public static final int AA_LB = 8;
    public static final int AA_CT = 1;
    public static final int AA_CC = 5;
    public static final int AA_CB = 9;
    public static final int AA_RT = 2;
    public static final int AA_RC = 6;
    public static final int AA_RB = 10;
    /**
     * Shift per alignment used by anchorOffset: 31 turns any non-negative size into 0, 1 halves it
     * and 0 keeps it whole.
     */
    public static final int[] anchorShift = {31, 1, 0};
    public static final byte TCHAR_SPACE = (byte) 255;
    public static final byte TCHAR_NEW_LINE = (byte) 254;
    public static byte[][] lang;
    /**
     * Row of mTexts and mTextIndexes used by the id-based render and parse calls.
     */
    public static int curLang = 0;


    /**
     * Reads the .def file in a fixed order: glyph count, then the x, y and width arrays, then
     * height, blank width and gap. After that it loads the .png sheet and the .map file; any
     * failure is only printed, leaving earlier fields set.
     */
    public static final void loadFonts(String a_File) {
        try {
            DataInputStream dis = getFile(a_File + ".def");
            int l_iCharsCount = dis.readUnsignedByte();
            fontX = readByteArray(dis, l_iCharsCount);
            fontY = readByteArray(dis, l_iCharsCount);
            fontW = readByteArray(dis, l_iCharsCount);
            fontH = dis.readByte();
            fontSpace = dis.readByte();
            fontDx = dis.readByte();
            // the spacing stored in the file is overridden
            fontDx = 1;

            dis.close();
            fontImg = Image.createImage("/" + a_File + ".png");
            loadMap(a_File + ".map");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only its length, 119, is read here, as the bound between drawable glyph codes and blank
     * codes.
     */
    public static byte[][] glyphs = new byte[119][];
    public static final void loadGlyphs(String a_File) {
    }
    private static final void loadMap(String a_File) {
        DataInputStream dis = getFile(a_File);
        mapFile = "";
        try {
            // Skips the first two bytes, then assembles each following byte pair low byte first
            // into one 16-bit char.
            dis.skip(2);
            while (dis.available() > 0) {
                int c1 = dis.read();
                int c2 = dis.read();
                int code = (((c2) & 0xFF) << 8) | ((c1) & 0xFF);
                char c = (char) code;
                mapFile += c;

            }
            try {
                dis.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resource path is taken from the jar root, so names are given without a leading slash.
     */
    public static final DataInputStream getFile(String a_Name) {
        return new DataInputStream(Mid.ins.getClass().getResourceAsStream("/" + a_Name));
    }

    /**
     * Fills the array with a single read call on the stream.
     */
    public static final byte[] readByteArray(DataInputStream a_dis, int a_iSize) throws Exception {
        byte[] result = new byte[a_iSize];
        a_dis.read(result);
        return result;
    }

    /**
     * Each value is a big-endian 16-bit word, as DataInputStream.readShort defines.
     */
    public static final short[] readShortArray(DataInputStream a_dis, int a_iSize) throws Exception {
        short[] result = new short[a_iSize];
        for (int i = 0; i < a_iSize; i++) {
            result[i] = a_dis.readShort();
        }
        return result;
    }
    public static final void renderText(Graphics a_g, int a_iTextId, int a_iX, int a_iY, int a_iAnchor, int scale) {
        // Id -1 draws nothing.
        if (a_iTextId != -1) {
            byte[] txt = FontText.textByIndex(a_iTextId, FontText.curLang);
            FontText.renderText(a_g, txt, a_iX, a_iY, a_iAnchor, scale);
        }
    }
    public static final void renderText(Graphics a_g, byte[] a_Text, int a_iX, int a_iY, int a_iAnchorXY, int scale) {
        renderText(a_g, a_Text, 0, a_Text.length, a_iX, a_iY, a_iAnchorXY, scale);
    }

    /**
     * Draws bytes from a_iIndexFrom up to but not including a_iIndexTo. For a right or centre
     * anchor the start point shifts left by the full or half measured width; for example, width 40
     * centred moves x by -20.
     */
    public static final void renderText(Graphics a_g, byte[] a_Text, int a_iIndexFrom, int a_iIndexTo, int a_iX, int a_iY, int a_iAnchorXY, int scale, int color) {
        try {
            if ((a_iAnchorXY & 3) != 0) {
                a_iX += anchorOffset(a_iAnchorXY & 3, textWidth(a_Text, a_iIndexFrom, a_iIndexTo, scale));
            }
            if ((a_iAnchorXY >>> 2) != 0) {
                a_iY += anchorOffset(a_iAnchorXY >>> 2, textHeight(scale));
            }
            for (int i = a_iIndexFrom; i < a_iIndexTo; i++) {
                // Each glyph advances x by its own width plus fontDx, which matches how textWidth
                // adds up widths.
                a_iX += fontDx + renderSymbol(a_g, a_Text[i] & 0xFF, a_iX, a_iY, 0, scale, color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // renderSymbol leaves the clip on the last glyph cell, so it is reset to the full screen,
        // even after an exception.
        a_g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    public static final void renderText(Graphics a_g, byte[] a_Text, int a_iIndexFrom, int a_iIndexTo, int a_iX, int a_iY, int a_iAnchorXY, int scale) {
        renderText(a_g, a_Text, a_iIndexFrom, a_iIndexTo, a_iX, a_iY, a_iAnchorXY, scale, 0xffffff);
    }

    public static final void loadTexts(String a_File) {
        int cng = 0;
        // The language count is the number of consecutive resources /t0, /t1, ... that exist,
        // whatever a_File is.
        while (ResourceChecker.resourceExists("/t" + cng)) {
            cng++;
        }
      mTextIndexes = new short[cng][];
      mTexts =new byte[cng][];
      
        for (int i = 0; i < cng; i++) {
            try {
                DataInputStream dis = getFile(a_File + i + "");
               // File layout: an unsigned count, that many offsets, an unsigned byte length, then
               // the text bytes; string k spans offsets k to k+1.
               mTextIndexes[i] = readShortArray(dis, dis.readUnsignedShort());
              mTexts[i] = readByteArray(dis, dis.readUnsignedShort());

                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the advance width even for codes of 119 and above, which draw nothing, so callers
     * still move past blanks.
     */
    public static final int renderSymbol(Graphics a_g, int a_iSymbolId, int a_iX, int a_iY, int a_iAnchorXY, int scale, int color) {
        int iSymbolW = symbolWidth(a_iSymbolId, scale);
        if (a_iSymbolId < glyphs.length) {
            int iSymbolH = textHeight(scale);
            a_iX += anchorOffset(a_iAnchorXY & 3, iSymbolW);
            a_iY += anchorOffset(a_iAnchorXY >>> 2, iSymbolH);
            a_g.setClip(a_iX, a_iY, iSymbolW, iSymbolH);
            // the clip exposes only this glyph's cell of the font sheet
            a_g.drawImage(fontImg, a_iX - (fontX[a_iSymbolId] & 0xFF), a_iY - (fontY[a_iSymbolId] & 0xFF), Graphics.TOP | Graphics.LEFT);
        }
        return iSymbolW;
    }

    public static final int symbolWidth(int a_iSymbolId, int scale) {
        // Masking makes signed bytes unsigned, so TCHAR_SPACE (-1) becomes 255 and takes the
        // fontSpace width.
        int ID = a_iSymbolId & 0xFF;
        if (ID >= glyphs.length) {
            return fontSpace;
        }
        return fontW[ID];
    }

    public static final int textWidth(int a_iTextId, int lang,int scale) {
        return textWidth(mTexts[lang], textIndex(a_iTextId, lang), textIndex(a_iTextId + 1, lang),scale);
    }

    /**
     * Sums the glyph widths plus fontDx after each glyph, then removes the trailing gap. For
     * widths 5, 6 and 4 with a gap of 1 this gives 17; an empty range gives 0.
     */
    public static final int textWidth(byte[] a_iText, int a_iIndexFrom, int a_iIndexTo,int scale) {
        int result = 0;
        if (a_iIndexFrom < a_iIndexTo) {
            int dx = fontDx;
            for (int i = a_iIndexFrom; i < a_iIndexTo; i++) {
                result += symbolWidth(a_iText[i],scale) + dx;
            }
            result -= dx;
        }
        return (result);
    }

    public static final int textHeight() {
        return fontH;
    }
    public static final int textHeight(int scale) {
        return fontH;
    }

    public static final int anchorOffset(int a_iAnchor, int a_iSize) {
        // Returns zero or a negative offset, to be added to the anchor coordinate.
        return -(a_iSize >>> anchorShift[a_iAnchor]);
    }

    // Negative ids: -2 and -3 build the sound / vibration labels, -10 and below give a language's first text
    public static final byte[] textByIndex(int index, int lang) {
        // A non-negative index gives a copy of that string; any other negative index falls back to
        // a one-blank array.
        byte[] temp = index >= 0 ? subArray(mTexts[lang], textIndex(index, lang), textLength(index, lang)) : new byte[]{TCHAR_SPACE};
        switch (index) {
            // Label string 12 followed by string 15 or 16, chosen by Options.hintsOn.
            case -3:
                temp = subArray(mTexts[lang], textIndex(12, lang), textLength(12, lang));
                // The label and the on/off word are joined by a space.
                temp = concatTexts(temp, textByIndex(Options.hintsOn ? 15 : 16, lang), TCHAR_SPACE);
                break;
            case -2:
                temp = subArray(mTexts[lang], textIndex(11, lang), textLength(11, lang));
                temp = concatTexts(temp, textByIndex(Options.soundOn ? 15 : 16, lang), TCHAR_SPACE);
                break;
        }
        if (index <= -10) {
            // For example, index -12 selects string 0 of language 2.
            int lan = -index - 10;
            temp = subArray(mTexts[lan], textIndex(0, lan), textLength(0, lan));
        }

        return temp;
    }

    public static final int textIndex(int index, int lang) {
        // Offsets are read as unsigned, so they can reach 65535.
        return mTextIndexes[lang][index] & 0xFFFF;
    }

    public static final int textLength(int index, int lang) {
        return (textIndex(index + 1, lang) - textIndex(index, lang));
    }

    /**
     * Always returns a fresh array; a length of 0 gives an empty one.
     */
    public static byte[] subArray(byte[] array, int from, int length) {
        byte[] result = new byte[length];
        System.arraycopy(array, from, result, 0, result.length);
        return result;
    }

    public static final byte[] concatTexts(byte[] text1, byte[] text2, byte delim) {
        // For texts of 3 and 2 bytes the result is 6 bytes, with the delimiter at position 3.
        byte[] res = new byte[text1.length + text2.length + 1];
        System.arraycopy(text1, 0, res, 0, text1.length);
        res[text1.length] = delim;
        System.arraycopy(text2, 0, res, text1.length + 1, text2.length);
        return res;
    }

    public static short[] parseText(int textId, int wid, int scale) {
        return parseText(mTexts[curLang], textIndex(textId, curLang), textIndex(textId + 1, curLang), wid, scale);
    }

    /**
     * Word wrap. Returns the start index of each line, then indTo as a closing entry, or null for
     * a null text or zero width. a_first marks where the current line begins and a_second marks
     * the last blank seen. At a blank where the line so far reaches width, the line is cut after
     * the previous blank. For example, "aa bb cc" with glyph width 5, blank width 3, gap 1 and
     * width 20 gives 0, 3, 6, 8.
     */
    public static short[] parseText(byte[] text, int indFrom, int indTo, int width, int scale) {

        if (text == null || width == 0) {
            return null;
        }
        // Each character can add at most two starts, so this bound cannot overflow.
        int result[] = new int[2 * (indTo - indFrom) + 2];
        int a_first = indFrom, a_second = indFrom;
        int i = indFrom;

        int row = 0;
        for (; i < indTo; i++) {
            if (text[i] == TCHAR_NEW_LINE) {
                // A newline ends the line in any case; if the line was also too wide, its tail
                // after the last blank becomes an extra line.
                if (textWidth(text, a_first, i, scale) >= width) {
                    result[row++] = a_first;
                    result[row++] = a_second + 1;

                    a_first = i + 1;

                } else {
                    result[row++] = a_first;
                    a_first = i + 1;

                }
                a_second = i + 1;
                continue;
            }
            if (text[i] == TCHAR_SPACE) {
                if (textWidth(text, a_first, i, scale) >= width) {
                    result[row++] = a_first;
                    a_first = a_second + 1;
                }
                a_second = i;
            }
        }
        if (textWidth(text, a_first, i, scale) >= width) {
            result[row++] = a_first;
            result[row++] = a_second + 1;
        } else {
            result[row++] = a_first;
        }
        short[] lastRes = new short[row + 1];
        for (int j = 0; j < row; j++) {
            lastRes[j] = (short) result[j];
        }
        lastRes[row] = (short) indTo;
        return lastRes;
    }

    public static int renderParseText(Graphics g, short[] lineStarts, int scroll_poss, int rect[], int align, int scale) {
        byte[] _Text = mTexts[curLang];
        return renderParseText(g, _Text, lineStarts, scroll_poss, rect, align, scale);
    }

    /**
     * rect holds left, top, right and bottom. The up and down keys move scroll_poss by one line
     * per call, within 0 and the line count minus the visible count; the caller must keep the
     * returned value. Align 0 draws left at top, 2 draws right at top, and any other value is
     * centred both ways.
     */
    public static int renderParseText(Graphics g, byte[] _Text, short[] lineStarts, int scroll_poss, int rect[], int align, int scale) {
        if (lineStarts == null || _Text == null) {
            return scroll_poss;
        }
        // Visible line count; for example, a height of 100 with fontH 12 gives 8.
        int cntLine = (rect[3] - rect[1]) / FontText.textHeight();
        // Centres the visible lines vertically; lineStarts.length - 1 is the line count because
        // the last entry only closes the final line.
        int start_h = (rect[3] - rect[1] - (Math.min(cntLine, lineStarts.length - 1) * FontText.textHeight())) / 2;
        if (GameCanvas.keysDown[GameCanvas.keyUp]) {

            if (scroll_poss > 0) {
                scroll_poss--;
            }
            if (scroll_poss < 0) {
                scroll_poss = 0;
            }
        } else if (GameCanvas.keysDown[GameCanvas.keyDown]) {
            if (lineStarts.length > cntLine) {
                if (scroll_poss < lineStarts.length - 1 - cntLine) {
                    scroll_poss++;
                }
                if (cntLine > lineStarts.length) {
                    scroll_poss = 0;
                    cntLine = (lineStarts.length - 1 - cntLine);
                }
            }
        }
        if (scroll_poss < 0) {
            scroll_poss = 0;
        }
        for (int i = scroll_poss; i < scroll_poss + cntLine; i++) {
            if (i + 1 < lineStarts.length) {
                int _x = (rect[2] + rect[0]) / 2;
                int _y = start_h + rect[1] + FontText.textHeight() * (i - scroll_poss);
                if (align == 0) {
                    _x = rect[0] + 2;
                    _y = rect[1] + FontText.textHeight() * (i - scroll_poss);
                } else if (align == 2) {
                    _x = rect[2] - 3;
                    _y = rect[1] + FontText.textHeight() * (i - scroll_poss);
                } else {
                    align = 1;
                }
                // lineStarts must come from parseText on this same byte array, since it holds
                // offsets into it.
                FontText.renderText(g, _Text, lineStarts[i] & 0xFFFF, lineStarts[i + 1] & 0xFFFF, _x, _y, align, scale);

            }
        }
        return scroll_poss;
    }

    // A character's code is the number of the map line it appears on
    public static final byte[] stringToByte(String s){
        // Spaces and carriage returns become TCHAR_SPACE, newlines become TCHAR_NEW_LINE, and
        // characters not in the map also become TCHAR_SPACE. If loadFonts has not run, the
        // exception is printed and unconverted bytes stay 0.
        byte [] res = new byte[s.length()];
         
        try{
            byte k=0;
        for(int i=0;i<s.length();i++){
           k=0;
           if(s.charAt(i)==' ')res[i]=TCHAR_SPACE;
           else  if(s.charAt(i)=='\n')res[i]=TCHAR_NEW_LINE;
            else if(s.charAt(i)=='\r')res[i]=TCHAR_SPACE;
            else{
            for(int j=0;j<mapFile.length();j++){
                if(mapFile.charAt(j)=='\n')k++;
                if( mapFile.charAt(j)==s.charAt(i)) {
                    res[i]=k;
                    break;
                }else{
                    res[i]=TCHAR_SPACE;
                }
            }}
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
    
    public static int languageCount(){
        // Only valid after loadTexts.
        return mTextIndexes.length; 
    }
}
