/*
 * Runs the game screen's per-frame update and paint: it advances the game modules, then builds a
 * coarse gridCols by gridRows grid of background colors that is painted before the sprites. Each
 * frame the grid starts from a rotating two-color gradient cached in backPixels, then gets a
 * ripple ring after showMessage, a glow patch under every creature, bullet, queued text item,
 * bonus and the paddle, and a laser streak. After the sprites, the stage-end fade covers the
 * screen row by row and then shows result text. loadStep sizes the grid to the screen and loads
 * the images.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas {
  
  /**
   * blurSteps * 10 is the glow factor passed for creatures and bonuses; bullets, text and the
   * paddle pass 0.
   */
  private static int blurSteps = 4;
  private static int frameIndex = 0;
  private static int lastFrame = 0;
  public static int gridCols = 14;
 private static int gridRows = 14;
 /**
  * One color per grid cell, row-major: cell (col, row) sits at row * gridCols + col.
  */
 public static int[] pixels = new int[gridCols * gridRows];
  /**
   * Copy of the last computed gradient; frames that skip the recompute start from it.
   */
  private static int[] backPixels = new int[gridCols * gridRows];
  public static int cellWidth = 28;
  public static int cellHeight = 28;
  private static long lastFrameTime;
  private static long fadeStartTime;
  private static int idleTicks = 0;
   /**
    * -1 means no stage-end fade; otherwise the number of rows covered, which keeps growing past
    * gridRows once the screen is full.
    */
   public static int fadeRow = -1;
  private static boolean stageWon = false;
  private static int messageId = -1;
  private static long messageStartTime = 0;
  /**
   * -1 when no ripple runs; otherwise its radius in pixels, grown each frame by three font cell
   * heights.
   */
  private static long rippleRadius = -1;
   private static int rippleColor;
  private static Random random= new Random(System.currentTimeMillis());
   /**
    * The gradient direction sweeps from -PI/2 to PI/2, then wraps; mirror flips at each wrap so
    * the color order reverses.
    */
   private  static double angle = -Math.PI / 2;
  private  static int mirror = 0;
   public   GameScreen(){
      setLoadSteps(3);
      }
   public final void newGame(){
      dataLoaded = true;
      CreatureScene.loadStage(0);
      Paddle.score = 0;
      Paddle.lives = 3;
      fadeRow = -1;
      }
   
   public final void drawCustom(Graphics g) {
     if (keysDown[keySoftLeft]) {
         keysDown[keySoftLeft] = false;
         // Input acts only after the fade has covered every row; earlier presses are consumed and
         // ignored.
         if (fadeRow >= GameScreen.gridRows) {
             if (stageWon) {
                 // Stage 49 is the last: winning it deletes the save and returns to screen 0
                 // instead of loading a next stage.
                 if (CreatureScene.currentLevel == 49) {
                     dataLoaded = false;
                     GameCanvas.deleteSave("bobr.save");
                     changeScreen(0);
                 } else {
                     CreatureScene.loadStage(CreatureScene.currentLevel + 1);
                 }
             } else {
                 // Losing resets lives and score; with currentLevel 13 the stage reloaded is 13 /
                 // 5 * 5 = 10.
                 Paddle.lives = 3;
                 Paddle.score = 0;
                 // restart from the first stage of the current group of five
                 CreatureScene.loadStage(CreatureScene.currentLevel / 5 * 5);
             }
             GameScreen.fadeRow = -1;
         }
     }

     // Soft right leaves only while no fade runs; on that frame the game modules are not advanced,
     // but the grid and sprites are still painted.
     if (keysDown[keySoftRight] && fadeRow == -1) {
         keysDown[keySoftRight] = false;
         changeScreen(0);
     } else {
         BitmapFont.tickQueue();
         CreatureScene.update();
         Bullets.updateBullets();
         Paddle.update();
         Bonuses.updateBonuses();
         
         // the background gradient is recomputed at most every 100 ms
         if (lastFrameTime + 100L > System.currentTimeMillis()) {
             System.arraycopy(backPixels, 0, pixels, 0, pixels.length);
         } else {
             lastFrameTime = System.currentTimeMillis();
             // Each refresh turns the angle by 0.1 rad, so a full sweep takes 32 refreshes before
             // it wraps.
             if ((angle += 0.1D) > Math.PI / 2) {
                 angle = -Math.PI / 2;
                 mirror = (mirror + 1) % 2;
             }
             for (int row = 0; row < gridRows; ++row) {
               for (int col = 0; col < gridCols; ++col) {
                 int x = col * cellWidth;
                 int y = row * cellHeight;
                   int dx = x - screenWidth / 2;
                   int dy = y - screenHeight / 2;
                   double tan = Math.tan(angle);
                   // i is the signed distance of the cell's top-left corner from a line through
                   // the screen center at this angle; dividing by cellHeight and adding gridRows /
                   // 2 makes it a band index, so color bands run parallel to that line.
                   int i = (int) (((-tan) * dx + dy) / Math.sqrt(tan * tan + 1.0D));
                   int j = i / cellHeight + gridRows / 2;
                   if (mirror == 1) {
                     j = gridRows - j;
                   }
                   // j can fall outside 0..gridRows near the corners; levelColor still returns a
                   // color because blendColor clamps its weight.
                   pixels[(row * gridCols) + col] = levelColor(j);
               }
            }
            System.arraycopy(pixels, 0, backPixels, 0, pixels.length);
         }
         
         if (rippleRadius != -1) {
           
           for (int row = 0; row < gridRows; ++row) {
             for (int col = 0; col < gridCols; ++col) {
                 int x = screenWidth / 2 - col * cellWidth;
                 int y = screenHeight / 2 - row * cellHeight;
                 int a = x * x + y * y;
                 int j = 1;

                 // integer square root by Newton's method
                 while(j > 0){
                   int next = (j + a / j) / 2;
                   int delta = Math.abs(next - j);
                   j = next;
                   if(delta < 2) break;
                 }

                 // Cells whose distance j from the center is near the radius get a small alpha and
                 // take most of rippleColor; from 34 px away alpha reaches 100 and the cell is
                 // unchanged. Example: distance 50, radius 40 gives alpha 30, a 70% move toward
                 // rippleColor.
                 int i = (int)Math.abs(j - rippleRadius) * 3;
                 pixels[(row * gridCols) + col] = blendColor(rippleColor, i, pixels[(row * gridCols) + col]);
             }
          }
        }
        int n;
       for (n = 0; n < CreatureScene.spriteCount; ++n) {
           // Each creature uses eight ints in CreatureScene.sprites: indexes 1 and 2 give its
           // position before the scene offset, 0 and 7 select the glyph size, and 4 is the glow
           // color.
           int x = CreatureScene.sprites[n * 8 + 1] + CreatureScene.offsetX;
           int y = CreatureScene.sprites[n * 8 + 2] + CreatureScene.offsetY;
           int w = BitmapFont.glyphWidth(CreatureScene.sprites[n * 8], CreatureScene.sprites[n * 8 + 7]);
           int h = BitmapFont.glyphHeight(CreatureScene.sprites[n * 8], CreatureScene.sprites[n * 8 + 7]);
           // The cells covered are the sprite box plus one cell of margin on each side, clamped to
           // the grid in the drawGlow call.
           int colFrom = x / cellWidth - 1;
           int rowFrom = y / cellHeight - 1;
           int colTo = (x + w) / cellWidth + 1;
           int rowTo = (y + h) / cellHeight + 1;
           drawGlow(Math.max(0, colFrom), Math.max(0, rowFrom), Math.min(gridCols, colTo), Math.min(gridRows, rowTo),
                   x + w / 2, y + h / 2, w, h, CreatureScene.sprites[n * 8 + 4], blurSteps * 10);
       }
       for (n = 0; n < Bullets.bullets.length / 3; ++n) {
           int x = Bullets.bullets[n * 3];
           int y = Bullets.bullets[n * 3 + 1];
           int w = Bullets.bImg[Bullets.B_IMG[Bullets.bullets[n * 3 + 2]]].getWidth();
           int h = Bullets.bImg[Bullets.B_IMG[Bullets.bullets[n * 3 + 2]]].getHeight();
           int colFrom = x / cellWidth - 1;
           int rowFrom = y / cellHeight - 1;
           int colTo = (x + w) / cellWidth + 1;
           int rowTo = (y + h) / cellHeight + 1;
           // A target of -1 blends toward white, since each of its channels reads as 255; type-1
           // bullets glow yellow instead.
           int color = -1;
           if (Bullets.bullets[n * 3 + 2] == 1)color = 0xFFFF00;
           drawGlow(Math.max(0, colFrom), Math.max(0, rowFrom), Math.min(gridCols, colTo), Math.min(gridRows, rowTo), x + w / 2, y + h / 2, w, h, color, 0);
       }
       // Queued text entries use six ints: index 0, mapped through glyphOffsetOf, and index 4 give
       // the size, 2 and 3 the position, and 5 the glow color.
       for (n = 0; n < BitmapFont.drawQueue.length / 6; ++n) {
           int x = BitmapFont.drawQueue[n * 6 + 2];
           int y = BitmapFont.drawQueue[n * 6 + 3];
           int w = BitmapFont.glyphWidth(BitmapFont.glyphOffsetOf(BitmapFont.drawQueue[n * 6]), BitmapFont.drawQueue[n * 6 + 4]);
           int h = BitmapFont.glyphHeight(BitmapFont.glyphOffsetOf(BitmapFont.drawQueue[n * 6]), BitmapFont.drawQueue[n * 6 + 4]);
           int colFrom = x / cellWidth - 1;
           int rowFrom = y / cellHeight - 1;
           int colTo = (x + w) / cellWidth + 1;
           int rowTo = (y + h) / cellHeight + 1;
           drawGlow(Math.max(0, colFrom), Math.max(0, rowFrom), Math.min(gridCols, colTo), Math.min(gridRows, rowTo),
                   x + w / 2, y + h / 2, w, h, BitmapFont.drawQueue[n * 6 + 5], 0);
       }
       if (Bullets.laser != -1)
       {
          int hitCol = Bullets.laser / cellWidth;
          // Five columns centered on the laser's column are brightened: the center gets alpha
          // -15..14, so nearly white, and the columns two away 45..74.
          for (int offset = -2; offset < 3; ++offset) {
             int column = hitCol + offset;
             if (column >= 0 && column < gridCols) {
               for (int row = 0; row < gridRows; ++row) {
                 if ( column + (row * gridCols) >= pixels.length) continue;
                 if ( column + (row * gridCols) >= 0) {
                     int strength = Math.abs(offset) * 30 + randomInt(30) - 15;
                     pixels[ column + (row * gridCols)] = blendColor(-1, strength, pixels[ column + (row * gridCols)]);
                   }
                 }
               }
            }
       }
       for (n = 0; n < Bonuses.bonusData.length / 3; ++n) {
           int x = Bonuses.bonusData[n * 3];
           int y = Bonuses.bonusData[n * 3 + 1];
           int w = Bonuses.bonusImages[Bonuses.bonusData[n * 3 + 2]].getWidth();
           int h = Bonuses.bonusImages[Bonuses.bonusData[n * 3 + 2]].getHeight();
           int colFrom = x / cellWidth - 1;
           int rowFrom = y / cellHeight - 1;
           int colTo = (x + w) / cellWidth + 1;
           int rowTo = (y + h) / cellHeight + 1;
           // Bonuses glow white with the same factor as creatures.
           drawGlow(Math.max(0, colFrom), Math.max(0, rowFrom), Math.min(gridCols, colTo), Math.min(gridRows, rowTo),
                   x + w / 2, y + h / 2, w, h, -1, blurSteps * 10);
       }
            int paddleX = Paddle.paddleX;
            int paddleY = screenHeight - Paddle.sprite.getHeight();
            int paddleW = Paddle.sprite.getWidth();
            int paddleH = Paddle.sprite.getHeight();
            // While the shield is up, the glow box is three times the paddle size in each
            // direction, still centered on the paddle, and takes a new random color each frame.
            if (Paddle.shieldTime != -1) {
               paddleX -= paddleW;
               paddleY -= paddleH;
               paddleW *= 3;
               paddleH *= 3;
            }
            int colFrom = paddleX / cellWidth - 1;
            int rowFrom = paddleY / cellHeight - 1;
            int colTo = (paddleX + paddleW) / cellWidth + 1;
            int rowTo = (paddleY + paddleH) / cellHeight + 1;
            int glowColor =Paddle.shieldTime == -1 ? -1 : randomInt(0xFFFFFF);
            drawGlow(Math.max(0, colFrom), Math.max(0, rowFrom), Math.min(gridCols, colTo), Math.min(gridRows, rowTo), paddleX + paddleW / 2, paddleY + paddleH / 2, paddleW, paddleH, glowColor, 0);
            
           // A message is hidden 1000 ms after showMessage.
           if (messageId != -1 && messageStartTime + 1000L < System.currentTimeMillis()) {
            messageId = -1;
           }
           // The && means the ripple grows only while active; it ends once its radius passes both
           // half the width and half the height.
           if (rippleRadius != -1 && (rippleRadius += BitmapFont.cellHeight * 3) > screenWidth / 2 && rippleRadius > screenHeight / 2) {
            rippleRadius = -1L;
           }
        
      }
      for (int col = 0; col < gridCols; ++col) {
          for (int row = 0; row < gridRows; ++row) {
              // Cells holding exactly 0 are not filled.
              if (pixels[col + row * gridCols] == 0) continue;
              g.setColor(pixels[col + row * gridCols]);
              g.fillRect(col * cellWidth, row * cellHeight, cellWidth, cellHeight);
          }
      }
      BitmapFont.paintQueue(g);
      CreatureScene.paint(g);
      Bullets.renderBullets(g);
      Paddle.draw(g);
      Bonuses.drawBonuses(g);
      if (fadeRow != -1) {
          // Each frame paints one more row from the top in its gradient level color, so the screen
          // is covered after gridRows frames, and the moment it fills starts the text timer.
          for (int row = 0; row < fadeRow; ++row) {
              g.setColor(levelColor(row));
              g.setClip(0, row * cellHeight, screenWidth, cellHeight);
              g.fillRect(0, row * cellHeight, screenWidth, cellHeight);
          }
          ++fadeRow;
          if (fadeRow == gridRows) 
              fadeStartTime = System.currentTimeMillis();
          if (fadeRow >= gridRows) {
              // The outcome line, the next line, then the score in a random color and text 8 at
              // the bottom appear 500, 1000 and 1500 ms after the cover completes; text 42 is
              // added only after winning stage 49.
              if (System.currentTimeMillis() > fadeStartTime + 500L) 
                  FontText.renderText(g, stageWon ? 28 : 29, screenWidth / 2, screenHeight / 2 - (FontText.textHeight(1) << 1), 9, 1);
              if (System.currentTimeMillis() > fadeStartTime + 1000L) 
                  FontText.renderText(g, 27, screenWidth / 2, screenHeight / 2 - FontText.textHeight(1), 9, 1);
              if (System.currentTimeMillis() > fadeStartTime + 1500L) {
                  String scoreStr = Paddle.score + "";
                  byte [] s = FontText.stringToByte(scoreStr);
                  FontText.renderText(g, s, 0, s.length, screenWidth / 2, screenHeight / 2 + FontText.textHeight(1), 9, 2, randomInt(0xFFFFFF));
                  FontText.renderText(g, 8, 3, screenHeight, 8, 1);
              }
              if (System.currentTimeMillis() > fadeStartTime + 1500L) 
                  if (stageWon) 
                      if (CreatureScene.currentLevel == 49) 
                          FontText.renderText(g, 42, screenWidth / 2, screenHeight / 2 + (FontText.textHeight(1) << 1), 9, 1);
          }
      }
      // Messages are drawn only while no fade runs.
      if (messageId != -1) 
          if (fadeRow == -1) 
              FontText.renderText(g, messageId, screenWidth / 2, screenHeight / 2, 5, 2);
  }

  
   public final void loadStep(int step){
      int n;
      switch (step){
         case 2:
              pixels = new int[gridCols * gridRows];
              backPixels = new int[gridCols * gridRows];
              // Cells round up so the grid covers the whole screen: a 240 px width gives 240 / 14
              // = 17, and since 17 * 14 = 238 falls short, the width becomes 18.
              cellWidth = screenWidth / gridCols;
              cellHeight = screenHeight / gridRows;
              if (cellWidth * gridCols != screenWidth) 
                 ++cellWidth;
              if (cellHeight * gridRows != screenHeight) 
                 ++cellHeight;
         break;
         case 1:
            BitmapFont.computeCellSize();
           // Reads 27 glyph files, three per index 0 to 8, named /m/<index>1.obj to
           // /m/<index>3.obj.
           for(n = 0; n < 9; n++){
                                  BitmapFont.addGlyph("/m/" + n + "1.obj");
                                  BitmapFont.addGlyph("/m/" + n + "2.obj");
                                  BitmapFont.addGlyph("/m/" + n + "3.obj");
                                 }
           for(n=0;n<9;n++) {
                           BitmapFont.loadGlyphs(n);
                          }
           Bullets.loadBullets();
           Bonuses.loadImages();
         break;
         case 0:
              for (n = 0;n< backPixels.length; n++)
                   backPixels[n] = 0;
         break;
      }
   }

   /**
    * i must not be 0, or the modulo throws ArithmeticException.
    */
   public static int randomInt(int i) {return Math.abs(random.nextInt()) % i;}
  /**
   * alpha is the percent of original kept: 0 or less returns target, 100 or more returns original.
   * Example: alpha 25 moves each channel 75% toward target, so red 200 toward 0 becomes 200 - 200
   * * 75 / 100 = 50.
   */
  public static int blendColor(int target, int alpha, int original) {
    int weight = 100 - alpha;
    if (weight < 0) weight = 0; else if (weight > 100) weight = 100;
    int red = original >> 16 & 255;
    int green = original >> 8 & 255;
    int blue = original & 255;
    red -= (red - (target >> 16 & 255)) * weight / 100;
    green -= (green - (target >> 8 & 255)) * weight / 100;
    blue -= (blue - (target & 255)) * weight / 100;
    return red << 16 | green << 8 | blue;
    }

  /**
   * Row 0 gives themeColor, and each row moves 100 / gridRows percent toward accentColor, so row 7
   * of 14 is an even mix.
   */
  private static int levelColor(int row) {return blendColor(CreatureScene.themeColor, row * 100 / gridRows, CreatureScene.accentColor);}

  private static void drawGlow(int col1, int row1, int col2, int row2, int spriteX, int spriteY, int spriteW, int spriteH, int color, int factor) {
    // Clamped because a center on or below the bottom edge yields an index past the array.
    int centerIndex = spriteX / cellWidth + (spriteY / cellHeight * gridCols);
    if (centerIndex >= pixels.length) centerIndex = pixels.length - 1;
    // One tint per call: color blended over the center cell with factor, jittered by -10..9.
    int glowColor = blendColor(color, factor + randomInt(20) - 10, pixels[centerIndex]);
    int col = col1;
     int row;
    while (col < col2) {
       row = row1;
      while (row < row2) {
         int cx = col * cellWidth + (cellWidth >> 1);
         int cy = row * cellHeight + (cellHeight >> 1);
         int distSq = (cx - spriteX) * (cx - spriteX) + (cy - spriteY) * (cy - spriteY);
         // Only cells whose center lies within half the box diagonal are touched; alpha is (distSq
         // * 100 / diag²) shifted left 2, so 0 at the center and 100 at that edge. Example: a 20
         // by 20 box has diag² 800, and a cell 10 px away gets 10000 / 800 = 12, times 4 = 48.
         if (distSq < (spriteW * spriteW + spriteH * spriteH) / 4) {
            int blended = blendColor(glowColor, distSq * 100 / (spriteW * spriteW + spriteH * spriteH) << 2, pixels[col + row * gridCols]);
            int index = col + row * gridCols;
            int old = pixels[index];
            // average the old cell color with the blended glow color
            int red = (old >> 16 & 0xFF) + (blended >> 16 & 0xFF) >> 1;
            int green = (old >> 8 & 0xFF) + (blended >> 8 & 0xFF) >> 1;
            pixels[index] = (old & 0xFF) + (blended & 0xFF) >> 1 | red << 16 | green << 8;
         }
         ++row;
      }
      ++col;
    }
  }
  /**
   * Only the first call while no fade runs sets the outcome; later calls are ignored until fadeRow
   * is set back to -1 by a key press or newGame.
   */
  public static void endStage(boolean won) {
    if (fadeRow == -1) {
        stageWon = won;
        fadeRow = 0;
    }
  }

  /**
   * Also restarts the ripple from radius 0 in a new random color, even if one is already running.
   */
  public static void showMessage(int messageId) {
    GameScreen.messageId = messageId;
    messageStartTime = System.currentTimeMillis();
    rippleRadius = 0;
    rippleColor = randomInt(0xFFFFFF);
    }
}
