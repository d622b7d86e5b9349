/*
 * Builds one wave of enemies from a bundled level resource, moves the whole formation as a block,
 * and draws it with the lives and score HUD. createLevel reads the resource into the flat monsters
 * array, then prepareMonsters places each monster on a screen grid. It also groups monsters that
 * share shape, colour and scale so that each group gets one pair of animation images. updateLevel
 * runs on a timer that shortens as monsters die; it fires bullets, detaches diving monsters and
 * steps blockX/blockY, which renderLevel adds to every stored position. All state is static and
 * shared with the other game classes.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {
	public final static int[] INV_COLORS = { 0xe1907d, 0xe7b17f, 0xeed482, 0xe0f985, 0xa9f5a7, 0xaaf5ca, 0xabf5ee, 0xa1dcf9, 0x94b7f8, 0x8382f6, 0xc182f6, 0xe187d5, 0xe087b0, 0xe0878e, 0xff8047, 0xffd74c, 0xfffc55, 0xffc25c, 0xbcff0d, 0xffa000, 0xfffc55};
	public final static int[] BG_DARK = {0x990404, 0xBF1E00, 0x040404, 0x1C1E51, 0x181C58, 0x8A084E, 0x011E0E, 0x004500, 0x094040, 0x200036};// đổi màu nền
	public final static int[] BG_LITE = {0xf40000, 0xff6f00, 0x5c5c5c, 0x42478c, 0x232fdb, 0xd00372, 0x027d32, 0x207091, 0x6f037d};
	public final static int MAX_CNT = 2;
	public final static int[] BG = {0x000000, 0x202020};
	public static int curLevel = -1;
	public static int bgColor1 = 0x00ff00;
	public static int bgColor2 = 0x00ff00;
	public static int monsterColor = 0x000000;
	public static int[] monsters = new int[0];
	public static int monstersCnt=0;
	/**
	 * Each monster takes ARR_LEN consecutive ints in monsters; the ARR_* constants are offsets
	 * into that slot, so monster i's field F is monsters[i * ARR_LEN + F].
	 */
	public static final int ARR_LEN = 8;
	public static final int ARR_ID = 0;
	public static final int ARR_X = 1;
	public static final int ARR_Y = 2;
	public static final int ARR_BGCOLOR = 3;
	public static final int ARR_COLOR = 4;
	public static final int ARR_EFFECT = 5;
	public static final int ARR_HP = 6;
	public static final int ARR_SCALE = 7;
	
	public static int bgR, bgG, bgB;
	public static int blockDir = 0;
	public static int blockX = 0;
	public static int blockY = 0;
	public static long lastUpdate = 0;
	public static int speed = 500;
	public static int leftBorder = 0;
	public static int rightBorder = 0;
	public static int diffObjCnt;
	public static int[] bullets = new int[0];
	/**
	 * Holds three ints per distinct monster kind; only the first diffObjCnt triples are filled.
	 */
	public static int[] diffObj;// [id][color][scale]
	public static int[] arrImg;// [i] -> [id elem in diffObj]
	public static Image[] mImg;
	public static Image heart;
	
	private static int timeUpdate = 100;
	private static long lifeTime = -1;
	public static byte[] curLevelTxt;
	private static long scoreTime = 0;
	public static int toDown = -1;
	public static long toDownTime = -1;
	public static int first, second;
	public static int[] colors;
	
	public static void createLevel(int id) {
		try {
			blockX = 0;
			blockY = 0;
			blockDir = 0;
			Bullets.bullets=new int[0];
			Bonuses.bonusData = new int[0];
			if(id>49){
				id = 0;
			}
			// Splits the id into a stage label: id 12 gives first 3 and second 3, shown as "3-3";
			// first also multiplies monster HP.
			first = (id / 5)+1;
			second = (id%5)+1;
			OurShip.loadShip(second);
			
			curLevelTxt = FontText.stringToByte(first + "-" + second);
			DataInputStream dis = new DataInputStream(Mid.ins.getClass().getResourceAsStream("/export" + id + ".data"));
			bgColor1 = dis.readInt();
			// The colours are only re-rolled when a different level is loaded; reloading the same
			// id keeps the colour read from the resource.
			if (curLevel != id) {
				bgColor1 = BG_DARK[Some.rnd(BG_DARK.length)];
				bgColor2 = BG_LITE[Some.rnd(BG_LITE.length)];
			}
			curLevel = id;
			// The count is read as a signed byte, and exactly monstersCnt * ARR_LEN ints follow it
			// in the resource.
			monstersCnt = dis.readByte();
			monsters = new int[monstersCnt * ARR_LEN];
			for (int i = 0; i < monstersCnt * ARR_LEN; i++) {
				monsters[i] = dis.readInt();
			}
			dis.close();
			prepareMonsters();
			lastUpdate = System.currentTimeMillis();
 			updateBorder();
 			// level color
 			colors = new int[Some.Y];
 			for(int i = 0; i < colors.length; i++){
 				colors[i] = Some.getColorInRow(i);
 			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Snd.sndPlay(1);
	}
	
	public static boolean intersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2){
		// Edges are inclusive, so rectangles that only touch count as intersecting.
		return (x1 <= x2 + w2 && y1 <= y2 + h2 && x2 <= x1 + w1 && y2 <= y1 + h1);
	}
	
	public static void lifeUp(){
		lifeTime = System.currentTimeMillis();
	}
	
	public static void addScore(int animScale){
		if(Some.gameOver != -1) return;
		scoreTime = System.currentTimeMillis();
		int add = animScale * (5 + Some.rnd(5));
		// An extra life is given whenever the score crosses a multiple of 1000. For example, 995
		// plus 10 moves 0 to 1 in the thousands digit.
		if(OurShip.scores / 1000 != (OurShip.scores + add) / 1000){
			Some.addMessage(35);
			OurShip.life++;
			lifeUp();
		}
		OurShip.scores += add;
	}
	
	private static void prepareMonsters(){
		// Grid cells are a fixed fraction of the screen; a 240-wide screen gives stepX 27. A
		// monster at column 2, scale 1 and width 17 is centred at 54 + (27 - 17) / 2 = 59.
		int stepX = (Some.W*8 / 70);
		int stepY = (Some.H*6 / 50);
		diffObj = new int[monstersCnt*3];
		arrImg = new int[monstersCnt];
		for(int i = 0; i < diffObj.length; i++){
			diffObj[i] = -1;
		}
		diffObjCnt = 0;
		for(int i = 0; i < monstersCnt; i++){
			monsters[i * ARR_LEN + ARR_HP] *= first;
			int _x = monsters[i * ARR_LEN + ARR_X];
			int _y = monsters[i * ARR_LEN + ARR_Y];
			monsters[i * ARR_LEN + ARR_BGCOLOR] = monsters[i * ARR_LEN + ARR_COLOR];
			int _scale = monsters[i * ARR_LEN + ARR_SCALE];
			int _w = Constructor.getShapeW(monsters[i * ARR_LEN + ARR_ID], _scale);
			int _h = Constructor.getShapeH(monsters[i * ARR_LEN + ARR_ID], _scale);
			int xPos = stepX * _x + (_scale * stepX - _w) / 2;
			monsters[i * ARR_LEN + ARR_X] = xPos;
			int _xTmp = monsters[i * ARR_LEN + ARR_X];
			monsters[i * ARR_LEN + ARR_Y] = stepY * _y + (_scale * stepY - _h) / 2;
			if(_xTmp < leftBorder){
				leftBorder = _xTmp;
			}
			if(_xTmp > rightBorder - _w){
				rightBorder = _xTmp + _w;
			}
			boolean hasT = false;
			for(int j = 0; j < diffObjCnt; j++){
				// Monsters with equal shape id, colour and scale share one diffObj entry, and
				// arrImg[i] records which entry that is.
				if(diffObj[j * 3] == monsters[i * ARR_LEN + ARR_ID] && diffObj[j * 3 + 1] == monsters[i * ARR_LEN + ARR_COLOR] && monsters[i * ARR_LEN + ARR_SCALE] == diffObj[j * 3 + 2]){
					hasT = true;
					arrImg[i] = j;
					break;
				}
			}
			if(!hasT){
				diffObj[diffObjCnt*3] = monsters[i * ARR_LEN + ARR_ID];
				diffObj[diffObjCnt*3 + 1] = monsters[i * ARR_LEN + ARR_COLOR];
				diffObj[diffObjCnt*3 + 2] = monsters[i * ARR_LEN + ARR_SCALE];
				arrImg[i] = diffObjCnt;
				diffObjCnt++;
			}
		}
		prepareMonstersImg();
		// Must run after prepareMonstersImg, which replaces each group's colour with a random one;
		// this copies it back into ARR_COLOR, while ARR_BGCOLOR keeps the colour from the file.
		setTrueColors();
		// chuyen ve ma trong leftBorder, rightBorder
		leftBorder = -leftBorder;
		rightBorder = Some.W - rightBorder;
	}
	// draw level
	public static void renderLevel(Graphics g){
		
		// Alternates between the two frames of each monster every 150 ms.
		int mode = (System.currentTimeMillis() % 300 > 150) ? 1 : 0;
		for(int i = 0; i < monstersCnt; i++){
			int _x = monsters[i * ARR_LEN + ARR_X];
			int _y = monsters[i * ARR_LEN + ARR_Y];
			g.drawImage(mImg[arrImg[i] * 2 + mode], _x + blockX, _y + blockY, 0);
		}
		
		// For 400 ms after lifeUp, the life count is drawn in random colours.
		if(lifeTime == -1){
			g.drawImage(heart, 3, 3, 0);
			byte[] ss = FontText.stringToByte(OurShip.life + "");
			FontText.renderText(g, ss, 0, ss.length, 6 + heart.getWidth(), ((heart.getHeight() + 3) >> 1), 4, 2, -1);
		}else{
			g.drawImage(heart, 3, 3, 0);
			byte[] ss = FontText.stringToByte(OurShip.life + "");
			FontText.renderText(g, ss, 0, ss.length, 6 + heart.getWidth(), ((heart.getHeight() + 3) >> 1), 4, 2, Some.rnd(0xFFFFFF));
			if(lifeTime + 400 < System.currentTimeMillis()){
				lifeTime = -1;
			}
		}
		// score
		if(scoreTime == -1){
			byte[] ss = FontText.stringToByte(OurShip.scores + "");
			FontText.renderText(g, ss, 0, ss.length, Some.W, ((heart.getHeight() + 3) >> 1), 6, 2, -1);
		}else{
			g.drawImage(heart, 3, 3, 0);
			byte[] ss = FontText.stringToByte(OurShip.scores + "");
			FontText.renderText(g, ss, 0, ss.length, Some.W, ((heart.getHeight() + 3) >> 1), 6, 2, Some.rnd(0xFFFFFF));
			if(scoreTime + 400 < System.currentTimeMillis()){
				scoreTime = -1;
			}
		}
		// draw level label
		FontText.renderText(g, curLevelTxt, 0, curLevelTxt.length, Some.W / 2, 0, 1, 1, 0xffff00);
	}
	
	// update all monsters
	public static int temp1 = 0;
	public static int temp2 = 0;
	public static void updateLevel(){
		// endGame is called but the rest of the update still runs; the monstersCnt checks below
		// keep it from indexing an empty array.
		if(monstersCnt <= 0){
			Some.endGame(true);
		}
		// The tick interval is (monstersCnt + 3) * 2 ms; 20 monsters give 46 ms, so the formation
		// speeds up as monsters are removed.
		if(lastUpdate + (monstersCnt + 3) * 2 < System.currentTimeMillis()){
			temp1 = 0;
			temp2 = 0;
			// create bullets for monsters
			if(Some.rnd(20) == 1 && monstersCnt > 0){
				int bull = Some.rnd(monstersCnt);
				Bullets.addBullet(monsters[ARR_LEN * bull + ARR_X] + blockX, monsters[ARR_LEN * bull + ARR_Y] + blockY, 1);
			}
			if(toDown == -1 && Some.rnd(50) == 1 && monstersCnt > 1){
				toDown = Some.rnd(monstersCnt);
				// Only scale-1 monsters may dive; a larger pick is dropped, and another one is
				// tried on a later tick.
				if(monsters[ARR_LEN * toDown + ARR_SCALE] != 1){
					toDown = -1;
				}
				toDownTime = System.currentTimeMillis();
			}
			if(toDown != -1){
				if(toDownTime + 2000 > System.currentTimeMillis()){
					monsters[ARR_LEN * toDown + ARR_X] += (Some.rnd(3) - 1) * Constructor.pixelW;
					monsters[ARR_LEN * toDown + ARR_Y] += (Some.rnd(3) - 1) * Constructor.pixelH;
				}else{
					// After two seconds of jitter, the monster becomes a bullet of type 4 that
					// uses its first frame. It is removed from both monsters and arrImg so that
					// the two arrays stay index-aligned, and the borders are recomputed.
					Bullets.bImg[4] = mImg[arrImg[toDown] * 2];
					Bullets.addBullet(monsters[ARR_LEN * toDown + ARR_X] + blockX, monsters[ARR_LEN * toDown + ARR_Y] + blockY, 4);
					monsters = GUtillArray.remove(monsters, ARR_LEN * toDown, ARR_LEN);
					arrImg = GUtillArray.remove(arrImg, toDown, 1);
					monstersCnt--;
					toDown = -1;
					updateBorder();
				}
			}
			// The formation goes right, down, left, down in turn. Horizontal moves continue until
			// the block offset passes a border, and a down step that has passed two fifths of the
			// screen height snaps blockY back to 0.
			switch (blockDir) {
			case 0:
				temp1 = Constructor.pixelW * 2;
				if (blockX > rightBorder)
					blockDir++;
				break;
			case 1:
				temp2 = Constructor.pixelH * 2;
				if (blockY > Some.H * 2 / 5)
					blockY = 0;
				else
					blockDir++;
				break;
			case 2:
				temp1 = -Constructor.pixelW * 2;
				if (blockX < leftBorder)
					blockDir++;
				break;
			case 3:
				temp2 = Constructor.pixelH * 2;
				if (blockY > Some.H * 2 / 5)
					blockY = 0;
				else
					blockDir = 0;
				break;
			}
			blockX += temp1;
			blockY += temp2;
			lastUpdate = System.currentTimeMillis();
		}
	}
	
	private static void prepareMonstersImg(){
		mImg = new Image[diffObjCnt * 2];
		for(int i = 0; i < diffObjCnt; i++){
			int _s = diffObj[i * 3 + 2];
			int _w = Constructor.getShapeW(diffObj[i * 3], _s);
			int _h = Constructor.getShapeH(diffObj[i * 3], _s);
			int color = INV_COLORS[Some.rnd(INV_COLORS.length)];
			diffObj[i * 3 + 1] = color;
			mImg[i * 2] = Image.createRGBImage(Constructor.drawShape(diffObj[i * 3], color, _s), _w, _h, true);
			// The second frame of each kind is drawn from the shape id plus one.
			mImg[i * 2 + 1] = Image.createRGBImage(Constructor.drawShape(diffObj[i * 3] + 1, color, _s), _w, _h, true);
		}
		byte[] b = Constructor.loadShape("/hud.obj");
		// The heart comes from a separate shape file drawn at scale 2, and its size comes from the
		// first two bytes of that shape.
		heart = Image.createRGBImage(Constructor.drawShape(b, -1, 2), b[0] * Constructor.pixelW * 2, b[1] * Constructor.pixelW * 2, true);
	}
	
	/**
	 * Turns the monsters' horizontal extent into offset limits for blockX. Monsters spanning 20 to
	 * 200 on a 240-wide screen give leftBorder -20 and rightBorder 40.
	 */
	public static void updateBorder(){
		rightBorder = 0;
		leftBorder = Some.W;
		for(int i = 0; i < monstersCnt; i++){
			int _x = monsters[i * ARR_LEN + ARR_X];
			int _scale = monsters[i * ARR_LEN + ARR_SCALE];
			int _w = Constructor.getShapeW(monsters[i * ARR_LEN + ARR_ID], _scale);
			if(_x < leftBorder){
				leftBorder = _x;
			}
			// Equivalent to _x + _w > rightBorder, so rightBorder tracks the rightmost edge.
			if(_x > rightBorder - _w){
				rightBorder = _x + _w;
			}
		}
		 leftBorder = -leftBorder;
		 rightBorder = Some.W - rightBorder;
	}
	
	private static void setTrueColors(){
		for(int i = 0; i < monstersCnt; i++){
			int pos = arrImg[i];
			monsters[ARR_LEN * i + ARR_COLOR] = diffObj[pos * 3 + 1];
		}
	}
}
