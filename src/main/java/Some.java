/*
 * Runs the play scene. Assets load in fourteen ordered phases, and each frame then updates the
 * level, bullets, ship, bonuses and message state before drawing them. gameOver is -1 during play;
 * after endGame it counts rows, and render paints a background-gradient curtain down the screen
 * one row per frame before revealing the result and score in timed stages. A separate X by Y
 * colour grid (pallete) can be tinted around monsters, bullets, effects, the laser, bonuses and
 * the ship by blending colours by distance, and a colour wave set off by addMessage spreads from
 * the screen centre.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

	public class Some extends Menu
{
        /**
         * Brightness levels are multiplied by 10 and passed as intensity to getColorByIntens, so 4
         * means 40, which keeps 40% of the cell colour and moves 60% toward the object colour.
         */
        public static int brightMons=4;
        public static int brightBull=0;
        public static int brightEff=0;
        
        
        public static int X=14;
        public static int Y=14;
        public static int[] pallete = new int[X*Y];
        public static int[] palleteEmpty = new int[X*Y];
        
        public static int objCnt=0;
        public static int[] obj = new int[0];
        public static int[] color = new int[0];
        
        public static int BAR_W=28;
        public static int BAR_H=28;
        
	public Some()
	{
		// Must match the number of cases in nextLoadPhase, which are 0 to 13.
		setloadCnt(14);
	}
		
	public void newGame()
	{
		active = true;
                Level.createLevel(0);
                OurShip.scores=0;
                OurShip.life=3;
                gameOver=-1;
	}
	
        private static long lastUpdate;
        /**
         * Timestamp taken when the game-over curtain reaches the last row; renderScore times its
         * stages from it.
         */
        private static long score;
        
        private static int bgAnimation=0;
        /**
         * -1 while playing; otherwise the number of curtain rows drawn so far, and it keeps
         * growing past Y each frame.
         */
        public static int gameOver=-1;
        private static boolean win=false;
        

	public static int anim=0;
	public static int animCNT=18;

	public void gameLoop(Graphics g)
	{		
		update();
		render(g);
	}

	public void nextLoadPhase(int i)
	{
		switch (i)
		{
				case 0:
                                {
                                    
                                    // Phase 13 reallocates this array anyway, so the clear only
                                    // matters for the array as it was before.
                                    for (int j = 0; j < palleteEmpty.length; j++) {
                                    palleteEmpty[j]=0;
                                       }
    
					break;
                                }
                                case 1:
                                {
                                    
                                    Constructor.init();
                                    break;
                                }
                                 case 2:
                                 case 3:
                                 case 4:
                                 case 5:
                                 case 6:
                                 case 7:
                                 case 8:
                                 case 9:
                                 case 10:
                                {
                                   // Phases 2 to 10 map to animations 0 to 8.
                                   Constructor.initAnimation(i-2);
                                   break;
                                }
                                case 11:
                                {
                                    
                                    Bullets.loadBullets();
                                    break;//картинки
                                }
                                case 12:
                                {
                                    
                                    Bonuses.loadImages();
                                    break;//картинки
                                }
                                case 13:
                                {
                                   
                                    initPallete();
                                    break;
                                }
                             
		}
	}
        public static Random r = new Random(System.currentTimeMillis());
        /**
         * c must be non-zero, or the modulo throws ArithmeticException.
         */
        public static int rnd(int c)
        {
            return Math.abs(r.nextInt())%c;
        }

       
        
        public static void preparePallete()
        {
        }
        public static int res=0;
        private void clearPallete()
        {
            // Recomputes the gradient at most once per 100 ms; in between it restores the last
            // snapshot, so tints from the previous pass do not build up.
            if(lastUpdate+100>System.currentTimeMillis())
            {
                System.arraycopy(palleteEmpty, 0, pallete, 0, pallete.length);
                return;
            }
            lastUpdate=System.currentTimeMillis();
            if(bgAnimation==0)
            {
                for (int i = 0; i < Y; i++) {
                    for (int j = 0; j < X; j++) {
                        pallete[i*X+j]=getColorInRow(i);
                    }
                }
            }
            else
            {
                // When bgAnimation is non-zero, only the row indexed by gameOver is refreshed, so
                // gameOver must lie within 0 to Y-1 then.
                for (int j = 0; j < X; j++) {
                    int pos=getColorInRow(gameOver);
                    pallete[gameOver*X+j]=pos;
                }
            }
            // Saves the fresh gradient as the snapshot that later calls within 100 ms restore.
            System.arraycopy(pallete, 0, palleteEmpty, 0, pallete.length);
        }
         
        
        private static long messTime=0;
        
        private int dist(int x, int y)
        {
            // The result is how far the point lies from the wave front, scaled by 3, and is used
            // as an intensity: a cell on the front gives 0, which means full wave colour.
            int res=sqrt((W/2-x)*(W/2-x)+(H/2-y)*(H/2-y));
            return (int)Math.abs(res-messVolna)*3;
        }
        
        /**
         * Newton iteration from 1 that stops once two estimates differ by less than 2. For x=100,
         * y runs 50, 26, 14, 10, 10, so it returns 10; for x=0 it returns 0.
         */
        public static final int sqrt(int x)
        {
            int y = 1;
            while (y > 0)
            {
                final int   yn = (y + x / y)/2;
		final int diff = Math.abs(yn - y);
		y = yn;
                    if (diff < 2)
                        {
			break;
                     }
                 }
                 return y;
        }
        
        
        
        private static int get2Color(int c1, int c2)
    {
        // Averages each channel and drops alpha: 0xFF0000 and 0x0000FF give 0x7F007F.
        int R=((c1>>16)&255)+((c2>>16)&255);
        R=R>>1;
        int G=((c1>>8)&255)+((c2>>8)&255);
        G=G>>1;
        int B=((c1>>0)&255)+((c2>>0)&255);
        B=B>>1;
        return (R<<16)| (G<<8)|(B<<0);
    
    }
        
	  public static int getColorByIntens(int color, int intens, int curCol)
    {
        // intens is how much of curCol to keep: after inversion, 0 gives color exactly and 100 or
        // more gives curCol. For color 0xFF0000, curCol 0 and intens 25, red = 0-(0-255)*75/100 =
        // 191, so the result is 0xBF0000.
        intens=100-intens;
        if(intens<0)intens=0;
        else if(intens>100)intens=100;
        
        int lR=(curCol>>16)&255;
        int cR=(color>>16)&255;
        int R=(lR-(lR-cR)*intens/100);
        
        int lG=(curCol>>8)&255;
        int cG=(color>>8)&255;
        int G=(lG-(lG-cG)*intens/100);
        
        int lB=(curCol>>0)&255;
        int cB=(color>>0)&255;
        int B=(lB-(lB-cB)*intens/100);
        return (R<<16)| (G<<8)|(B<<0);
    }
        
        
        
        private static void initPallete() {
        pallete = new int[X * Y];
        palleteEmpty = new int[X * Y];
        
        // Bar size is rounded up so the grid covers the screen: W=176 with X=14 gives 12, and
        // 12*14=168 is short of 176, so it becomes 13.
        BAR_W = W/X;
        BAR_H = H/Y;
            
        if(BAR_W*X!=W) BAR_W++;
        if(BAR_H*Y!=H) BAR_H++;
    }
        
        
        public static int getColorInRow(int i)
	    {
           // Row 0 gets intensity 0, which is pure bgColor1. Lower rows shift toward bgColor2, and
           // with Y=14 row 13 gets 92, which is still 8% bgColor1.
           return getColorByIntens(Level.bgColor1,i*100/Y,Level.bgColor2);
	    }
        
	private void printColor(int color)
	{
	}
	
	
	private void render(Graphics g)
	{
           g.setClip(0,0,W,H);
           
	   // One background bar per entry of Level.colors, each BAR_H tall.
	   for (int i = 0; i < Level.colors.length; i++)
            {
                g.setColor(Level.colors[i]);
                g.fillRect(0,i*BAR_H,W,BAR_H);
            }
           
             Level.renderLevel(g);
             Bullets.renderBullets(g);
             OurShip.renderShip(g);
             Bonuses.drawBonuses(g);
             if(gameOver!=-1)
             {
                
                
                 // Covers rows 0 to gameOver-1 over the scene; gameOver grows by one per rendered
                 // frame, so the curtain drops a row each frame.
                 for (int i = 0; i < gameOver; i++) {
                    int color=getColorInRow(i);
                    g.setColor(color);
                    g.setClip(0,i*BAR_H,W,BAR_H);
                    g.fillRect(0,i*BAR_H,W,BAR_H);
                }
                 gameOver++;
                // gameOver equals Y on exactly one frame, so the score timer starts once.
                if(gameOver==Y) startScore();
                if(gameOver>=Y)
                {
                    renderScore(g);
                }
             }
             // Messages are hidden while the game-over curtain is active.
             if(message!=-1 && gameOver==-1)
             {
                 FontText.renderText(g,message,W/2,H/2,5,2);
             }
           
	}
        
        private void renderPallete(Graphics g)
        {    
            for (int i = 0; i < X; i++) {
                for (int j = 0; j < Y; j++) {
                    // Zero is treated as empty and left undrawn, so pure black cells show whatever
                    // is beneath.
                    if(pallete[i+j*X]!=0)
                    {
                        g.setColor(pallete[i+j*X]);
                        g.fillRect(i*BAR_W,j*BAR_H,BAR_W,BAR_H);
                    }
                }
                
            }
        }
        
        
        
        private void renderScore(Graphics g)
	{
            // The result is revealed in stages by the time passed since startScore: 500 ms for the
            // win or lose line, 1000 ms for the next line, and 1500 ms for the score and the
            // bottom-left text.
            if( System.currentTimeMillis() > (score+500))
            {
                int text=(win)?28:29;
                FontText.renderText(g,text,W/2,H/2-FontText.textHeight(1)*2,9,1);
            }
            if( System.currentTimeMillis() > (score+1000))
            {
                int text=27;
                FontText.renderText(g,27,W/2,H/2-FontText.textHeight(1),9,1);
            }
            if( System.currentTimeMillis() > (score+1500))
            {
                byte[] text=FontText.stringToByte(OurShip.scores+"");
                // The score digits get a new random colour every frame.
                FontText.renderText(g,text,0,text.length,W/2,H/2+FontText.textHeight(1),9,2,rnd(0xFFFFFF));
                FontText.renderText(g,8,3,H,8,1);
                
            }
             // An extra line appears only after winning level 49.
             if( System.currentTimeMillis() > (score+1500) && win && Level.curLevel==49)
            {
                int text=42;
                FontText.renderText(g,42,W/2,H/2+FontText.textHeight(1)*2,9,1);
            }
        }
        private void startScore()
        {
            score=System.currentTimeMillis();
        }
	private void update()
	{
                // The key flag is cleared on handling, so one press acts once; the press is
                // consumed even when the curtain is not yet finished.
                if (keys[SOFT_L] == true)
		{
			keys[SOFT_L] = false;
                        if(gameOver>=Y)
                        {
                            if(win)
                            {
                                // Level 49 is the last. Winning it removes the "bobr.save" record
                                // and leaves for scene 0; any other win loads the next level.
                                if(Level.curLevel==49)
                                {
                                   active=false;
                                   recordDlete("bobr.save");
                                   setNextScene(0);
                                    
                                }
                                else
                                {
                                    Level.createLevel(Level.curLevel+1);
                                }
                            }
                            else
                            {
                                OurShip.life=3;
                                OurShip.scores=0;
                                // A loss restarts at the first level of the current group of five:
                                // level 13 gives 13/5=2, so level 10.
                                int begin=Level.curLevel/5;
                                Level.createLevel(begin*5);
                            }
                            gameOver=-1;
                        }
                }
                // Pausing is only possible during play, and it returns before the world update so
                // nothing advances on that frame.
                if (keys[SOFT_R] == true && gameOver==-1)
		{
                    	keys[SOFT_R] = false;
                        pauseGame();
                        setNextScene(0);
                        return;
                }
                // The world keeps updating while the curtain and score are shown.
                Level.updateLevel();
                Bullets.updateBullets();
                OurShip.update();
                Bonuses.updateBonuses();
                
                
        processMessage();
        }
  private void updateObjAll()
  {
      clearPallete();
      
      if(messVolna!=-1)
      {
          
          
          for (int i = 0; i < Y; i++) {
            for (int j = 0; j < X; j++) {
                int dist=dist(j*BAR_W,i*BAR_H);
                pallete[i*X+j]=getColorByIntens(messVolnaColor,dist,pallete[i*X+j]);
            }
        }
        
      }
      
        for (int i = 0; i < Level.monstersCnt; i++) {
           // Monsters take 8 ints each: slot 0 and slot 7 go to the shape size lookups, slots 1
           // and 2 are offsets from the level block position, and slot 4 is the light colour.
           int _x=Level.monsters[8*i+1] + Level.blockX;
           int _y=Level.monsters[8*i+2]+ Level.blockY;
           
           int _w=Constructor.getShapeW(Level.monsters[8*i+0], Level.monsters[8*i+7]);
           int _h=Constructor.getShapeH(Level.monsters[8*i+0], Level.monsters[8*i+7]);
           
           // The cell range is padded by one cell on each side and then clamped to the grid, so
           // light spills into neighbouring cells without indexing outside the grid.
           int xFrom =_x/BAR_W-1;
           int yFrom =_y/BAR_H-1;
	   int xTo=(_x+_w)/BAR_W+1;
           int yTo= (_y+_h)/BAR_H+1;
           
           xFrom =Math.max(0, xFrom);
           yFrom=Math.max(0, yFrom);
           xTo=Math.min(X, xTo);
           yTo= Math.min(Y, yTo);
           
           updatePallete(xFrom,yFrom,xTo,yTo, _x + _w/2,_y + _h/2,_w,_h,Level.monsters[8*i+4],brightMons*10);
       }
      
                   
       for (int i = 0; i < Bullets.bullets.length/3; i++) {
           int _x=Bullets.bullets[3*i+0];
           int _y=Bullets.bullets[3*i+1];
           int _w=Bullets.bImg[Bullets.B_IMG[Bullets.bullets[i*3+2]]].getWidth();
           int _h=Bullets.bImg[Bullets.B_IMG[Bullets.bullets[i*3+2]]].getHeight();
           
           
           int xFrom =_x/BAR_W-1;
           int yFrom =_y/BAR_H-1;
	   int xTo=(_x+_w)/BAR_W+1;
           int yTo= (_y+_h)/BAR_H+1;
           
         
           xFrom =Math.max(0, xFrom);
           yFrom=Math.max(0, yFrom);
           xTo=Math.min(X, xTo);
           yTo= Math.min(Y, yTo);
           
           int color=-1;
           // Bullet type 1 glows yellow. Other types pass -1, whose channels mask to 255 in
           // getColorByIntens, so they glow white.
           if(Bullets.bullets[3*i+2]==1)color=0xFFFF00;
           updatePallete(xFrom,yFrom,xTo,yTo, _x + _w/2,_y + _h/2,_w,_h,color,brightBull*10);
       }
       
        
       
        for (int i = 0; i < Constructor.curAnimation.length/6; i++) //определяем левый, правый, верхний, нижний _x и _y
        {
            int _x=Constructor.curAnimation[i*6+2];
            int _y=Constructor.curAnimation[i*6+3];
            int _w=Constructor.getShapeW(Constructor.animId(Constructor.curAnimation[i*6]),Constructor.curAnimation[i*6+4]);
            int _h=Constructor.getShapeH(Constructor.animId(Constructor.curAnimation[i*6]),Constructor.curAnimation[i*6+4]);
            int xFrom =_x/BAR_W-1;
            int yFrom =_y/BAR_H-1;
	    int xTo=(_x+_w)/BAR_W+1;
            int yTo= (_y+_h)/BAR_H+1;
            xFrom =Math.max(0, xFrom);
            yFrom=Math.max(0, yFrom);
            xTo=Math.min(X, xTo);
            yTo= Math.min(Y, yTo);
            updatePallete(xFrom,yFrom,xTo,yTo, _x + _w/2,_y + _h/2,_w,_h,Constructor.curAnimation[i*6+5],brightEff*10);
        }
      
     
      if(Bullets.laser!=-1)
      {
              int xPos=Bullets.laser/BAR_W;
              
        for (int i = -2; i < 3; i++) {
           int curX=xPos+i;
           if(curX<0 || curX>X)continue;
           for (int j = 0; j < Y; j++) {
               int pos=curX+j*X;
               if(pos>=pallete.length || pos<0)continue;
               else
               {
                   // Intensity is abs(i)*30 plus jitter between -15 and 14, so the centre column
                   // is the brightest (-15 to 14) and the outer columns the faintest (45 to 74).
                   pallete[pos]=getColorByIntens(0xFFFFFF,Math.abs(i)*30+rnd(30)-15,pallete[pos]);
               }
         }
        }
     }
    for (int i = 0; i < Bonuses.bonusData.length/3; i++) {
           int _x=Bonuses.bonusData[3*i+0];
           int _y=Bonuses.bonusData[3*i+1];
           int _w=Bonuses.bonusImages[Bonuses.bonusData[i*3+2]].getWidth();
           int _h=Bonuses.bonusImages[Bonuses.bonusData[i*3+2]].getHeight();
           
           
           int xFrom =_x/BAR_W-1;
           int yFrom =_y/BAR_H-1;
	   int xTo=(_x+_w)/BAR_W+1;
           int yTo= (_y+_h)/BAR_H+1;
         
           xFrom =Math.max(0, xFrom);
           yFrom=Math.max(0, yFrom);
           xTo=Math.min(X, xTo);
           yTo= Math.min(Y, yTo);
           
           updatePallete(xFrom,yFrom,xTo,yTo, _x + _w/2,_y + _h/2,_w,_h,-1,brightMons*10);
    }
         
             
        int _x=OurShip.x;
        int _y= H-OurShip.img.getHeight();
        int _w=OurShip.img.getWidth();
        int _h=OurShip.img.getHeight();
        // While defTime is set, the ship's lit area is tripled around its image and flickers in a
        // random colour.
        if(OurShip.defTime!=-1L)
        {
            _x-=_w;
            _y-=_h;
            _w*=3;
            _h*=3;
        }
           int xFrom =_x/BAR_W-1;
           int yFrom =_y/BAR_H-1;
	   int xTo=(_x+_w)/BAR_W+1;
           int yTo= (_y+_h)/BAR_H+1;
         
           xFrom =Math.max(0, xFrom);
           yFrom=Math.max(0, yFrom);
           xTo=Math.min(X, xTo);
           yTo= Math.min(Y, yTo);
           int scolor=OurShip.defTime==-1L?-1:rnd(0xFFFFFF);
           updatePallete(xFrom,yFrom,xTo,yTo, _x + _w/2,_y + _h/2,_w,_h,scolor,0);
  }
  private void updatePallete(int xFrom, int yFrom, int xTo, int yTo, int x, int y, int w, int h, int color, int intens)
  {
      // The target colour is mixed against the cell under the object's centre. The index is
      // clamped at the top only, since centres past the bottom or right edge can exceed the array.
      int curPall=x/BAR_W+(y/BAR_H)*X;
      if(curPall>=pallete.length)curPall=pallete.length-1;
      
      // A random offset of ±10 on intensity makes the glow shimmer from frame to frame.
      int trueCol=getColorByIntens(color,intens+rnd(20)-10,pallete[curPall]);
                   
        for (int i = xFrom; i < xTo; i++) {
            for (int j = yFrom; j < yTo; j++) {
                    int _X=i*BAR_W+(BAR_W>>1);
                    int _Y=j*BAR_H+(BAR_H>>1);
                    
                    int dist=(_X-x)*(_X-x)+(_Y-y)*(_Y-y);
                    // Only cells whose centres lie within half the object's diagonal are tinted.
                    if(dist< (w*w+h*h)/4)
                    {
                        // This maps squared distance to 0 at the centre up to nearly 100 at the
                        // edge. Integer division happens before the *4: with w=h=10 and a squared
                        // distance of 25, it gives 25*100/200 = 12, times 4 = 48.
                        dist=dist*100/(w*w+h*h)*4;
                        
                        int distColor=getColorByIntens(trueCol,dist,pallete[i+j*X]);
                        
                        // The tinted colour is averaged with the cell, so any one object moves a
                        // cell at most halfway toward its colour.
                        pallete[i+j*X]=get2Color(pallete[i+j*X],distColor);
                    }
            }
        }
  }
       
   
    private static long messVolna=-1;
    private static int messVolnaColor;
    public static int curbonus=0;
	
	public void gameKey(int key)
	{
		if (Menu.SC_DATA[Menu.curScene][0] == -3)
			return;
    }
 public static void endGame(boolean b)
 {
     // Only the first call during play records the result and starts the curtain; later calls are
     // ignored until gameOver returns to -1.
     if(gameOver==-1)
     {
         win=b;
         gameOver=0;
     }
     
 }
    
 private static int message=-1;
 public static void addMessage(int mess)
 {
     message=mess;
     messTime=System.currentTimeMillis();
     // Restarts the wave at radius 0 with a random colour, even if one is already spreading.
     messVolna=0;
     messVolnaColor=rnd(0xFFFFFF);
 }
 
 public static void processMessage()
 { 
  if(message!=-1 && messTime+1000<System.currentTimeMillis())
  {
      message=-1;
  }
  if(messVolna!=-1)
  {
      // The wave radius grows by three times Constructor.pixelH per call. It ends only once it
      // exceeds both half the width and half the height.
      messVolna+=Constructor.pixelH*3;
      if(messVolna>W/2 && messVolna>H/2)
      {
          messVolna=-1;
      }
   
  }
    
 } 
}
