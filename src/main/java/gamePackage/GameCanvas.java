package gamePackage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.DialogBox;
import unnamed.ScreenFade;

public final class GameCanvas extends Canvas implements Runnable {
   private static GameCanvas instance;
   private static int keyMode = 1;
   public static boolean cameraMoved;
   public static int tick;
   public static int cameraTarget;
   private static int loadPhase;
   private static int drawStep;
   private static int menuIndex = 0;
   public static Random random = new Random();
   private static SceneManager world;
   private static Font font;
   private static short fontHeight;
   public static Graphics graphics;
   private static Graphics bufferGraphics;
   private static int keyState;
   public static int pressedKeys;
   public static int lastKeyState;
   private static int releasedKeys;
   private static int keyRepeatDelay;
   private static byte[][] tileData = new byte[1][];
   public static int[] tileCols;
   public static int[] tileRows;
   private static int[] tileDataOffset;
   private static int[] tileImgWidth = new int[2];
   private static Image[] tileImages = new Image[3];
   private static Image bufferImage;
   private static Image[] splashImages = new Image[4];
   private static int bufferWidth;
   private static int bufferHeight;
   public static int tileW = 16;
   public static int tileH = 16;
   private int lastColStart;
   private int lastColEnd;
   private int lastRowStart;
   private int lastRowEnd;
   public static int loadCounter = 0;
   public static boolean needRedraw = true;
   private static byte pendingMenuCmd;
   public static Image ceoImage;
   private static Image dialogImage;
   private static Image nanzhuImage;
   public static int[] statValues;
   private static int[] statMaxValues;
   public static int maxLevel;
   public static boolean pendingFlag;
   public static int[] cameraPos;
   private static boolean mainMenuMode;
   public static boolean flagS;
   private static boolean flagAu;
   public static int gameState;
   public static boolean flagU;
   private Image logoImage;
   private Image soundAskImage;
   private byte logoTimer = 0;
   private static String lastSoundName;
   private static int loadRetry;
   private long lastFrameTime;
   private static int loadingStep;
   public static int levelIndex;
   private static byte menuScroll;
   private static boolean textScrolled;
   private static boolean soundOn;
   private static byte menuKind;
   public static boolean dialogActive;
   private static boolean flagAG;
   private Thread gameThread;
   private final int homeState;
   private static boolean showTip;
   public static boolean inCharSelect;
   private static Image chkImage;
   private static SpriteImage[] headSprites;
   private static Image headImage;
   private static SpriteImage[] headSpritesAlt;
   private static Image panImage;
   private static Image kuaiImage;
   private static Image tipImage;
   private static Image uiImage;
   private static Image hpImage;
   private static Image countdownImage;
   private static Image numImage;
   private int loadSubstate;
   private int fadeCounter;
   private static int lineIndex;
   private static int battleTick;
   private static int[] openingLines;
   public static int[] victoryLines;
   private String[] dialogLines;
   private int[] stageCleared;
   public static int winCount;
   private static int[] opponentIds;
   private static int[] opponentVariants;
   private boolean showCountdown;
   public static boolean fightOver;
   private boolean pausedByHide;
   private long frameDelayMs;
   public static int[] chooseIds;
   private static byte[] stageData;
   private static int[] unlockFlags;
   private int[][] skillAvailable;
   private int stageNo;
   private static boolean flagBl;
   public static boolean playerWon;
   private String[] resultTexts;
   private int resultTimer;
   private static int lifeCount;
   private static int manaCount;
   private static int timerTicks;
   public static boolean transition;
   public static boolean doorEntered;
   public static int[] doorTarget;
   public static int doorType;
   public static boolean doorPending;
   public static boolean checkpointActive;
   public static boolean cameraSnapped;
   private static int drawOffsetX;
   private static int drawOffsetY;
   private int menuTick;
   private String[] mainMenuItems;
   public static boolean isNewGame;
   private static int returnState;
   private String aboutText;
   private int savedState;
   private static int pageIndex;
   private static int pageCount;
   private static Image lastLogoImage;
   private static Image moreLogoImage;
   private static int screenW;
   private static int screenH;
   private String storyText1;
   private String storyText2;
   private int introTimer;
   private int introY;
   private int introPhase;
   private int introSpeed;
   private int menuSelect;
   private String[] menuLabels;
   private int[] mainMenuIdx;
   private int[] settingsMenuIdx;
   private static boolean skipBackgroundFill;
   private static int bgColor;
   public static boolean flagF;
   public static int valueG;
   private static Player player;
   private static String[] mimeTypes;
   private static String currentMusic;
   private int cutsceneIndex;
   private int cutsceneOffset;
   private String[] cutsceneTexts;
   private static int mapMode;
   public static boolean flagH;
   private static boolean hitEffectOn;
   private static int hitEffectTick;
   private static int hitCount;
   private static Image hitImage;
   private static Image stage2Image;
   private static int hitCooldown;
   private int bgWidth;
   public static Image hero0Image;
   public static Image hero1Image;
   public static Image hero2Image;
   public static Image hero3Image;
   public static Image hero4Image;
   public static boolean flagN;
   private static int[][] levelStats;
   public static boolean flagO;
   public static boolean flagP;
   private static boolean flagCf;
   private static boolean flagCg;
   private static Image bbackImage;
   private static Image bblightImage;
   public static int charPage;
   private static RandomParams[] particles;
   private static int[] logoX;
   private int[] logoOffsets;
   private int[] bounceOffsets;
   private static int logoY;
   private static int defaultDelay;
   private int[][] logoFrames;
   private static int logoFrame;
   private static Image logo51Image;
   private static Image logo52Image;
   private static boolean logoRunning;
   private int logoTick;
   private static Image logoBg;
   private static Image[] logoImages;

   private static void releaseLevelImages() {
      hero0Image = null;
      hero1Image = null;
      hero2Image = null;
      hero3Image = null;
      hero4Image = null;
      ceoImage = null;
      tileImages[0] = null;
      tileImages[1] = null;
      tileImages[2] = null;
      SceneManager.reset();
      System.gc();
   }

   private static void releaseHeadImages() {
      chkImage = null;

      for (int index = 0; index < headSprites.length; ++index) {
         if (headSprites[index] != null) {
            headSprites[index].release();
            headSprites[index] = null;
         }
      }

      for (int index = 0; index < headSpritesAlt.length; ++index) {
         if (headSpritesAlt[index] != null) {
            headSpritesAlt[index].release();
            headSpritesAlt[index] = null;
         }
      }

      panImage = null;
      kuaiImage = null;
   }

   private static void loadCharSelect() {
      for (int index = 0; index < particles.length; ++index) {
         particles[index] = new RandomParams();
      }

      SceneManager.load(stageData, stageData.length);
      SceneManager.clearScene(false);

      try {
         if (chkImage == null) {
            chkImage = Image.createImage("/head/chkuang.png");
         }

         for (int index = 0; index < headSprites.length; ++index) {
            if (headSprites[index] == null) {
               headSprites[index] = new SpriteImage("/head/system1" + index + ".png");
            }
         }

         for (int index = 0; index < headSpritesAlt.length; ++index) {
            if (headSpritesAlt[index] == null) {
               headSpritesAlt[index] = new SpriteImage("/head/system0" + index + ".png");
            }
         }

         if (panImage == null) {
            panImage = Image.createImage("/head/pan.png");
         }

         if (kuaiImage == null) {
            kuaiImage = Image.createImage("/head/kuai.png");
         }

         if (headImage == null) {
            headImage = Image.createImage("/head/1.png");
         }
      } catch (Exception e) {
      }
   }

   private static void loadUiImages() {
      try {
         if (uiImage == null) {
            uiImage = Image.createImage("/UI/ui.png");
         }

         if (hpImage == null) {
            hpImage = Image.createImage("/UI/hp.png");
         }
      } catch (Exception e) {
      }
   }

   private static void releaseUiImages() {
      uiImage = null;
      hpImage = null;
      countdownImage = null;
      stage2Image = null;
      hitImage = null;
      numImage = null;
      System.gc();
   }

   private static boolean loadSplash(int index, String path) {
      try {
         splashImages[0] = Image.createImage(path);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public final void paint(Graphics g) {
      pressedKeys = ~lastKeyState & keyState;
      lastKeyState = keyState;
      graphics = g;
      setClipArea(0, 0, 240, 320);

      try {
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         if (this.pausedByHide) {
            fillBackground(0);
            String text = "按5键或中键继续";
            int textWidth = graphics.getFont().stringWidth(text);
            int lineHeight = graphics.getFont().getHeight() + 2;
            graphics.setColor(16777215);
            graphics.drawString(text, 240 - textWidth >> 1, 320 - lineHeight >> 1, 0);
            if (!isKeyDown(16416) && !isKeyDown(32)) {
               return;
            }

            if (soundOn) {
               resumeMusic();
            }

            if (gameState == -5 || gameState == -6 || gameState == -7) {
               pauseMusic();
            }

            this.pausedByHide = false;
            drawStep = 0;
            return;
         }

         switch (gameState) {
         case -7: {
            Graphics screen = graphics;
            screen.setClip(0, 0, screenW, screenH);
            screen.setColor(0);
            screen.fillRect(0, 0, screenW, screenH);
            if (lastLogoImage == null) {
               lastLogoImage = loadImageOrNull("/logo/last.png");
            }

            String question = "是否退出游戏？";
            int questionWidth = graphics.getFont().stringWidth(question);
            int lineHeight = graphics.getFont().getHeight() + 2;
            String okText = "确定";
            String backText = "返回";
            int okWidth = graphics.getFont().stringWidth(okText);
            graphics.drawImage(lastLogoImage, 240 - lastLogoImage.getWidth() >> 1, 320 - lastLogoImage.getHeight() >> 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(question, 240 - questionWidth >> 1, 320 - lineHeight >> 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(okText, 1, 320 - lineHeight, 0);
            graphics.setColor(16777215);
            graphics.drawString(backText, 240 - okWidth, 320 - lineHeight, 0);
            if (isKeyDown(49184)) {
               gameState = -6;
               break;
            }

            if (isKeyDown(65536)) {
               moreLogoImage = null;
               lastLogoImage = null;
               gameState = 5;
               if (soundOn) {
                  resumeMusic();
               }
            }
            break;
         }
         case -6:
            drawLastScreen(graphics);
            break;
         case -5:
            drawExitConfirm(graphics);
            break;
         case 1:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            if (loadPhase == 2) {
               if (this.menuTick <= 0) {
                  this.menuTick++;
                  break;
               }

               if (this.menuTick < 20) {
                  this.menuTick++;
                  break;
               }

               if (mainMenuMode) {
                  gameState = 216;
                  break;
               }

               gameState = 3;
            }
            break;
         case 2:
            this.loadLevel();
            break;
         case 3:
            if (drawStep <= 0) {
               fillBackground(0);
               drawStep = 1;
            }

            // steps 0, 1 and 3 to 12 only show the loading text
            if (loadingStep != 0 && loadingStep != 1) {
               if (loadingStep == 2) {
                  world = new SceneManager();
               } else if (loadingStep < 3 || loadingStep > 12) {
                  if (loadingStep >= 13 && loadingStep <= 14) {
                     if (loadingStep == 13) {
                        this.loadStageTable();
                     } else {
                        bufferWidth = 240 + (tileW << 1) & ~(tileW - 1);
                        bufferHeight = 304 + (tileH << 1) & ~(tileH - 1);
                        bufferImage = Image.createImage(bufferWidth, bufferHeight);
                        bufferGraphics = bufferImage.getGraphics();
                     }
                  } else if (loadingStep != 15) {
                     gameState = 5;
                     if (soundOn) {
                        this.playSound("soundopen", true, 1);
                     }

                     drawStep = 1;
                     break;
                  }
               }
            }

            fillBackground(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("正在加载中...", 240 - font.charWidth('哈') * 6 >> 1, 320 - fontHeight >> 1, 0);
            ++loadingStep;
            break;
         case 4:
            setClipArea(0, 0, 240, 320);
            fillBackground(0);
            graphics.setColor(16711680);
            graphics.drawString("请选择关卡：" + levelIndex, 0, 160, 0);
            break;
         case 5: {
            fillBackground(0);
            if (bblightImage != null) {
               bblightImage = null;
            }

            graphics.drawImage(splashImages[0], 240 - splashImages[0].getWidth() >> 1, 0, 0);
            int itemX = 240 - splashImages[1].getWidth() >> 1;
            int itemY = 320 - (splashImages[1].getHeight() << 1);
            graphics.drawImage(splashImages[1], itemX, itemY, 0);
            if (menuIndex == 2) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16777215);
            }

            graphics.setFont(font);
            int textWidth = graphics.getFont().stringWidth(this.mainMenuItems[menuIndex]);
            int lineHeight = graphics.getFont().getHeight() + 2;
            graphics.drawString(this.mainMenuItems[menuIndex], itemX + (splashImages[1].getWidth() - textWidth) / 2, itemY + (splashImages[1].getHeight() - lineHeight) / 2 + 2, 0);
            if (isKeyDown(4112)) {
               if (menuIndex > 0) {
                  --menuIndex;
               } else {
                  menuIndex = this.mainMenuItems.length - 1;
               }
            }

            if (isKeyDown(8256)) {
               if (menuIndex < this.mainMenuItems.length - 1) {
                  ++menuIndex;
               } else {
                  menuIndex = 0;
               }
            }

            if (isKeyDown(49184)) {
               switch (menuIndex) {
               case 0:
                  freeSplash();
                  showTip = true;
                  this.resetNewGame();
                  winCount = 0;
                  gameState = 12;
                  DialogBox.reset();
                  isNewGame = true;
                  playerWon = false;
                  fightOver = false;
                  break;
               case 1:
                  freeSplash();
                  DialogBox.reset();
                  isNewGame = false;
                  loadCharSelect();
                  winCount = Math.abs(random.nextInt() % 4);
                  gameState = 2;
                  inCharSelect = true;
                  playerWon = false;
                  fightOver = false;
                  break;
               case 2:
                  gameState = -5;
                  pauseMusic();
                  break;
               case 3:
                  this.savedState = gameState;
                  openOptionScreen(3);
                  break;
               case 4:
                  openOptionScreen(4);
                  break;
               case 5:
                  openOptionScreen(5);
                  break;
               case 6:
                  gameState = -7;
                  pauseMusic();
                  break;
               case 7:
                  gameState = -5;
                  pauseMusic();
                  break;
               default:
                  break;
               }
            }
            break;
         }
         case 7: {
            fillBackground(0);
            if (inCharSelect) {
               this.drawCharSelect();
               break;
            }

            if (showTip) {
               if (tipImage == null) {
                  tipImage = loadImageOrNull("/UI/tishi.png");
               }

               this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
               if (tipImage != null) {
                  graphics.drawImage(tipImage, 120, 160, 3);
               }

               graphics.setColor(16634376);
               graphics.drawString("普通攻击按确认键！", 20, 145, 0);
               graphics.drawString("左右键：移动！", 20, 165, 0);
               if (isKeyDown(16416)) {
                  showTip = false;
                  tipImage = null;
               }

               graphics.setColor(9324070);
               graphics.drawString("*按5键或中键继续*", 120, 300, 17);
               break;
            }

            if (dialogActive && isNewGame) {
               this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
               SceneManager.render();
               this.drawStatusBar();
               this.drawDialog();
               flagCf = false;
               flagO = false;
               flagP = false;
               flagCg = false;
               bbackImage = null;
               System.gc();
               break;
            }

            if (fightOver) {
               this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
               SceneManager.render();
               this.drawStatusBar();
               if (playerWon) {
                  graphics.setColor(16711680);
                  int textWidth = graphics.getFont().stringWidth(this.resultTexts[0]);
                  int lineHeight = graphics.getFont().getHeight() + 2;
                  graphics.drawString(this.resultTexts[0], 240 - textWidth >> 1, 320 - lineHeight >> 1, 0);
               } else {
                  graphics.setColor(16711680);
                  int textWidth = graphics.getFont().stringWidth(this.resultTexts[1]);
                  int lineHeight = graphics.getFont().getHeight() + 2;
                  graphics.drawString(this.resultTexts[1], 240 - textWidth >> 1, 320 - lineHeight >> 1, 0);
               }

               this.resultTimer++;
               if (this.resultTimer > 20) {
                  if (lineIndex == 24 && isNewGame) {
                     gameState = 13;
                     releaseLevelImages();
                     releaseHeadImages();
                     releaseUiImages();
                     dialogImage = null;
                     bbackImage = null;
                     System.gc();
                     System.out.println("==================near================");
                  } else {
                     gameState = 2;
                  }

                  transition = false;
                  if (!playerWon) {
                     this.returnToTitle();
                  }

                  fightOver = false;
               }

               flagCf = false;
               flagO = false;
               flagP = false;
               flagCg = false;
               bbackImage = null;
               System.gc();
               if (isNewGame) {
                  this.drawDialog();
                  break;
               }

               dialogActive = false;
               break;
            }

            if (this.showCountdown) {
               this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
               SceneManager.render();
               this.drawStatusBar();
               if (countdownImage == null) {
                  countdownImage = loadImageOrNull("/UI/321.png");
               }

               this.resultTimer++;
               if (this.resultTimer > 20) {
                  drawImageClipped(countdownImage, 106, 140, 28, 40, (this.resultTimer / 15 - 2) * 28, 0);
               } else if (this.resultTimer >= 0) {
                  graphics.setColor(16711680);
                  int textWidth = graphics.getFont().stringWidth(this.resultTexts[2]);
                  int lineHeight = graphics.getFont().getHeight() + 2;
                  graphics.drawString(this.resultTexts[2], 240 - textWidth >> 1, 320 - lineHeight >> 1, 0);
               }

               if (this.resultTimer > 70) {
                  this.resultTimer = 0;
                  this.showCountdown = false;
               }
               break;
            }

            if (isKeyDown(32768)) {
               gameState = 14;
               loadUiImages();
            }

            world.updateActors();
            this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
            if (!skipBackgroundFill) {
               fillBackground(bgColor);
            }

            SceneManager.render();
            this.drawStatusBar();
            graphics.setColor(16711680);
            if (hitEffectOn) {
               if (hitImage == null) {
                  hitImage = loadImageOrNull("/hit.png");
               }

               if (stage2Image == null) {
                  stage2Image = loadImageOrNull("/stage2.png");
               }

               int frame = hitEffectTick;
               if (frame >= 6) {
                  frame = 6;
               }

               drawImageClipped(hitImage, 240 - hitImage.getWidth() - 20, 120, 53, 24, 0, frame / 3 % 3 * 24);
               drawNumber(stage2Image, hitCount, 240 - hitImage.getWidth() - 30, 122, 20, 22, 1);
               if (++hitEffectTick > 20) {
                  hitEffectTick = 0;
                  hitEffectOn = false;
                  hitCount = 0;
               }
            }

            if (dialogImage != null) {
               dialogImage = null;
            }

            if (countdownImage != null) {
               countdownImage = null;
            }

            if (bblightImage != null) {
               bblightImage = null;
            }

            if (bbackImage != null) {
               bbackImage = null;
            }

            if (transition) {
               this.drawFadeTransition(15, 3);
            }
            break;
         }
         case 9:
            setClipArea(0, 0, 240, 320);
            graphics.setColor(0);
            this.drawMap(SceneManager.cameraX, SceneManager.cameraY);
            SceneManager.render();
            this.drawStatusBar();
            drawSoftKeys("确认", null);
            if ((pressedKeys & 0x10000) != 0) {
               if (levelIndex <= 16) {
                  gameState = 2;
                  statValues[1] = statValues[2];
                  break;
               }

               this.returnToTitle();
               break;
            }

            if ((pressedKeys & 0x8000) != 0) {
               this.returnToTitle();
            }
            break;
         case 11:
            if (isKeyDown(65536)) {
               if (returnState == 0) {
                  gameState = 5;
               } else {
                  gameState = returnState;
                  returnState = 0;
               }

               pendingMenuCmd = -1;
               pageIndex = 0;
               menuScroll = 0;
               if (returnState != 0) {
                  gameState = 5;
               }
               break;
            }

            if (menuKind != 3 && menuKind != 4) {
               if (menuKind == 2 && isKeyDown(49184)) {
                  soundOn = !soundOn;
                  drawStep = 0;
                  if (!soundOn) {
                     pauseMusic();
                  } else if (this.savedState == 5) {
                     this.playSound("soundopen", true, 1);
                  } else {
                     this.playSound("soundin", true, 1);
                  }
               }
            } else if ((pressedKeys & 0x404) != 0) {
               pendingMenuCmd = 2;
               drawStep = 0;
            } else if (isKeyDown(51488)) {
               pendingMenuCmd = 1;
               drawStep = 0;
            }

            if (drawStep == 0) {
               graphics.setColor(0);
               graphics.setClip(0, 0, 240, 320);
               graphics.fillRect(0, 0, 240, 320);
            } else if (drawStep == 1) {
               if (menuKind == 4) {
                  pageCount = 2;
                  drawScrollText(this.aboutText, 16770143);
               } else if (menuKind == 3) {
                  pageCount = 2;
                  drawScrollText("帮助：^4/6键为左右方向键。^2键为跳。^1键为向后跳跃^3键为向前跳跃^5键为普通攻击^左软键：^确定/菜单^右软键：^返回", 16770143);
               } else if (menuKind == 2) {
                  pageCount = 1;
                  drawScrollText(lastSoundName = soundOn ? "音乐：开启" : "音乐：关闭", 16770143);
               }

               if ((menuKind == 3 || menuKind == 4) && pageIndex + 1 != pageCount) {
                  drawSoftKeys("下一页", null);
               }

               if (menuKind == 2) {
                  drawSoftKeys("确定", null);
               }

               drawSoftKeys(null, "返回");
               String pageText = (pageIndex + 1) + "/" + pageCount;
               drawText(pageText, -1, 320 - fontHeight, 0, 16777215);
            }

            ++drawStep;
            break;
         case 12:
            this.drawIntro(wrapText(this.storyText1, 140));
            break;
         case 13:
            this.drawIntro(wrapText(this.storyText2, 140));
            break;
         case 14:
            this.updateMainMenu();
            break;
         case 100:
            this.drawCharSelect();
            break;
         case 103:
            switch (this.cutsceneIndex) {
            case 0:
               drawImageClipped(null, 0, 34 - this.cutsceneOffset, 240, 320, 0, 0);
               graphics.setClip(0, 0, 240, 320);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 34);
               graphics.fillRect(0, 178, 240, 210);
               if (this.cutsceneOffset == 0 && ScreenFade.show(graphics, false, 0)) {
                  this.cutsceneOffset = 1;
               }

               if (this.cutsceneOffset >= ((Image) null).getHeight() - 5 - 144) {
                  if (DialogBox.isTextDone() && ScreenFade.show(graphics, true, 2)) {
                     this.cutsceneIndex++;
                     DialogBox.reset();
                  }
                  break;
               }

               if (this.cutsceneOffset != 0) {
                  ++this.cutsceneOffset;
               }
               break;
            case 1:
               drawImageClipped(null, 0, 34 - this.cutsceneOffset, 240, 320, 0, 0);
               graphics.setClip(0, 0, 240, 320);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 34);
               graphics.fillRect(0, 178, 240, 210);
               if (this.cutsceneOffset == 143 && ScreenFade.show(graphics, false, 0)) {
                  this.cutsceneOffset = 142;
               }

               if (this.cutsceneOffset == 0) {
                  if (DialogBox.isTextDone() && ScreenFade.show(graphics, true, 2)) {
                     this.cutsceneOffset = 0;
                     this.cutsceneIndex++;
                     DialogBox.reset();
                  }
                  break;
               }

               if (this.cutsceneOffset != 143) {
                  --this.cutsceneOffset;
               }
               break;
            case 2:
               drawImageClipped(null, 0, 34 - this.cutsceneOffset, 240, 320, 0, 0);
               graphics.setClip(0, 0, 240, 320);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 34);
               graphics.fillRect(0, 178, 240, 210);
               if (this.cutsceneOffset == 0 && ScreenFade.show(graphics, false, 0)) {
                  this.cutsceneOffset = 1;
               }

               if (this.cutsceneOffset >= ((Image) null).getHeight() - 5 - 190) {
                  if (DialogBox.isTextDone() && ScreenFade.show(graphics, true, 2)) {
                     this.cutsceneOffset = 0;
                     gameState = 2;
                     levelIndex = 17;
                     cameraPos[0] = 0;
                     cameraPos[1] = 144;
                     cameraPos[2] = 527;
                     DialogBox.reset();
                  }
                  break;
               }

               if (this.cutsceneOffset != 0) {
                  ++this.cutsceneOffset;
               }
               break;
            default:
               break;
            }

            graphics.setClip(0, 0, 240, 320);
            DialogBox.drawText(graphics, this.cutsceneTexts[this.cutsceneIndex], 20, 190, 200, 120, 16777215, 1, 1);
            break;
         case 104:
            this.drawNewGameConfirm();
            break;
         case 201:
            fillBackground(0);
            graphics.drawImage(this.logoImage, 240 - this.logoImage.getWidth() >> 1, 0, 0);
            graphics.drawImage(this.soundAskImage, 240 - this.soundAskImage.getWidth() >> 1, 320 - this.soundAskImage.getHeight() - 2, 0);
            if (isKeyDown(32768)) {
               soundOn = true;
               gameState = 202;
               resumeMusic();
            } else if (isKeyDown(65536)) {
               soundOn = false;
               gameState = 202;
            }

            if (logoBg == null) {
               logoBg = loadImageOrNull("/logo/bg.png");
            }

            logoFrame = 0;

            for (int index = 0; index < logoImages.length; ++index) {
               if (logoImages[index] == null) {
                  logoImages[index] = loadImageOrNull("/logo/logo" + index + ".png");
               }
            }

            if (logo51Image == null) {
               logo51Image = loadImageOrNull("/logo/logo51.png");
            }

            if (logo52Image == null) {
               logo52Image = loadImageOrNull("/logo/logo52.png");
            }

            logoX[0] = 48;
            logoX[1] = 120;
            logoX[2] = 190;
            logoY = 80;
            logoRunning = true;
            break;
         case 202: {
            Graphics screen = graphics;
            if (logoRunning) {
               if (++logoFrame >= this.logoFrames.length - 1) {
                  logoRunning = false;
                  this.logoTick = 0;
               }

               this.drawLogo(screen);
               break;
            }

            screen.setColor(0);
            screen.fillRect(0, 0, screen.getClipWidth(), screen.getClipHeight());
            this.drawLogo(screen);
            if (player != null) {
               if (player.getState() == Player.PREFETCHED) {
                  gameState = 3;
                  this.clearLogo();
                  this.loadMidi("soundopen", true, 1);
                  if (soundOn) {
                     this.playSound("soundopen", true, 1);
                  }
               }
               break;
            }

            this.logoTick++;
            if (this.logoTick > 40) {
               this.logoTick = 0;
               gameState = 3;
               this.clearLogo();
               this.loadMidi("soundopen", true, 1);
               if (soundOn) {
                  this.playSound("soundopen", true, 1);
               }
            }
            break;
         }
         case 216:
            fillBackground(0);
            drawText("是否开启音乐？", -1, 320 - fontHeight - 12, 16770143, 0);
            drawSoftKeys("是", "否");
            if ((pressedKeys & 0x8000) != 0) {
               gameState = 3;
               soundOn = true;
               this.playSound("soundopen", true, 1);
               break;
            }

            if ((pressedKeys & 0x10000) != 0) {
               gameState = 3;
               soundOn = false;
            }
            break;
         case 220:
            fillBackground(0);
            if (this.logoImage == null) {
               this.logoImage = loadImageOrNull("/logo/gameLogo.png");
               this.logoTimer = 0;
            }

            if (this.soundAskImage == null) {
               this.soundAskImage = loadImageOrNull("/logo/soundAsk.png");
            }

            if (this.logoTimer < 127) {
               ++this.logoTimer;
            }

            if (this.logoTimer >= 0 && this.logoTimer < 15) {
               graphics.drawImage(this.logoImage, 240 - this.logoImage.getWidth() >> 1, 0, 0);
               break;
            }

            this.logoTimer = 0;
            gameState = 201;
            break;
         case 250:
            fillBackground(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("是否返回主菜单？", 120, 62, 17);
            drawSoftKeys("是", "否");
            if (isKeyDown(65536)) {
               gameState = returnState;
               returnState = 0;
               break;
            }

            if (isKeyDown(32768)) {
               returnState = 0;
               this.returnToTitle();
            }
            break;
         case 644:
            this.returnToTitle();
            break;
         default:
            break;
         }

         if (releasedKeys != 0) {
            keyState = 0;
         }

         releasedKeys = 0;
         graphics = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void drawFadeTransition(int steps, int mode) {
      graphics.setColor(0);
      setClipArea(0, 0, 240, 320);
      if (winCount >= 7) {
         gameState = 13;
         transition = false;
         System.out.println("-------------------near----------------------------");
         return;
      }

      if (mode == 1) {
         ++this.fadeCounter;
         if (this.fadeCounter > 16) {
            this.loadSubstate = 1;
            return;
         }
      } else if (mode == 3) {
         ++this.fadeCounter;
         if (this.fadeCounter > 16) {
            int level = levelIndex;
            if (levelIndex == 5) {
               levelIndex = 30;
            }

            byte[] saveData = null;

            try {
               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               DataOutputStream dataStream = new DataOutputStream(byteStream);
               dataStream.writeInt(levelIndex);
               saveData = byteStream.toByteArray();
               byteStream.close();
               dataStream.close();
            } catch (Exception e) {
            }

            try {
               RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
               if (store.getNumRecords() > 0) {
                  store.setRecord(1, saveData, 0, saveData.length);
               } else {
                  store.addRecord(saveData, 0, saveData.length);
               }
               store.closeRecordStore();
            } catch (Exception e) {
            }

            levelIndex = level + 1;
            gameState = 2;
            cameraPos[1] = 220;
            cameraPos[2] = 383;
            transition = false;
         }
      } else {
         --this.fadeCounter;
         if (this.fadeCounter < 0) {
            this.loadSubstate = 8;
            return;
         }
      }

      for (int col = 0; col < 15; ++col) {
         for (int row = 0; row < 21; ++row) {
            graphics.fillRect((col << 4) + (16 - this.fadeCounter) / 2, (row << 4) + (16 - this.fadeCounter) / 2, this.fadeCounter, this.fadeCounter);
         }
      }
   }

   private void drawDialog() {
      if (!dialogActive) {
         return;
      }

      int offsetY = 0;
      if (lineIndex < 69 && this.stageCleared[lineIndex] == 1) {
         offsetY = -135;
      }

      if (dialogImage == null) {
         dialogImage = loadImageOrNull("/dalog.png");
      }

      graphics.drawImage(dialogImage, 0, 0, 0);
      int charWidth = graphics.getFont().stringWidth("界");
      DialogBox.drawDialogText(graphics, this.dialogLines[lineIndex], 14269306, 240 - charWidth * 5 - charWidth + font.charWidth('哈') * 5 >> 1, (42 - (fontHeight << 1) >> 1) + 20 + offsetY, font.charWidth('哈') * 5, fontHeight + 2 << 1);
      int speaker = DialogBox.getSpeaker();
      String speakerName = "卓　林：";
      switch (speaker) {
      case 1:
         speakerName = "文森特：";
         break;
      case 2:
         speakerName = "莎 莲：";
         break;
      case 3:
         speakerName = "尼 尔：";
         break;
      case 4:
         speakerName = "迪 亚：";
         break;
      case 5:
         speakerName = "艾德华：";
         break;
      case 6:
         speakerName = "";
         break;
      case 7:
         speakerName = "小丑";
         break;
      case 17:
         speakerName = "扑克兵";
         break;
      case 21:
         speakerName = null;
         break;
      default:
         break;
      }

      graphics.setClip(2, 174, 68, 46);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      if (speaker != 13) {
         graphics.drawString(speakerName, 17, (60 - (fontHeight << 1) >> 1) + 20 + offsetY, 0);
      }

      if (isKeyDown(81952)) {
         if (DialogBox.isActive()) {
            ++battleTick;
            if (!DialogBox.isFinished()) {
               dialogActive = false;
               DialogBox.setActive(false);
               switch (lineIndex) {
               case 3:
               case 7:
               case 12:
               case 17:
                  ++winCount;
                  dialogImage = null;
                  break;
               default:
                  break;
               }

               System.out.println("Wingate == " + winCount);
               if (DialogBox.isSceneOver()) {
                  startDialog(++lineIndex);
                  return;
               }
            }
         } else {
            DialogBox.advance();
         }
      }
   }

   public static void startDialog(int index) {
      if (!dialogActive) {
         battleTick = 0;
         lineIndex = index;
         dialogActive = true;
         DialogBox.setActive(false);
      }
   }

   private void loadLevel() {
      this.frameDelayMs = 40L;
      cameraMoved = true;
      if (this.loadSubstate == 0) {
         timerTicks = 0;
         dialogActive = false;
         hitEffectOn = false;
         hitCount = 0;
         this.resultTimer = 0;
         cameraPos[1] = 120;
         cameraPos[2] = 383;

         for (int index = 0; index < statValues.length; ++index) {
            statValues[index] = statMaxValues[index];
         }

         for (int row = 0; row < levelStats.length; ++row) {
            for (int col = 0; col < levelStats[row].length; ++col) {
               levelStats[row][col] = 100;
            }
         }

         if (isNewGame) {
            chooseIds[0] = 1;
            chooseIds[1] = opponentIds[winCount];
            startDialog(openingLines[winCount]);
         } else {
            chooseIds[1] = Math.abs(random.nextInt() % 4);
            // advances the random sequence
            Math.abs(random.nextInt() % 3);
         }

         flagBl = false;
         menuScroll = 0;
         SceneManager.typeCount = 0;
         SceneManager.load(stageData, stageData.length);
         SceneManager.clearScene(false);
         SceneManager.clearScene(false);
         if (drawStep == 0) {
            needRedraw = true;
            drawStep = 1;
         }

         this.drawFadeTransition(15, 1);
         return;
      }

      if (this.loadSubstate == 1) {
         tick = 0;
         cameraTarget = 12;
         loadCounter = 0;
         needRedraw = true;
         SceneManager.cameraX = 0;
         SceneManager.cameraY = 0;
         System.out.println("加图没" + levelIndex);
         releaseLevelImages();

         try {
            loadUiImages();
            if (ceoImage == null) {
               ceoImage = Image.createImage("/ceo.png");
            }

            if (nanzhuImage == null) {
               nanzhuImage = Image.createImage("/nanzhujiao_1.png");
            }
         } catch (Exception e) {
         }

         this.loadTileMap("/p" + levelIndex + ".bin");
         this.loadSubstate = 2;
         return;
      }

      if (this.loadSubstate == 2) {
         try {
            if (tileImages[2] == null) {
               tileImages[2] = Image.createImage("/back_0.png");
            }

            this.bgWidth = tileImages[2].getWidth();
            tileImgWidth[0] = tileImages[0].getWidth() / tileW;
            tileImgWidth[1] = tileImages[1].getWidth() / tileW;
         } catch (Exception e) {
         }

         world.restart();
         SceneManager.init();
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16777215);
         graphics.drawString("正在加载中...", 120, 320 - fontHeight >> 1, 17);
         this.loadSubstate = 7;
      }

      if (this.loadSubstate == 7) {
         this.drawFadeTransition(15, 2);
         if (inCharSelect) {
            SceneManager.sprites[6].flags[3] = false;
            SceneManager.cameraX = 0;
            SceneManager.cameraY = 0;
            SceneManager.sprites[0].posX = 14336;
            SceneManager.sprites[0].posY = 56320;
         }

         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16777215);
         graphics.drawString("正在加载中...", 120, 320 - fontHeight >> 1, 17);
         return;
      }

      if (this.loadSubstate == 8) {
         this.loadSubstate = 0;
         drawStep = 0;
         if (soundOn) {
            this.playSound("soundin", true, 1);
         }

         gameState = 7;
         this.showCountdown = true;
         return;
      }

      ++this.loadSubstate;
   }

   private static int mapKeyCode(int keyCode) {
      switch (keyMode) {
      case 1:
         switch (keyCode) {
         case -7:
            return 65536;
         case -6:
            return 32768;
         case -5:
            return 16416;
         case -4:
            return 8256;
         case -3:
            return 4112;
         case -2:
            return 2304;
         case -1:
            return 1028;
         default:
            break;
         }
         break;
      case 2:
         switch (Math.abs(keyCode)) {
         case 1:
            return 1028;
         case 2:
            return 4112;
         case 5:
            return 8256;
         case 6:
            return 2304;
         case 20:
            return 16416;
         case 21:
            return 32768;
         case 22:
            return 65536;
         default:
            break;
         }
         break;
      case 3:
         switch (keyCode) {
         case -22:
            return 65536;
         case -21:
            return 32768;
         case -5:
            return 16416;
         case -4:
            return 8256;
         case -3:
            return 4112;
         case -2:
            return 2304;
         case -1:
            return 1028;
         default:
            break;
         }
         break;
      default:
         break;
      }

      switch (keyCode) {
      case 35:
      case 106:
         return 524288;
      case 42:
      case 117:
         return 262144;
      case 48:
      case 109:
         return 1;
      case 49:
      case 114:
         return 2;
      case 50:
      case 116:
         return 4;
      case 51:
      case 121:
         return 8;
      case 52:
      case 102:
         return 16;
      case 53:
      case 103:
         return 32;
      case 54:
      case 104:
         return 64;
      case 55:
      case 118:
         return 128;
      case 56:
      case 98:
         return 256;
      case 57:
      case 110:
         return 512;
      default:
         return 0;
      }
   }

   protected final void pointerPressed(int x, int y) {
      if (x > 1 && x < 50 && y > 270 && y < 320) {
         this.keyPressed(-6);
         return;
      }

      if (x > 190 && x < 240 && y > 270 && y < 320) {
         this.keyPressed(-7);
      }
   }

   protected final void pointerReleased(int x, int y) {
      if (x > 1 && x < 50 && y > 270 && y < 320) {
         this.keyReleased(-6);
         return;
      }

      if (x > 190 && x < 240 && y > 270 && y < 320) {
         this.keyReleased(-7);
      }
   }

   public final void keyPressed(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }

      keyState = mapKeyCode(keyCode);
   }

   public final void keyReleased(int keyCode) {
      int mask = mapKeyCode(keyCode);
      if ((lastKeyState & mask) != 0) {
         keyState &= ~mask;
         return;
      }

      releasedKeys |= mask;
   }

   private static boolean isKeyDown(int mask) {
      if ((pressedKeys & mask) != 0) {
         return true;
      }
      return false;
   }

   public final void keyRepeated(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }

      keyState = mapKeyCode(keyCode);
   }

   protected final void hideNotify() {
      if (gameState != this.homeState && gameState != 0 && gameState != -5 && gameState != -6) {
         this.pausedByHide = true;
         if (soundOn) {
            pauseMusic();
         }
      }
   }

   protected final void showNotify() {
   }

   private static void flushScreen() {
      instance.repaint();
      instance.serviceRepaints();
   }

   private static void waitFrames(int frames, int delayMs) {
      long startTime = System.currentTimeMillis();
      loadRetry = -1;

      while (loadRetry <= 0) {
         Thread.yield();
         flushScreen();
         ++loadRetry;
         long elapsed;
         do {
            Thread.yield();
         } while ((elapsed = System.currentTimeMillis() - startTime) < delayMs && elapsed >= 0L);

         startTime = System.currentTimeMillis();
      }
   }

   public final void run() {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      fontHeight = (short) font.getHeight();
      Thread.yield();

      try {
         if (splashImages[0] == null) {
            splashImages[0] = Image.createImage("/splash.png");
         }
         if (splashImages[1] == null) {
            splashImages[1] = Image.createImage("/splash_back.png");
         }
      } catch (Exception e) {
      }

      this.menuTick = -8;
      loadPhase = 1;
      waitFrames(1, 800);
      loadPhase = 2;
      waitFrames(1, 600);

      while (gameState != 0) {
         Thread.yield();
         if (keyRepeatDelay > 0) {
            --keyRepeatDelay;
         }

         this.lastFrameTime = System.currentTimeMillis();
         flushScreen();
         long elapsed;
         do {
            Thread.yield();
         } while ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < this.frameDelayMs && elapsed > 0L);
      }

      cMIDlet.instance.destroyApp(true);
   }

   public static int readUnsignedShort(InputStream stream) {
      try {
         return (stream.read() & 0xff) << 8 | stream.read() & 0xff;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   static int readByte(InputStream stream) {
      try {
         return stream.read();
      } catch (Exception e) {
         return -1;
      }
   }

   public static int readBytes(InputStream stream, byte[] buffer, int offset, int length) {
      try {
         for (int index = 0; index < length; ++index) {
            buffer[offset + index] = (byte) stream.read();
         }

         return length;
      } catch (Exception e) {
         return -1;
      }
   }

   static final int readUShortAt(byte[] data, int offset) {
      int high = data[offset++];
      if (high < 0) {
         high += 256;
      }

      int value = (high << 8) + data[offset];
      if (data[offset] < 0) {
         value += 256;
      }

      return value;
   }

   private int loadTileMap(String path) {
      int bytesRead = 0;

      try {
         InputStream stream = this.getClass().getResourceAsStream(path);
         tileData = new byte[1][];
         tileCols = new int[1];
         System.out.println("s_iTileBorderX = " + tileCols[0]);
         tileRows = new int[1];
         tileDataOffset = new int[1];

         for (int layer = 0; layer <= 0; ++layer) {
            tileCols[0] = readUnsignedShort(stream);
            tileRows[0] = readUnsignedShort(stream);
            tileW = readUnsignedShort(stream);
            tileH = readUnsignedShort(stream);
            int cellBytes = tileRows[0] * tileCols[0] << 1;
            int totalBytes = cellBytes << 1;
            tileDataOffset[0] = cellBytes;
            tileData[0] = new byte[totalBytes];
            bytesRead = 8 + readBytes(stream, tileData[0], 0, totalBytes);
         }

         stream.close();
         return bytesRead;
      } catch (Exception e) {
         return -1;
      }
   }

   private int loadStageTable() {
      try {
         InputStream stream = this.getClass().getResourceAsStream("/a.bin");
         int count = readUnsignedShort(stream);
         System.out.println("Len =" + count);
         int bytesRead = 2;
         SceneManager.anims = new SpriteData[count];

         for (int index = 0; index < count; ++index) {
            SpriteData data = new SpriteData();
            SceneManager.anims[index] = data;
            bytesRead += data.load(stream);
         }

         stream.close();
         return bytesRead;
      } catch (Exception e) {
         return 0;
      }
   }

   private static void fillBackground(int color) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   private static final void setClipArea(int x, int y, int width, int height) {
      graphics.setClip(0, 0, 240, 320);
   }

   private void drawCharSelect() {
      fillBackground(0);
      if (isKeyDown(4112)) {
         if (chooseIds[0] > 0) {
            chooseIds[0]--;
         } else {
            chooseIds[0] = 4;
         }
      } else if (isKeyDown(8256)) {
         if (chooseIds[0] < 4) {
            chooseIds[0]++;
         } else {
            chooseIds[0] = 0;
         }
      } else {
         if (isKeyDown(49184)) {
            gameState = 2;
            DialogBox.reset();
            releaseHeadImages();
            inCharSelect = false;
            System.out.println("chooseID[0]------------->" + chooseIds[0]);
            switch (chooseIds[0]) {
            case 0:
               this.stageNo = 0;
               break;
            case 1:
               this.stageNo = 2;
               break;
            case 2:
               this.stageNo = 3;
               break;
            case 3:
               this.stageNo = 4;
               break;
            case 4:
               this.stageNo = 5;
               break;
            default:
               break;
            }

            SceneManager.sprites[0].setKind(this.stageNo, 0, true);
            return;
         }

         if (isKeyDown(65536)) {
            this.returnToTitle();
            inCharSelect = false;
            return;
         }
      }

      if (bbackImage == null) {
         bbackImage = loadImageOrNull("/bback.png");
      }

      for (int row = 0; row <= 320 / bbackImage.getHeight(); ++row) {
         for (int col = 0; col <= 240 / bbackImage.getWidth(); ++col) {
            graphics.drawImage(bbackImage, col * bbackImage.getWidth(), row * bbackImage.getHeight(), 0);
         }
      }

      if (bblightImage == null) {
         bblightImage = loadImageOrNull("/bblight.png");
      }

      for (int index = 0; index < particles.length; ++index) {
         graphics.setClip(particles[index].speed, particles[index].offset, 8, 172);
         graphics.drawImage(bblightImage, particles[index].speed - (particles[index].type << 3), particles[index].offset, 0);
         if (particles[index].offset > 320) {
            particles[index] = new RandomParams();
         } else {
            particles[index].offset += particles[index].size;
            particles[index].size += particles[index].dir;
         }

         graphics.setClip(0, 0, 240, 320);
      }

      int titleWidth = graphics.getFont().stringWidth("人物选择");
      graphics.setColor(16711680);
      graphics.drawString("人物选择", 240 - titleWidth >> 1, 0, 0);
      int headTop = 320 - (headSprites[0].getHeight() << 1) >> 1;
      int[] columnX = new int[]{120 - headSprites[0].getWidth() >> 1, 120 - headSprites[0].getWidth() / 2, 180 - headSprites[0].getWidth() / 2};

      for (int index = 0; index < headSprites.length; ++index) {
         headSprites[index].draw(graphics, 0 + columnX[index % 3], headTop + index / 3 * headSprites[index].getHeight(), 0);
      }

      if (headSprites[0] == null) {
         return;
      }

      headSpritesAlt[chooseIds[0]].draw(graphics, headSprites[chooseIds[0]].getX(), headSprites[chooseIds[0]].getY(), 0);
      if (kuaiImage == null) {
         kuaiImage = loadImageOrNull("/head/kuai.png");
      }

      int boxTop = headTop + (headSprites[0].getHeight() << 1);
      String attackLabel = "攻击:";
      int labelWidth = graphics.getFont().stringWidth(attackLabel);
      int lineHeight = graphics.getFont().getHeight() + 2;
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(-1);
      graphics.fillRect(67, boxTop, 105, 79);
      graphics.setColor(0);
      graphics.fillRect(68, boxTop + 1, 103, 75);
      graphics.setColor(-1);
      graphics.drawString(attackLabel, 69, boxTop + 2, 0);
      graphics.drawString("防御:", 69, boxTop + 2 + lineHeight, 0);
      graphics.drawString("奥义:", 69, boxTop + 2 + (lineHeight << 1), 0);

      for (int index = 0; index < this.skillAvailable[0].length; ++index) {
         if (this.skillAvailable[chooseIds[0]][index] == 1) {
            drawImageClipped(kuaiImage, labelWidth + 69 + index % 5 * 10, index / 5 * 20 + boxTop + 6, -1, -1, 0, 0);
         }
      }

      graphics.setClip(0, 0, 240, 320);
   }

   public static void drawHealthBox(int x, int y, int radius, int height) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(6316128);
      graphics.fillRoundRect(x - radius - SceneManager.cameraX, 383 - height / 2 - SceneManager.cameraY - 5, radius << 1, height, radius << 1, height);
   }

   private void drawStatusBar() {
      graphics.drawImage(uiImage, 240 - uiImage.getWidth() >> 1, 0, 0);
      drawImageClipped(hpImage, 38, 5, statValues[1] * hpImage.getWidth() / statValues[2], hpImage.getHeight(), 0, 0);
      drawImageClipped(hpImage, 137 + hpImage.getWidth() - statValues[6] * hpImage.getWidth() / statValues[7], 5, hpImage.getWidth(), hpImage.getHeight(), hpImage.getWidth() - statValues[6] * hpImage.getWidth() / statValues[7], 0);
      if (numImage == null) {
         numImage = loadImageOrNull("/UI/num.png");
      }

      int secondsLeft = 99 - timerTicks / 20;
      if (!this.showCountdown && gameState == 7) {
         ++timerTicks;
      }

      drawNumber(numImage, secondsLeft, 113, 17, 8, 14, 0);
      if (timerTicks % 20 == 0) {
         statValues[3] += 2;
         if (statValues[3] > statValues[4]) {
            statValues[3] = statValues[4];
            if (lifeCount < 3) {
               ++lifeCount;
               statValues[3] = 0;
            }
         }

         statValues[8] += 2;
         if (statValues[8] > statValues[9]) {
            statValues[8] = statValues[9];
            if (manaCount < 3) {
               ++manaCount;
               statValues[8] = 0;
            }
         }
      }

      if (secondsLeft == 0) {
         if (statValues[1] > statValues[6]) {
            playerWon = true;
         } else {
            playerWon = false;
         }

         if (isNewGame && playerWon) {
            startDialog(victoryLines[winCount]);
         }

         fightOver = true;
      }
   }

   private void drawMap(int cameraX, int cameraY) {
      if (cameraX < 9999) {
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(tileImages[2], -40 - SceneManager.cameraX % this.bgWidth, 0, 0);
         graphics.drawImage(tileImages[2], -40 - SceneManager.cameraX % this.bgWidth + this.bgWidth, 0, 0);
         graphics.drawImage(tileImages[2], -40 - SceneManager.cameraX % this.bgWidth + (this.bgWidth << 1), 0, 0);
         return;
      }

      if (levelIndex == 0) {
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(tileImages[2], -SceneManager.cameraX, -SceneManager.cameraY, 0);
         return;
      }

      if (levelIndex == 99) {
         Graphics target = bufferGraphics;
         fillBackground(0);
         int colStart = cameraX / tileW;
         int colEnd = colStart + 240 / tileW;
         int rowStart = cameraY / tileH;
         int rowEnd = rowStart + 320 / tileH;
         if (cameraMoved) {
            if (tileImages[2] != null && (levelIndex <= 8 || levelIndex == 20 || levelIndex == 21 || levelIndex == 23)) {
               target.setClip(0, 0, 240, 320);
               target.drawImage(tileImages[2], 0, 0, 0);
            }

            for (int row = rowStart; row <= rowEnd; ++row) {
               for (int col = colStart; col <= colEnd; ++col) {
                  int tileIndex = getTileIndex(col, row);
                  if (tileIndex != -1) {
                     int drawX = col * tileW - cameraX;
                     int drawY = row * tileH - cameraY;
                     target.setClip(drawX, drawY, tileW, tileH);

                     for (byte layer = 0; layer <= 1; ++layer) {
                        int layerOffset = 0;
                        if (layer <= 0) {
                           layerOffset = tileDataOffset[0];
                        }

                        byte flags;
                        if (tileData[0][tileIndex + layerOffset + 1] != -1 && (flags = tileData[0][tileIndex + layerOffset]) != -1) {
                           int tilesPerRow = layer == 1 ? tileImgWidth[0] : tileImgWidth[1];
                           int tileNo = (tileData[0][tileIndex + layerOffset + 1] & 0xff) + ((flags & 1) << 8);
                           int srcY = tileNo / tilesPerRow * tileH;
                           int srcX = tileNo % tilesPerRow * tileW;
                           drawOffsetX = srcX;
                           drawOffsetY = srcY;
                           if (layer > 0) {
                              if ((flags & 0xc0) == 0) {
                                 target.drawImage(tileImages[0], drawX - srcX, drawY - srcY, 20);
                              } else {
                                 int transform = getTileFlip(flags, tileImages[0].getWidth(), tileImages[0].getHeight());
                                 graphics.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), transform, drawX - drawOffsetX, drawY - drawOffsetY, 20);
                              }
                           } else if ((flags & 0xc0) == 0) {
                              target.drawImage(tileImages[1], drawX - srcX, drawY - srcY, 20);
                           } else {
                              int transform = getTileFlip(flags, tileImages[1].getWidth(), tileImages[1].getHeight());
                              graphics.drawRegion(tileImages[1], 0, 0, tileImages[1].getWidth(), tileImages[1].getHeight(), transform, drawX - drawOffsetX, drawY - drawOffsetY, 20);
                           }
                        }
                     }
                  }
               }
            }
         }

         drawImageClipped(bufferImage, 0, 0, 240, 320, 0, 0);
         return;
      }

      fillBackground(16777215);
      Graphics target = bufferGraphics;
      int colStart = cameraX / tileW;
      int colEnd = colStart + 240 / tileW;
      int rowStart = cameraY / tileH;
      int rowEnd = rowStart + 320 / tileH;
      if (needRedraw) {
         needRedraw = false;
         drawTiles(target, colStart, rowStart, colEnd, rowEnd);
         this.lastColStart = colStart;
         this.lastColEnd = colEnd;
         this.lastRowStart = rowStart;
         this.lastRowEnd = rowEnd;
      }

      // only the newly visible columns and rows are drawn into the wrapping buffer
      if (this.lastColStart != colStart) {
         int fromCol;
         int toCol;
         if (this.lastColStart < colStart) {
            fromCol = this.lastColEnd + 1;
            toCol = colEnd;
         } else {
            fromCol = colStart;
            toCol = this.lastColStart - 1;
         }

         drawTiles(target, fromCol, rowStart, toCol, rowEnd);
         this.lastColStart = colStart;
         this.lastColEnd = colEnd;
      }

      if (this.lastRowStart != rowStart) {
         int fromRow;
         int toRow;
         if (this.lastRowStart < rowStart) {
            fromRow = this.lastRowEnd + 1;
            toRow = rowEnd;
         } else {
            fromRow = rowStart;
            toRow = this.lastRowStart - 1;
         }

         drawTiles(target, colStart, fromRow, colEnd, toRow);
         this.lastRowStart = rowStart;
         this.lastRowEnd = rowEnd;
      }

      int startX = cameraX % bufferWidth;
      int startY = cameraY % bufferHeight;
      int endX = (cameraX + 240) % bufferWidth;
      int endY = (cameraY + 320) % bufferHeight;
      if (endX > startX) {
         if (endY > startY) {
            drawTileRegion(startX, startY, 240, 320, 0, 0);
            return;
         }

         drawTileRegion(startX, startY, 240, 320 - endY, 0, 0);
         drawTileRegion(startX, 0, 240, endY, 0, 320 - endY);
         return;
      }

      if (endY > startY) {
         drawTileRegion(startX, startY, 240 - endX, 320, 0, 0);
         drawTileRegion(0, startY, endX, 320, 240 - endX, 0);
         return;
      }

      drawTileRegion(startX, startY, 240 - endX, 320 - endY, 0, 0);
      drawTileRegion(startX, 0, 240 - endX, endY, 0, 320 - endY);
      drawTileRegion(0, startY, endX, 320 - endY, 240 - endX, 0);
      drawTileRegion(0, 0, endX, endY, 240 - endX, 320 - endY);
   }

   private static void drawTileRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.clipRect(destX, destY, width, height);
      graphics.drawImage(bufferImage, destX - srcX, destY - srcY, 20);
   }

   private static void drawTiles(Graphics target, int colStart, int rowStart, int colEnd, int rowEnd) {
      int bufferY = rowStart * tileH % bufferHeight;

      for (int row = rowStart; row <= rowEnd; ++row) {
         int bufferX = colStart * tileW % bufferWidth;

         for (int col = colStart; col <= colEnd; ++col) {
            int tileIndex = getTileIndex(col, row);
            target.setClip(bufferX, bufferY, tileW, tileH);
            if (tileIndex != -1) {
               for (int layer = 0; layer <= 1; ++layer) {
                  int layerOffset = 0;
                  if (layer <= 0) {
                     layerOffset = tileDataOffset[0];
                  }

                  byte flags;
                  if ((flags = tileData[0][tileIndex + layerOffset]) != -1) {
                     int tilesPerRow = layer == 1 ? tileImgWidth[0] : tileImgWidth[1];
                     int tileNo = (tileData[0][tileIndex + layerOffset + 1] & 0xff) + ((flags & 1) << 8);
                     int srcY = tileNo / tilesPerRow * tileH;
                     int srcX = tileNo % tilesPerRow * tileW;
                     drawOffsetX = srcX;
                     drawOffsetY = srcY;
                     if (layer > 0) {
                        if ((flags & 0xc0) == 0) {
                           target.drawImage(tileImages[0], bufferX - srcX, bufferY - srcY, 20);
                        } else {
                           int transform = getTileFlip(flags, tileImages[0].getWidth(), tileImages[0].getHeight());

                           try {
                              target.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), transform, bufferX - drawOffsetX, bufferY - drawOffsetY, 20);
                           } catch (Exception e) {
                           }
                        }
                     } else if ((flags & 0xc0) == 0) {
                        target.drawImage(tileImages[1], bufferX - srcX, bufferY - srcY, 20);
                     } else {
                        int transform = getTileFlip(flags, tileImages[1].getWidth(), tileImages[1].getHeight());

                        try {
                           target.drawRegion(tileImages[1], 0, 0, tileImages[1].getWidth(), tileImages[1].getHeight(), transform, bufferX - drawOffsetX, bufferY - drawOffsetY, 20);
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }

            if ((bufferX += tileW) >= bufferWidth) {
               bufferX -= bufferWidth;
            }
         }

         if ((bufferY += tileH) >= bufferHeight) {
            bufferY -= bufferHeight;
         }
      }
   }

   private static int getTileFlip(int flags, int imageWidth, int imageHeight) {
      int transform = 0;
      if ((flags & 0x40) != 0) {
         if ((flags & 0x80) != 0) {
            transform = 3;
            drawOffsetX = imageWidth - drawOffsetX - tileW;
            drawOffsetY = imageHeight - drawOffsetY - tileH;
         } else {
            transform = 2;
            drawOffsetX = imageWidth - drawOffsetX - tileW;
         }
      } else if ((flags & 0x80) != 0) {
         transform = 1;
         drawOffsetY = imageHeight - drawOffsetY - tileH;
      }

      return transform;
   }

   private static int getTileIndex(int col, int row) {
      if (col >= 0 && col < tileCols[0] && row >= 0 && row < tileRows[0]) {
         return row * tileCols[0] + col << 1;
      }
      return -1;
   }

   public static byte getTileType(int col, int row) {
      if (col >= 0 && col < tileCols[0] && row < tileRows[0]) {
         if (row < 0) {
            return 3;
         }

         byte type;
         if ((type = (byte) ((tileData[0][row * tileCols[0] + col << 1] & 0x3e) >> 1)) == 2) {
            return 1;
         }

         if (type == 1) {
            return 3;
         }

         return type;
      }
      return 1;
   }

   private static void drawText(String text, int x, int y, int color, int outlineColor) {
      if (x == -1) {
         x = (240 - font.stringWidth(text)) / 2;
      }

      graphics.setFont(font);
      graphics.setClip(0, 0, 240, 320);
      if (outlineColor >= 0) {
         graphics.setColor(outlineColor);
         graphics.drawString(text, x + 1, y, 20);
         graphics.drawString(text, x - 1, y, 20);
         graphics.drawString(text, x, y + 1, 20);
         graphics.drawString(text, x, y - 1, 20);
      }

      graphics.setColor(color);
      graphics.drawString(text, x, y, 20);
   }

   private static void drawSoftKeys(String leftText, String rightText) {
      if (leftText != null) {
         drawText(leftText, 3, 320 - fontHeight - 8, 0, 16777215);
      }

      if (rightText != null) {
         drawText(rightText, 240 - font.stringWidth(rightText) - 2, 320 - fontHeight - 8, 0, 16777215);
      }
   }

   private void returnToTitle() {
      menuIndex = 0;
      this.loadSubstate = 0;
      releaseLevelImages();
      releaseHeadImages();
      releaseUiImages();
      dialogImage = null;
      flagCf = false;
      flagO = false;
      flagP = false;
      flagCg = false;
      bbackImage = null;
      System.gc();
      inCharSelect = false;
      flagBl = false;
      flagAG = false;
      gameState = 5;

      try {
         if (splashImages[0] == null) {
            splashImages[0] = Image.createImage("/splash.png");
         }
         if (splashImages[1] == null) {
            splashImages[1] = Image.createImage("/splash_back.png");
         }
      } catch (Exception e) {
      }

      if (soundOn) {
         this.playSound("soundopen", true, 1);
      }
   }

   private void resetNewGame() {
      for (int index = 0; index < 4; ++index) {
         unlockFlags[index] = 0;
      }

      splashImages[0] = null;
      unlockFlags[4] = 1;
      cameraPos[1] = 68;
      cameraPos[2] = 383;
      levelIndex = 0;
      this.loadSubstate = 0;
      mapMode = 0;
      this.cutsceneIndex = 0;
      this.cutsceneOffset = 0;
      pendingMenuCmd = -1;
      DialogBox.reset();
   }

   private static void freeSplash() {
      splashImages[0] = null;
      splashImages[1] = null;
      System.gc();
   }

   private static void openOptionScreen(int option) {
      drawStep = 0;
      menuKind = (byte) (option - 1);
      gameState = 11;
   }

   private static void drawScrollText(String text, int color) {
      int start = 0;
      if (pendingMenuCmd != -1 && !textScrolled) {
         if (pendingMenuCmd == 1) {
            if (pageIndex < pageCount - 1) {
               ++pageIndex;
               menuScroll += 6;
            }
         } else if (pageIndex > 0) {
            --pageIndex;
            menuScroll -= 6;
         }

         pendingMenuCmd = -1;
      } else if (textScrolled && menuScroll > 0 && pendingMenuCmd == 2 && pageIndex > 0) {
         menuScroll -= 6;
         --pageIndex;
         pendingMenuCmd = -1;
      }

      int lineY = 2 - menuScroll * (fontHeight + 1);
      textScrolled = false;
      int lineEnd;
      // lines are separated by '^'; at most six lines fit on a page
      do {
         if (lineY >= 2 + (fontHeight + 1) * 6) {
            return;
         }

         if ((lineEnd = text.indexOf('^', start)) == -1) {
            lineEnd = text.length();
         }

         String line = text.substring(start, lineEnd);
         if (lineY >= 2) {
            drawText(line, (240 - font.stringWidth(line)) / 2 + 1, lineY + 1, 4473924, 0);
            drawText(line, -1, lineY, 16770143, -1);
         }

         lineY += fontHeight + 1;
      } while ((start = lineEnd + 1) <= text.length());

      textScrolled = true;
   }

   private static void drawLastScreen(Graphics g) {
      try {
         if (lastLogoImage == null) {
            lastLogoImage = Image.createImage("/logo/last.png");
         }

         if (moreLogoImage == null) {
            moreLogoImage = Image.createImage("/logo/more.png");
         }
      } catch (Exception e) {
      }

      g.setClip(0, 0, screenW, screenH);
      g.setColor(0);
      g.fillRect(0, 0, screenW, screenH);
      g.drawImage(lastLogoImage, screenW - lastLogoImage.getWidth() >> 1, screenH - lastLogoImage.getHeight() >> 1, 0);
      g.drawImage(moreLogoImage, screenW - moreLogoImage.getWidth() >> 1, screenH - moreLogoImage.getHeight() >> 1, 0);
      int lineHeight = graphics.getFont().getHeight() + 2;
      String okText = "确定";
      String exitText = "退出";
      int okWidth = graphics.getFont().stringWidth(okText);
      graphics.setColor(16777215);
      graphics.drawString(okText, 1, 320 - lineHeight, 0);
      graphics.setColor(16777215);
      graphics.drawString(exitText, 240 - okWidth, 320 - lineHeight, 0);
      if (isKeyDown(49184)) {
         cMIDlet.openWebsite();
         return;
      }

      if (isKeyDown(65536)) {
         gameState = 0;
      }
   }

   private static void drawExitConfirm(Graphics g) {
      try {
         if (lastLogoImage == null) {
            lastLogoImage = Image.createImage("/logo/last.png");
         }
      } catch (Exception e) {
      }

      g.setClip(0, 0, screenW, screenH);
      g.setColor(0);
      g.fillRect(0, 0, screenW, screenH);
      g.drawImage(lastLogoImage, screenW - lastLogoImage.getWidth() >> 1, screenH - lastLogoImage.getHeight() >> 1, 0);
      int lineHeight = graphics.getFont().getHeight() + 2;
      String[] lines = new String[]{"你确定要访问游戏", "频道并退出游戏吗？"};
      graphics.setColor(16777215);

      for (int index = 0; index < lines.length; ++index) {
         int lineWidth = graphics.getFont().stringWidth(lines[index]);
         graphics.drawString(lines[index], 240 - lineWidth >> 1, 160 - lineHeight + index * lineHeight, 0);
      }

      String okText = "确定";
      String backText = "返回";
      int okWidth = graphics.getFont().stringWidth(okText);
      graphics.setColor(16777215);
      graphics.drawString(okText, 1, 320 - lineHeight, 0);
      graphics.setColor(16777215);
      graphics.drawString(backText, 240 - okWidth, 320 - lineHeight, 0);
      if (isKeyDown(49184)) {
         cMIDlet.openWebsite();
         return;
      }

      if (isKeyDown(65536)) {
         moreLogoImage = null;
         lastLogoImage = null;
         gameState = 5;
         if (soundOn) {
            resumeMusic();
         }
      }
   }

   private void drawIntro(String[] lines) {
      try {
         if (splashImages[0] == null) {
            loadSplash(0, "/splash.png");
         }
      } catch (Exception e) {
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      fillBackground(0);
      graphics.drawImage(splashImages[0], 120 - splashImages[0].getWidth() / 2, 0, 20);
      if (this.introPhase == 0) {
         if (this.introTimer >= 30) {
            graphics.setClip(0, 30, 240, 260);
            graphics.setFont(font);
            graphics.setColor(16777215);

            for (int index = 0; index < lines.length; ++index) {
               drawText(lines[index], -1, 290 - this.introY + index * (fontHeight + 3), 16777215, 0);
            }

            this.introY += this.introSpeed;
            if (this.introY > (lines.length + 1) * fontHeight + 320 - 60) {
               this.introPhase = 1;
            }
         } else {
            ++this.introTimer;
         }
      } else if (this.introTimer > 0) {
         --this.introTimer;
      } else {
         this.introPhase = 0;
         this.introY = 0;
         if (gameState == 13) {
            this.returnToTitle();
         } else {
            gameState = 2;
            splashImages[0] = null;
         }
      }

      if ((pressedKeys & 0x10000) != 0) {
         this.introPhase = 1;
      }

      if ((lastKeyState & 0x900) != 0) {
         this.introSpeed = 8;
      } else {
         this.introSpeed = 6;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, this.introTimer);
      graphics.fillRect(0, 320 - this.introTimer, 240, this.introTimer);
      if (gameState != 13) {
         drawSoftKeys(null, "跳过");
         return;
      }

      drawSoftKeys(null, "结束");
   }

   private void updateMainMenu() {
      fillBackground(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      if (mainMenuMode) {
         for (int index = 0; index < this.mainMenuIdx.length; ++index) {
            if (this.menuSelect == index) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(this.menuLabels[this.mainMenuIdx[index]], 240 - font.charWidth('哈') * this.menuLabels[this.mainMenuIdx[index]].length() >> 1, 160 - fontHeight * 5 / 2 + (fontHeight + 2) * index, 0);
         }
      } else {
         for (int index = 0; index < this.settingsMenuIdx.length; ++index) {
            if (this.menuSelect == index) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(this.menuLabels[this.settingsMenuIdx[index]], 240 - font.charWidth('哈') * this.menuLabels[this.settingsMenuIdx[index]].length() >> 1, 160 - (fontHeight << 2) / 2 + (fontHeight + 2) * index, 0);
         }
      }

      int itemCount = mainMenuMode ? this.mainMenuIdx.length : this.settingsMenuIdx.length;
      if (isKeyDown(2304) && this.menuSelect < itemCount - 1) {
         ++this.menuSelect;
      }

      if (isKeyDown(1028) && this.menuSelect > 0) {
         --this.menuSelect;
      }

      int item = mainMenuMode ? this.mainMenuIdx[this.menuSelect] : this.settingsMenuIdx[this.menuSelect];
      if (isKeyDown(49184)) {
         switch (item) {
         case 0:
            gameState = 7;
            break;
         case 1:
            returnState = gameState;
            gameState = 250;
            break;
         case 2:
            returnState = gameState;
            this.savedState = gameState;
            openOptionScreen(3);
            break;
         case 3:
            returnState = gameState;
            openOptionScreen(4);
            break;
         case 4:
            break;
         default:
            return;
         }

         this.menuSelect = 0;
      }
   }

   public static void doNothing(int value) {
      switch (0) {
      case 0:
         return;
      default:
         return;
      }
   }

   public static void loadHeroImage(int index) {
      try {
         switch (index) {
         case 0:
            if (hero0Image == null) {
               hero0Image = Image.createImage("/hero0.png");
               return;
            }
            break;
         case 1:
            if (ceoImage == null) {
               ceoImage = Image.createImage("/ceo.png");
               return;
            }
            break;
         case 2:
            if (hero1Image == null) {
               hero1Image = Image.createImage("/hero1.png");
               return;
            }
            break;
         case 3:
            if (hero2Image == null) {
               hero2Image = Image.createImage("/hero2.png");
               return;
            }
            break;
         case 4:
            if (hero3Image == null) {
               hero3Image = Image.createImage("/hero3.png");
               return;
            }
            break;
         case 5:
            if (hero4Image == null) {
               hero4Image = Image.createImage("/hero4.png");
               return;
            }
            break;
         default:
            return;
         }
      } catch (Exception e) {
      }
   }

   public static void unloadHeroImage(int index) {
      switch (index) {
      case 0:
         hero0Image = null;
         break;
      case 1:
         ceoImage = null;
         break;
      case 2:
         hero1Image = null;
         break;
      case 3:
         hero2Image = null;
         break;
      case 4:
         hero3Image = null;
         break;
      case 5:
         hero4Image = null;
         break;
      default:
         break;
      }
   }

   public static void drawImageClipped(Image image, int x, int y, int width, int height, int srcX, int srcY) {
      if (width == -1 && height == -1) {
         width = image.getWidth();
         height = image.getHeight();
      }

      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - srcX, y - srcY, 0);
      graphics.setClip(0, 0, 240, 320);
   }

   private static void drawNumber(Image digits, int value, int x, int y, int digitWidth, int digitHeight, int align) {
      if (value > 99999999 || value < 0) {
         value = 0;
      }

      int[] digitValues = new int[8];
      digitValues[7] = value / 10000000 % 10;
      digitValues[6] = value / 1000000 % 10;
      digitValues[5] = value / 100000 % 10;
      digitValues[4] = value / 10000 % 10;
      digitValues[3] = value / 1000 % 10;
      digitValues[2] = value / 100 % 10;
      digitValues[1] = value / 10 % 10;
      digitValues[0] = value % 10;

      int digitCount;
      for (digitCount = 8; digitCount > 1 && digitValues[digitCount - 1] <= 0; --digitCount) {
      }

      if (align == 1) {
         x -= digitCount * digitWidth;
      } else if (align == 2) {
         x -= digitCount * digitWidth / align;
      }

      int baseX = x;

      for (int index = 0; index < digitCount; ++index) {
         graphics.setClip(x + index * digitWidth, y, digitWidth, digitHeight);
         graphics.drawImage(digits, baseX + (index - digitValues[digitCount - 1 - index]) * digitWidth, y, 20);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   private void playSound(String name, boolean loop, int mimeIndex) {
      if (!currentMusic.equals(name)) {
         stopMusic();
         this.loadMidi(name, true, 1);

         try {
            if (player != null) {
               player.realize();
               player.prefetch();
               player.start();
               currentMusic = name;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         resumeMusic();
      }
   }

   private void loadMidi(String name, boolean loop, int mimeIndex) {
      try {
         InputStream stream;
         if ((stream = this.getClass().getResourceAsStream("/" + name + ".mid")) != null) {
            stopMusic();
            player = Manager.createPlayer(stream, mimeTypes[mimeIndex]);
            player.realize();
            if (loop) {
               player.setLoopCount(-1);
            }
         }

         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void stopMusic() {
      try {
         if (player == null) {
            return;
         }

         player.stop();
         player.deallocate();
         player.close();
         player = null;
         currentMusic = "";
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void pauseMusic() {
      try {
         if (player == null) {
            return;
         }

         player.stop();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void resumeMusic() {
      try {
         if (player == null) {
            return;
         }

         player.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void playLoopMusic(String name, int loopCount, int mimeIndex) {
      try {
         InputStream stream;
         if ((stream = this.getClass().getResourceAsStream("/" + name + ".mid")) == null) {
            return;
         }

         player = Manager.createPlayer(stream, mimeTypes[mimeIndex]);
         player.realize();
         player.prefetch();
         player.setLoopCount(loopCount);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void setMapMode(int mode, int base) {
      mapMode = mode;
      switch (mode) {
      case 0:
      case 1:
         SceneManager.sprites[base + 1].setState(1, 1);
         SceneManager.sprites[base + 2].setState(3, 1);
         SceneManager.sprites[base + 3].setState(1, 1);
         SceneManager.sprites[base + 4].setState(3, 1);
         SceneManager.sprites[base + 5].setState(4, 1);
         SceneManager.sprites[base + 6].setState(5, 1);
         return;
      case 2:
         SceneManager.sprites[base + 1].posX = SceneManager.sprites[0].posX - 10240;
         SceneManager.sprites[base + 1].posY = SceneManager.sprites[0].posY;
         cameraTarget = SceneManager.sprites[base + 1].zone;
         break;
      default:
         break;
      }
   }

   private void drawNewGameConfirm() {
      fillBackground(0);
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString("开始新的游戏将会清空", 120, 2, 17);
      graphics.drawString("以前的游戏记录，包括", 120, 22, 17);
      graphics.drawString("关卡和等级。是否开始", 120, 42, 17);
      graphics.drawString("新的游戏？", 120, 62, 17);
      drawSoftKeys("是", "否");
      if (isKeyDown(32768)) {
         try {
            RecordStore.deleteRecordStore("wudangkkkk999");
         } catch (RecordStoreNotFoundException e) {
         } catch (RecordStoreException e) {
         }

         this.resetNewGame();
         gameState = 12;
         DialogBox.reset();
         return;
      }

      if ((pressedKeys & 0x10000) != 0) {
         gameState = 5;
      }
   }

   public static void triggerHit(int value) {
      if (hitCooldown != 0 && hitCount > 0) {
         hitCount = 0;
      }

      hitCooldown = 0;
      hitEffectOn = true;
      hitEffectTick = 0;
      ++hitCount;
   }

   private static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineWidth = 0;
      Vector lines = new Vector();
      String source = text + '\n';

      for (int index = 0; index < source.length(); ++index) {
         if ((lineWidth += Font.getDefaultFont().charWidth(source.charAt(index))) >= maxWidth || source.charAt(index) == '\n') {
            lines.addElement(source.substring(lineStart, index));
            lineStart = index;
            if (source.charAt(index) == '\n') {
               lineStart++;
            }

            lineWidth = 0;
         }
      }

      String[] result = new String[lines.size()];

      for (int index = 0; index < lines.size(); ++index) {
         result[index] = (String) lines.elementAt(index);
      }

      return result;
   }

   private static Image loadImageOrNull(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         System.out.println("CGame createImage---->" + path + "----->Exception");
      }

      return image;
   }

   private void drawLogo(Graphics g) {
      g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
      g.setColor(0);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      g.drawImage(logoBg, 120, 160, 3);

      for (int index = 0; index < 3; ++index) {
         if (this.logoFrames[logoFrame][index << 1] != -1) {
            int x = logoX[index];
            if (this.logoFrames[logoFrame][index << 1] == 3) {
               x = logoX[0];
            } else if (this.logoFrames[logoFrame][index << 1] == 4) {
               x = logoX[2];
            }

            if (this.logoFrames[logoFrame][index << 1] == 5) {
               int[] shiftX = new int[]{0, -1, -1};
               if (this.logoFrames[logoFrame][(index << 1) + 1] == this.bounceOffsets[0]) {
                  g.drawImage(logo51Image, x + shiftX[index], logoY + 55, 17);
               } else if (this.logoFrames[logoFrame][(index << 1) + 1] == this.bounceOffsets[1]) {
                  g.drawImage(logoImages[this.logoFrames[logoFrame][index << 1]], x, logoY + 28 + 55, 3);
               } else if (this.logoFrames[logoFrame][(index << 1) + 1] == this.bounceOffsets[2]) {
                  g.drawImage(logo52Image, x + shiftX[index], logoY + 55, 17);
               }
            } else {
               g.drawImage(logoImages[this.logoFrames[logoFrame][index << 1]], x, this.logoFrames[logoFrame][(index << 1) + 1] + logoY + 28 + 55, 3);
            }
         }
      }
   }

   private void clearLogo() {
      logoBg = null;

      for (int index = 0; index < logoImages.length; ++index) {
         if (logoImages[index] != null) {
            logoImages[index] = null;
         }
      }

      logo51Image = null;
      logo52Image = null;
      this.logoImage = null;
      this.soundAskImage = null;
   }

   public GameCanvas() {
      this.gameThread = null;
      this.dialogLines = new String[]{"\u0001哎呀,怎么一上来就碰到个这么强的对手...可得小心了.", "\u0002哼哼,这地方真是鱼龙混杂,什么人都敢来凑热闹.怕死的话,现在跑还来得及.", "\u0001口气还真大,来吧,我看看你有什么本事. ", "\u0001让你再这么大的口气.", "\u0002可恶,太大意了. ", "\u0001哎.也不让人歇一会,看你就一脸恶人像,我就当替天行道了.", "\u0003我?恶人?看我今天好好收拾收拾你,动手吧! ", "\u0001嘿嘿,看谁收拾谁!", "\u0003哼!我不会善罢甘休的! ", "\u0001可恶,一个比一个棘手,看来会越来越难了.", "\u0004害怕了?连这点勇气都没有,你还是回去吧.", "\u0001不许小看我!来吧! ", "\u0001怎么样,该回去的人应该是你吧!", "\u0004你这家伙,还挺厉害嘛.小心了,比我强的对手多的是呢. ", "\u0001咿?怎么这么奇怪啊,你是来参加比赛的么?", "\u0005废话,小子,你的路,到此为止了.", "\u0001哈哈,我的路,要我自己走才知道,来比比看!出手吧! ", "\u0001承让啦!看来我的路还蛮长的嘛.", "\u0005别高兴的太早了,你是赢不了那个人的.", "\u0001我到想试试看! ", "\u0001你就是那个他们谁见了都怕的人?", "\u0006怎么?不像么?", "\u0001像!不过.我怎么没感觉到害怕呢?", "\u0006哈哈哈哈哈,那今天我就让你知道知道什么叫害怕! ", "\u0001我终于。。。胜利了. "};
      this.stageCleared = new int[70];
      this.pausedByHide = false;
      this.frameDelayMs = 40L;
      this.skillAvailable = new int[][]{{1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0}, {1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0}, {1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0}, new int[15]};
      this.stageNo = 0;
      this.resultTexts = new String[]{"胜利", "失败", "准备"};
      this.menuTick = 0;
      this.mainMenuItems = new String[]{"<\u5267\u60c5\u6a21\u5f0f>", "<\u5feb\u901f\u5bf9\u6218>", "<\u66f4\u591a\u6e38\u620f>", "<\u6e38\u620f\u8bbe\u7f6e>", "<\u6e38\u620f\u5e2e\u52a9>", "<\u6e38\u620f\u5173\u4e8e>", "<\u9000\u51fa\u6e38\u620f>"};
      this.aboutText = "游戏关于^游戏名称：^极限格斗-热血争霸赛^发行商：^示例游戏^发行公司^客服电话：^00000000000^客服信箱：^service^@mail.example";
      this.storyText1 = "\u957f\u4e45\u4ee5\u6765,\u4e16\u754c\u5404\u5730\u7684\u683c\u6597\u5bb6\u90fd\u5728\u4e3a\u4e86'\u683c\u6597\u4e4b\u738b'\u7684\u79f0\u53f7\u800c\u52aa\u529b\u7740,\u6bcf\u5e74\u90fd\u4f1a\u4e3e\u529e\u4e00\u6b21\u683c\u6597\u5927\u8d5b,\u800c\u8fd9\u4e00\u6b21\u7684\u683c\u6597\u5927\u8d5b,\u5374\u8574\u85cf\u7740\u4e0d\u4e3a\u4eba\u77e5\u7684\u79d8\u5bc6.";
      this.storyText2 = "\u4e00\u5e74\u4e00\u5ea6\u7684\u683c\u6597\u5927\u8d5b\u7ed3\u675f\u4e86,\u867d\u7136\u5f97\u5230\u4e86'\u683c\u6597\u4e4b\u738b'\u7684\u79f0\u53f7,\u5185\u5fc3\u5374\u662f\u65e0\u6cd5\u5e73\u9759\u7684,\u5728\u64c2\u53f0\u4e0a\u6240\u9762\u5bf9\u7684\u4e00\u5207,\u6210\u4e3a\u4e86\u6c38\u8fdc\u4e0d\u53ef\u78e8\u706d\u7684\u56de\u5fc6.";
      this.introTimer = 0;
      this.introY = 0;
      this.introPhase = 0;
      this.introSpeed = 1;
      this.menuSelect = 0;
      this.menuLabels = new String[]{"返回游戏", "返回主菜单", "音乐设置", "帮助", "退出游戏"};
      this.mainMenuIdx = new int[]{0, 1, 2, 3};
      this.settingsMenuIdx = new int[]{0, 1, 3};
      this.cutsceneTexts = new String[]{"扑克王国的大魔法师小丑一直对自己地位十分不爽,自己拥有强大的魔法,凭什么不能做国王？难道只配给国王K王后Q表演节目么？", "在这样日渐强大意念下。邪恶的魔法笼罩了扑克王国的天空...王国君主和臣民的安逸生活消失了。扑克臣民被魔法师的黑暗魔法所控制，丧失了意识拥护小丑做了国王.", "而他们曾经善良的国王和王后被大魔法师小丑关到了阴暗的地牢……于是我们的J王子，我们可爱的主人公开始了他拯救父母，恢复地位的荣誉之战。目标：解脱丧失意识的扑克臣民们，打败内心和外表一样丑陋却实力强大的敌人大魔法师！"};
      this.bgWidth = 0;
      this.logoOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
      this.bounceOffsets = new int[]{18, 15, -2, 0};
      // each frame: three (image, offset) pairs followed by the frame delay
      this.logoFrames = new int[][]{{2, this.logoOffsets[6], 0, this.logoOffsets[6], 1, this.logoOffsets[6], 500}, {2, this.logoOffsets[2], 0, this.logoOffsets[2], 1, this.logoOffsets[2], defaultDelay}, {2, this.logoOffsets[1], 0, this.logoOffsets[1], 1, this.logoOffsets[1], defaultDelay}, {2, this.logoOffsets[0], 0, this.logoOffsets[0], 1, this.logoOffsets[0], defaultDelay, 2}, {-1, this.bounceOffsets[0], -1, this.bounceOffsets[0], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[0], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[1], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[2], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[3], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[0], -1, this.bounceOffsets[0], defaultDelay}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[1], 5, this.bounceOffsets[0], defaultDelay, 1}, {-1, this.bounceOffsets[0], 5, this.bounceOffsets[2], 5, this.bounceOffsets[1], defaultDelay}, {5, this.bounceOffsets[0], 5, this.bounceOffsets[3], 5, this.bounceOffsets[2], defaultDelay}, {5, this.bounceOffsets[1], 5, this.bounceOffsets[0], 5, this.bounceOffsets[3], defaultDelay}, {5, this.bounceOffsets[2], 5, this.bounceOffsets[1], 5, this.bounceOffsets[0], defaultDelay}, {5, this.bounceOffsets[3], 5, this.bounceOffsets[2], 5, this.bounceOffsets[1], defaultDelay}, {5, this.bounceOffsets[0], 5, this.bounceOffsets[3], 5, this.bounceOffsets[2], defaultDelay}, {5, this.bounceOffsets[1], 5, this.bounceOffsets[0], 5, this.bounceOffsets[3], defaultDelay}, {5, this.bounceOffsets[2], 2, this.logoOffsets[0], 5, this.bounceOffsets[0], defaultDelay}, {5, this.bounceOffsets[3], 2, this.logoOffsets[1], 5, this.bounceOffsets[1], defaultDelay}, {5, this.bounceOffsets[0], 2, this.logoOffsets[2], 5, this.bounceOffsets[2], defaultDelay}, {5, this.bounceOffsets[1], 2, this.logoOffsets[3], 5, this.bounceOffsets[3], defaultDelay}, {5, this.bounceOffsets[2], 2, this.logoOffsets[4], 5, this.bounceOffsets[0], defaultDelay}, {5, this.bounceOffsets[3], 2, this.logoOffsets[5], 5, this.bounceOffsets[1], defaultDelay}, {3, this.logoOffsets[0], 2, this.logoOffsets[6], 5, this.bounceOffsets[2], defaultDelay}, {3, this.logoOffsets[1], 2, this.logoOffsets[6], 5, this.bounceOffsets[3], defaultDelay}, {3, this.logoOffsets[2], 2, this.logoOffsets[6], 5, this.bounceOffsets[0], defaultDelay}, {3, this.logoOffsets[3], 2, this.logoOffsets[6], 5, this.bounceOffsets[1], defaultDelay}, {3, this.logoOffsets[4], 2, this.logoOffsets[6], 5, this.bounceOffsets[2], defaultDelay}, {3, this.logoOffsets[5], 2, this.logoOffsets[6], 5, this.bounceOffsets[3], defaultDelay}, {4, this.logoOffsets[0], 2, this.logoOffsets[6], 3, this.logoOffsets[6], defaultDelay}, {4, this.logoOffsets[1], 2, this.logoOffsets[6], 3, this.logoOffsets[6], defaultDelay}, {4, this.logoOffsets[2], 2, this.logoOffsets[6], 3, this.logoOffsets[6], defaultDelay}, {4, this.logoOffsets[6], 2, this.logoOffsets[6], 3, this.logoOffsets[6], 1000}};
      this.logoTick = 0;
      this.setFullScreenMode(true);
      instance = this;
      gameState = 220;
      String introMusic = "logo/sound1";
      if (!currentMusic.equals(introMusic)) {
         stopMusic();
         this.playLoopMusic(introMusic, 1, 1);
      }

      this.homeState = gameState;
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
      }

      this.gameThread.start();
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      statValues = new int[]{1, 100, 100, 100, 100, 1, 100, 100, 100, 100};
      statMaxValues = new int[]{1, 150, 150, 100, 100, 1, 150, 150, 100, 100};
      maxLevel = 5;
      cameraPos = new int[3];
      doorTarget = new int[3];
      mainMenuMode = true;
      flagS = false;
      flagAu = false;
      gameState = 3;
      lastSoundName = "";
      levelIndex = 0;
      soundOn = false;
      dialogActive = false;
      showTip = false;
      inCharSelect = false;
      headSprites = new SpriteImage[5];
      headSpritesAlt = new SpriteImage[5];
      openingLines = new int[]{0, 5, 9, 14, 20};
      victoryLines = new int[]{3, 7, 12, 17, 24};
      winCount = 1;
      opponentIds = new int[]{2, 0, 3, 4, 2};
      opponentVariants = new int[]{0, 1, 2, 0, 1};
      chooseIds = new int[]{2, 4};
      stageData = new byte[]{
            1, 0, 12, 0, 0, 0, 0, 0, -106, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 3, 12, 0, 0, 1, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 3, 12, 0, 0, 1, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 3, 12, 0, 0, 1, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 3, 12, 0, 0, 1, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 3, 12, 0, 0, 1, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 13, 0, 0, 99, 0, 0, -20, 1, 127, 0, 0, 0, 0, 0, 0, 0, 99,
            1, 7, 12, 0, 0, 99, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 7, 12, 0, 0, 99, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 7, 12, 0, 0, 99, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 7, 12, 0, 0, 99, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 7, 12, 0, 0, 99, 1, 0, 8, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 12, 0, 0, 99, 1, 0, -56, 1, 127, 0, 0, 0, 0, 0, 0, 0, 0};
      unlockFlags = new int[]{0, 0, 0, 0, 1};
      lifeCount = 3;
      manaCount = 3;
      pageCount = 2;
      screenW = 240;
      screenH = 320;
      skipBackgroundFill = true;
      mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
      currentMusic = "";
      mapMode = 0;
      hero0Image = null;
      hero1Image = null;
      hero2Image = null;
      hero3Image = null;
      hero4Image = null;
      flagN = false;
      levelStats = new int[][]{{100, 100}, {100, 100}, {100, 100}, {100, 100}, {100, 100}};
      flagO = false;
      flagP = false;
      flagCf = false;
      flagCg = false;
      bbackImage = null;
      bblightImage = null;
      charPage = 0;
      particles = new RandomParams[20];
      logoX = new int[]{80, 80, 80};
      logoY = 72;
      defaultDelay = 40;
      logoFrame = 0;
      logo51Image = null;
      logo52Image = null;
      logoRunning = true;
      logoBg = null;
      logoImages = new Image[6];
   }
}
