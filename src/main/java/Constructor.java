/*
 * Loads monochrome bitmap shapes from resources into a growing static table and draws them, either
 * as filled rectangles on a Graphics or into an ARGB int array. init sets the size of one shape
 * pixel from the screen and then reads 27 shapes; initAnimation appends more shapes as frames and
 * records in ANIM_IND the range each animation uses. addAnimation, updateAnimation and renderAnim
 * keep a list of running animations, advance their frame counters and draw the current frame by
 * shape index. The static fields temp1 and temp2 are shared scratch counters for every draw method
 * and for updateAnimation, and init must run before drawing because it sets the pixel size.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Constructor {
	
	/**
	 * Screen size of one shape pixel; after init both hold the same value.
	 */
	public static int pixelW, pixelH;
	/*
	 * Each shape: [0] = width, [1] = height, [2] = scale,
	 * then the pixels packed one bit each, lowest bit first, row by row.
	 */
	public static byte[][] shape = new byte[0][0];
	/**
	 * One entry per loaded shape, holding the value curType had when that shape was loaded, so
	 * while shapes are added only through initShape, shapeType[i] equals i.
	 */
	public static int[]    shapeType = new int[0];
	/**
	 * Pairs of shape indices per animation: [2n] is the first frame drawn for animation n, and
	 * [2n+1] minus [2n] is its frame count.
	 */
	public static int[]	ANIM_IND  = new int[0];
	/**
	 * Running animations, six ints each: id, frame counter, x, y, scale, color.
	 */
	public static int[]  	  curAnimation = new int[0];
		
	/**
	 * Counts the shapes loaded so far; initAnimation uses it to work out frame indices before
	 * loading.
	 */
	public static int curType = 0;
	
	public static void init(){
		pixelW = Some.W/100;
		pixelH = Some.H/100;
		// Both end up as the smaller quotient, so shape pixels stay square; e.g. a 240x320 screen
		// gives 2 and 3, and both become 2.
		pixelW = Math.min(pixelH, pixelW);
		pixelH = Math.min(pixelH, pixelW);
		
		try {
			DataInputStream dis = FontText.getFile("mpkg");
			// The package holds 27 shapes back to back, each read by the stream form of loadShape,
			// which leaves the stream open for the next one.
			for (int e = 0; e<27; e++){
                initShape(dis);
            }
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
    
    public static void initShape(String file){
        shapeType = GUtillArray.add( shapeType, curType++ );
        // The table is rebuilt one slot longer with every row copied, and the new shape goes in
        // the last slot, so its index equals shape.length before the call.
        byte[][] b = new byte[shape.length+1][];
        for (int i = 0; i<shape.length; i++){
            b[i] = new byte[ shape[i].length ];
            System.arraycopy( shape[i], 0, b[i], 0, shape[i].length );
        }
        b[ b.length-1 ] = loadShape(file);
        shape = b;
    }
    
    public static void initShape(DataInputStream dis){
        shapeType = GUtillArray.add( shapeType, curType++ );
        byte[][] b = new byte[shape.length+1][];
        for (int i = 0; i<shape.length; i++){
            b[i] = new byte[ shape[i].length ];
            System.arraycopy( shape[i], 0, b[i], 0, shape[i].length );
        }
        b[ b.length-1 ] = loadShape(dis);
        shape = b;
    }
	
	
	/**
	 * Shapes per animation file, indexed by animation number; initAnimation reads one fewer than
	 * this from each file.
	 */
	public static final int[] LEN = new int[]{19,21,21,26,21,21,31,31,31};
	
	public static void initAnimation(int num){
		int len = LEN[num];
		DataInputStream dis = FontText.getFile("ef"+num);
		// Written before loading, when the first new frame will land at index curType; the pair
		// skips that frame and spans the following ones. E.g. with curType 27 and len 19, frames
		// fill 27 to 44, the pair is {28, 44}, and animLen gives 16.
		ANIM_IND = GUtillArray.concat(ANIM_IND, new int[]{ curType+1, curType+len-2 });
		for (int i = 0; i<len-1; i++){
            System.out.println(  "Start " + num +" - " + i );
			initShape(dis);
            System.out.println(  "Inited "+num + " - " + i );
		}
		try {
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] loadShape(String file){
        if (file.startsWith("/f")){
            System.out.println(file );
        }
		byte[] b = new byte[0];
		try {
			// The resource holds a signed width byte, a signed height byte, then the bits.
			DataInputStream dis = new DataInputStream(Mid.ins.getClass().getResourceAsStream( file ));
				int wid = dis.readByte();
			int heith = dis.readByte();
			int scale = 1;
			int len = wid * heith;
				// Rounds the bit count up to whole bytes, e.g. 5x3 gives 15 bits, which needs 2
				// bytes, so the array is 5 long.
				if (len%8 != 0 ){
					len = len / 8 + 1; 
				} else {
					len = len / 8;
				}
				b = new byte[len + 3];
				b[0] = (byte) wid;
				b[1] = (byte) heith;
				b[2] = (byte) scale;
				dis.read( b, 3, len );
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
    
    public static byte[] loadShape(DataInputStream dis){
		byte[] b = new byte[0];
		try {
            // Each record starts with an unsigned 16-bit length covering the width and height
            // bytes plus the bit data, hence len = allLen - 2; the stream is left open so the
            // caller can read the next record.
            int allLen = dis.readUnsignedShort();
            
            System.out.println( "Len " + allLen );
			int wid = dis.readByte();
			int heith = dis.readByte();
			int scale = 1;
			int len = allLen - 2;
				b = new byte[len + 3];
				b[0] = (byte) wid;
				b[1] = (byte) heith;
				b[2] = (byte) scale;
				dis.read( b, 3, len );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
    public static int temp1 = 0;
    public static int temp2 = 0;
	/**
	 * Each set bit, taken lowest bit first, fills a pixelW*sc by pixelH*sc rectangle at column
	 * temp2 and row temp1, offset from x and y. Columns wrap into the next row every w bits, and
	 * drawing ends with the data or on a wrap while temp1 equals h. A type of -1 draws nothing.
	 */
	public static final void drawShape(Graphics g, final int type, final int x, final int y, final int color, final int sc){
		if (type == -1)
			return;
		final int w = shape[type][0];
		final int h = shape[type][1];
		
		// temp1 and temp2 are shared statics, so they must be reset before each draw.
		temp1 = 0;
		temp2 = 0;
		g.setColor( color );
		int nextByte;
		for (int k = 3; k< shape[type].length; k++){
			nextByte = shape[type][k];
			for (int cutBit = 0; cutBit<8; cutBit++ ){
				 final int toDraw = (nextByte>>cutBit)&1;
				 if (toDraw != 0)
					 g.fillRect(x + temp2 * pixelW * sc, y + temp1 * pixelH * sc, pixelW * sc, pixelH * sc );
				 temp2++;
				 if (temp2 == w ){
					 if (temp1 == h )
						 return;
					 temp2 = 0;
					 temp1++;
				 }
			}
		}
	}
    
    public static final void drawShape(Graphics g, final byte[] shape, final int x, final int y, final int color, final int sc){
        final int w = shape[0];
        final int h = shape[1];
        
        temp1 = 0;
        temp2 = 0;
        g.setColor( color );
        // The clip is reset to the whole screen so that a clip left by earlier drawing does not
        // cut the shape.
        g.setClip( 0, 0, Some.W, Some.H );
        int nextByte;
        for (int k = 3; k< shape.length; k++){
            nextByte = shape[k];
            for (int cutBit = 0; cutBit<8; cutBit++ ){
                 final int toDraw = (nextByte>>cutBit)&1;
                 if (toDraw != 0)
                     g.fillRect(x + temp2 * pixelW * sc, y + temp1 * pixelH * sc, pixelW * sc, pixelH * sc );
                 temp2++;
                 if (temp2 == w ){
                     if (temp1 == h )
                         return;
                     temp2 = 0;
                     temp1++;
                 }
            }
        }
    }
    
    /**
     * Builds an ARGB array whose rows are w*pixelW*sc wide; set bits become the opaque color and
     * clear bits become 0, fully transparent. The size uses pixelH twice, which equals
     * w*h*pixelW*pixelH*sc*sc once init has made the two equal. Returns null for type -1.
     */
    public static final int[] drawShape(  final int type, final int color, final int sc){
        if (type == -1)
            return null;
        final int w = shape[type][0];
        final int h = shape[type][1];
        int[] result = new int[ w * h  * pixelH * pixelH  * sc*sc];
        
        temp1 = 0;
        temp2 = 0;
        int nextByte;
        for (int k = 3; k< shape[type].length; k++){
            nextByte = shape[type][k];
            for (int cutBit = 0; cutBit<8; cutBit++ ){
                 final int toDraw = (nextByte>>cutBit)&1;
                 if (toDraw != 0){
                     result = fill(  result, temp1, temp2, w, sc, 0xff000000|color );
                 } else {
                     result = fill(  result, temp1, temp2, w, sc, 0 );
                 }
                 temp2++;
                 if (temp2 == w ){
                     if (temp1 == h )
                         return result;
                     temp2 = 0;
                     temp1++;
                 }
            }
        }
        return result;
    }
    
    /**
     * Fills the block for cell (y, x) in an array whose rows are wBase wide. E.g. with w=4,
     * pixelW=pixelH=2 and sc=1, wBase is 8, and cell (1,2) starts at 4+2*8=20 and writes 20, 21,
     * 28 and 29. Indices past the end are skipped, which drops any cells below the last row.
     */
    private static int[] fill( int[] result, int y , int x, int w, int sc, int color){
        for (int i = 0; i < sc*pixelH; i++){
            for (int j = 0; j<sc*pixelW; j++){
                final int xBase = x * pixelW * sc;
                final int yBase = y * pixelH *sc;
                final int wBase = w*pixelW*sc;
                final int basePos = xBase + yBase * wBase;   
                if (basePos + j + i * wBase < result.length)
                    result[basePos + j+ i * wBase] = color;
            }
        }
        return result;
    }
    
    public static final int[] drawShape(  final byte[] data, final int color, final int sc){
        final int w = data[0];
        final int h = data[1];
        int[] result = new int[ w * h * pixelH * pixelW  * sc*sc];
        
        temp1 = 0;
        temp2 = 0;
        int tik = 0;
        int nextByte;
        for (int k = 3; k< data.length; k++){
            nextByte = data[k];
            for (int cutBit = 0; cutBit<8; cutBit++ ){
                 ++tik;
                 final int toDraw = (nextByte>>cutBit)&1;
                 if (toDraw != 0){
                     result = fill(  result, temp1, temp2, w, sc, 0xff000000|color );
                 } else {
                     result = fill(  result, temp1, temp2, w, sc, 0 );
                 }
                 temp2++;
                 if (temp2 == w ){
                     // Stops after the last column of row h-1, so exactly w*h bits are used and
                     // any padding bits at the end are ignored.
                     if (temp1 == h -1)
                         return result;
                     temp2 = 0;
                     temp1++;
                 }
            }
        }
        return result;
    }
    
	/**
	 * Width on screen in device pixels, e.g. 10 shape pixels with pixelW 2 and scale 3 give 60.
	 */
	public static int getShapeW(int type, int sc){
		return shape[type][0]*pixelW*sc;
	}
	
	public static int getShapeH(int type, int sc){
		return shape[type][1]*pixelH*sc;
	}
    
    public static void addAnimation(int id, int x, int y, int scale, int col){
        // The frame counter starts at 0.
        curAnimation = GUtillArray.concat(curAnimation, new int[]{ id, 0, x, y ,scale, col });
    }
	
	public static void updateAnimation(){      
	   for (int i = 0; i<curAnimation.length/6; ++i){
		   ++curAnimation[i*6 + 1];
	   }
	   // temp1 advances only when the record at it is kept; after a removal the same index is
	   // checked again.
	   for (temp1 = 0; temp1 < curAnimation.length; ){
		   // A record is removed once its counter reaches animLen, so drawn offsets stay below the
		   // frame count.
		   if (curAnimation[temp1+1] == animLen(curAnimation[temp1])){
			   curAnimation = GUtillArray.remove( curAnimation, temp1, 6 );
		   } else {
			   temp1+=6;
		   }
	   }
	}
	
	public static void renderAnim(Graphics g){
		for (int i = 0; i<curAnimation.length/6; i++){
			// The shape index is the animation's first frame plus its counter; record field 5 is
			// passed as color and field 4 as scale, matching drawShape's parameter order.
			drawShape(g, animId( curAnimation[i*6] ) + curAnimation[i*6+1],
					curAnimation[i*6+2],
					curAnimation[i*6+3],
					curAnimation[i*6+5],
					curAnimation[i*6+4]
			);
		}
	}
	
	public static int animLen(int id){
		return 	ANIM_IND[  id*2+1 ] - ANIM_IND[ id*2 ];
	}
	
	public static int animId(int id){
		return 	ANIM_IND[id*2];
	}
	
	
	
}
