/*
 * Runs the whole game on one full-screen canvas: logo, scrolling intro, main menu with help and
 * about pages, controls screen, the levels, an upgrade-and-save screen between levels, and a
 * scrolling ending. A thread started by startThread loops in run, where each frame turns raw key
 * bits into newly pressed bits, calls updateState to act on input for the current state, then
 * repaints synchronously. Many draw methods also advance the shared timer and switch state, so the
 * game logic depends on paint running every frame. The numeric state picks the screen; inside
 * state 10, phase picks the level sub-screen and scriptStage drives the level title, reveal, win
 * or lose text and closing wipe. Levels come from map, enemy and terrain resources read into
 * mapTiles, the bombs, enemies and items vectors and terrain, which getTile, probeTile and
 * resolveMove query for movement collisions.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the platform's full-screen canvas so paint, keyPressed and keyReleased are driven by the
 * device, and implements Runnable so run can serve as the frame loop.
 */
public final class GameScreen

extends FullCanvas

implements Runnable
{

 
    /**
     * Read by updateHelpMenu to choose where closing help returns: 10 goes back to the in-level
     * return menu, any other value goes to the main menu. In this class it is assigned only when
     * help opens from the main menu, with 7.
     */
    public short prevState;

    /**
     * Top-level screen read by updateState and paint: 2 logo, 3 to 5 intro, 6 to 8 menu, 10
     * levels, 11 to 13 ending, 16 to 18 controls. In each group the first state loads, the middle
     * one runs and the last one releases and hands on.
     */
    public short state;

    /**
     * Menu page within state 7: 0 main list, 1 help, 2 about.
     */
    public short subState;

    /**
     * Level sub-screen within state 10: 0 load level, 1 play, 2 pause stats, 3 retry menu, 4
     * return menu, 5 upgrade tips, 6 tear down.
     */
    public short phase;

    public Image bombImage;
    public Image dbombImage;
    public Image enemy1Image;
    public Image enemy2Image;
    public Image fireImage;
    public Image mapImage;
    public Image menuImage;
    public Image playerImage;
    public Image toolsImage;
    public Image logoImage;

    /**
     * Index 0 holds the intro card, 1 the long intro scroll and 2 the controls text; each is set
     * just before its screen and set to null when the screen is left.
     */
    public String[] titleTexts; //记录标题 显示文字
    public String[] menuItems;
    public String aboutText;

    public String levelTitle;
    public String pauseText;
    public String winText;
    public String loseText;
    public String[] retryMenu;
    public String[] returnMenu;
    public String[] endingTexts;//记录结局
    public String[] helpTitles;
    public String[][] helpDetails;
    public String[] toolDescs;
    public String[] upgradeTexts;
    /**
     * Top-left of the view in map pixels, compared with the hero's center by isPlayerOffscreen.
     */
    public int cameraX;
    public int cameraY;
    public Player hero;
    /**
     * Every element is cast to Turret by findBombAt, probeTile, drawWorld and updatePlaying.
     */
    public Vector bombs;
    /**
     * Monster objects filled by loadEnemies; together with the hero they must fit the 20 slots of
     * drawables.
     */
    public Vector enemies;
    /**
     * Item objects filled by loadEnemies and drawn under the sprites.
     */
    public Vector items;
    public MapRenderer mapView;
    /**
     * Per-frame depth list rebuilt by drawWorld: drawables[i] is sorted by drawDepths[i], and
     * drawCount says how many of the 20 slots are live.
     */
    public int drawCount;
    public Sprite[] drawables;
    public int[] drawDepths;
    /**
     * Y of each ending text; stage 1 keeps lifting text 0 from the offset stage 0 last wrote here.
     */
    public int[] endingOffsets;
    /**
     * Terrain bits per tile id, indexed by the values in mapTiles; bit 0 marks a blocking tile for
     * probeTile, so every tile id in a map must be below this array's length.
     */
    public byte[] terrain;
    public int mapWidth;
    public int mapHeight;
    /**
     * Tile ids in row order, mapWidth per row.
     */
    public short[] mapTiles;
    public int levelIndex;
    /**
     * Caps in the order bombs, fire length, pierce, speed. endLevel raises them between levels,
     * they are saved in saveBuffer[1..4], and drawStats shows them as the right side of each x / y
     * pair, with speed less 2, so the starting 3 reads as 1.
     */
    public int[] abilities;
    /**
     * Values each new Player starts from, in the same order as abilities.
     */
    public int[] abilityBase;
    /**
     * Bit set handed to each new Player; starts at 17, endLevel ORs in 4 when the third level is
     * reached and 32 when the fourth is, and it is saved in saveBuffer[5].
     */
    public int flags;
    /**
     * Decides what getTile returns for cells outside the map: true gives 0, false gives 1, which
     * has bit 0 set so probeTile treats the map edge as solid. startLevel sets it false.
     */
    public boolean outsideSolid;
    /**
     * Amount drawIntro adds to timer per frame once the intro text scrolls; initIntro and
     * initControls set it to 2.
     */
    private int scrollStep;
    /**
     * Frame counter shared by all screens. Screens reset it on entry and several draw methods use
     * it to time their own state changes, so any new screen must zero it before relying on it.
     */
    private int timer;
    /**
     * Counts frames in which drawText reports 3 during the intro and ending scrolls; each scroll
     * ends at a fixed count.
     */
    private int counter;
    /**
     * Selected main menu row, 0 to 4; up and down wrap around.
     */
    private int menuIndex;
    /**
     * Selected row of the in-level return menu, 0 or 1, clamped without wrap; set to 0 each time
     * that menu opens.
     */
    private int returnIndex;
    /**
     * Selected row of the retry menu, 0 or 1, clamped without wrap.
     */
    private int retryIndex;
    /**
     * Help tab 0 to 3: tab 0 shows toolDescs, tabs 1 to 3 show helpDetails[selectIndex - 1]; left
     * and right wrap around.
     */
    private int selectIndex;
    /**
     * Pages per help tab, filled by initMenuTexts; subIndex is kept below pageCounts[selectIndex].
     */
    private int[] pageCounts;
    /**
     * Page within the current help tab; set back to 0 whenever the tab changes.
     */
    private int subIndex;
    /**
     * 0 and 1 scroll the two ending texts, 2 shows the closing line until the right soft key is
     * pressed.
     */
    private int endingStage;
    /**
     * 0 shows the new ability text, 1 the raised caps, 2 the saving message, and 3 marks the
     * screen done. endLevel sets 0 before phase 5.
     */
    private int upgradeStage;
    /**
     * Frames of real play in the current level; loadMap zeroes it and updatePlaying advances it
     * only at scriptStage 2.
     */
    private int ticks;
    /**
     * In-level overlay step read by drawWorld and updatePlaying: 0 title card, 1 reveal wipe, 2
     * play, 3 win text, 4 lose text, 20 closing wipe, 5 after the wipe. Only 2 lets updatePlaying
     * act.
     */
    public int scriptStage;
    /**
     * What endLevel does in phase 6: 0 replays the level, 1 returns to the main menu, 2 advances
     * to the next level or the ending.
     */
    public int nextAction;
    /**
     * One row per level: spawn x, spawn y in pixels and the facing code.
     */
    private int[][] levelTable;
    /**
     * Save record of six ints: [0] level index to play next, [1..4] abilities, [5] flags; written
     * by updateUpgradeTips and read back by the continue item.
     */
    private int[] saveBuffer;
    public Thread gameThread;
     
    public GameMain game;//游戏类 
    /**
     * The screen is a fixed 128 by 128; viewW and viewH are the playfield size from the
     * constructor, centered on the screen by offsetX and offsetY.
     */
    public final int screenW;
    public final int screenH;
    public final int viewW;
    public final int viewH;
    public final int offsetX;
    public final int offsetY;
    public int frameCount;
    /**
     * Target milliseconds per frame; run waits for whatever is left of it after update and
     * repaint.
     */
    public int frameDelay; //  帧
    /**
     * Bit of the key currently held, using the bit values assigned in keyPressed.
     */
    public int keyState; //键状态
    /**
     * Key bits as of the last updateKeys call; updatePlaying reads it for held movement keys.
     */
    public int prevKeys;
    /**
     * Bits that became set since the previous frame, from updateKeys; menus and one-shot actions
     * test these so a held key acts only once.
     */
    public int pressedKeys;
    /**
     * Loop condition of run; the exit menu item clears it, which ends the loop and calls exitGame.
     */
    public boolean running=false;
    /**
     * Tells run whether to repaint this frame; set true by the constructor and by every key press.
     */
    public boolean needRepaint;
    
  
     /**
      * Allocates fixed-size text and buffer arrays, loads the bomb and logo images and the terrain
      * table, fills the level table and starts on the logo screen.
      */
     public GameScreen(GameMain mainGame, int defaultWidth, int defaultHeight)
    {

        this.frameDelay = 100;
        this.keyState = 0;
        this.prevKeys = 0;
        this.pressedKeys = 0;
        this.titleTexts = new String[3];
        this.menuItems = new String[5]; 
        this.retryMenu = new String[2];
        this.returnMenu = new String[2];
        this.endingTexts = new String[3];
        this.helpTitles = new String[4];
        this.helpDetails = new String[3][3];
        this.toolDescs = new String[6];
        this.upgradeTexts =  new String[2]; 
 
        
        this.endingOffsets = new int[3];

       
        this.pageCounts = new int[4];
   
        this.saveBuffer = new int[6];
 
        this.game = mainGame;
        this.screenW = 128;
        this.screenH = 128;
        this.viewW = defaultWidth;
        this.viewH = defaultHeight;
        // Centers the view in the 128 px screen; a 120 px view gives (128 - 120) / 2 = 4.
        this.offsetX = (screenW - this.viewW) / 2;
        this.offsetY = (screenH - this.viewH) / 2;

        // Starts with room for 5 bombs and grows one slot at a time.
        this.bombs = new Vector(5, 1);
           
        this.enemies = new Vector(20, 1);
        this.items = new Vector(10, 1);
        this.drawCount = 0;
        // Room for the hero plus 19 enemies; drawWorld fills one slot per sprite each frame.
        this.drawables = new Sprite[20];
        this.drawDepths = new int[20];
        this.bombImage=CanvasUtil.loadImage("/res/png/bomb.png");
        this.logoImage=CanvasUtil.loadImage("/res/png/logo_s40.png");
        // Must run before any getTile call, which indexes this table by tile id.
        this.loadTerrain("/res/dat/t1.ter");
        this.mapView = new MapRenderer(this);
        
        this.timer = 0;
        // True here, so before the first level off-map cells read as open; startLevel switches it
        // to false.
        this.outsideSolid =true;
        // Same starting value the start menu item restores.
        this.flags = 17;
       this.abilities = new int[4];
        this.abilityBase =new int[4];
        this.levelIndex = 0;
        this.needRepaint =true;
       
        // Logo first; drawLogo moves to state 3 after 10 frames.
        this.state = 2;
        this.subState = 0;
        // 每关的出生点x、y和初始朝向
        // Facing codes are 0 up, 1 down, 2 left, 3 right. The row count is the number of levels,
        // and endLevel moves to the ending after the last row.
        int[][] entries = new int[10][];
        entries[0] = new int[]
            {
                112, 48, 1
            };
        entries[1] = new int[]
            {
                160, 256, 0
            };
        entries[2] = new int[]
            {
                48, 48, 1
            };
        entries[3] = new int[]
            {
                176, 320, 0
            };
        entries[4] = new int[]
            {
                224, 368, 0
            };
        entries[5] = new int[]
            {
                288, 288, 2
            };
        entries[6] = new int[]
            {
                0, 96, 3
            };
        entries[7] = new int[]
            {
                176, 320, 0
            };
        entries[8] = new int[]
            {
                0, 96, 3
            };
        entries[9] = new int[]
            {
                0, 64, 3
            };
        this.levelTable = entries;
        // Starting caps of 2 bombs, fire length 2, pierce 1 and speed 3 (shown as 1); the start
        // menu item restores the same values.
        this.abilities[0] = 2;
        this.abilities[1] = 2;
        this.abilities[2] = 1;
        this.abilities[3] = 3;
        this.abilityBase[0] = 1;
        this.abilityBase[1] = 1;
        this.abilityBase[2] = 1;
        this.abilityBase[3] = 3;

    }
     
     //状态机
    public final void updateState()
    {
		// Handles input and loading for the current state. States whose work happens while
		// drawing, such as 2, do nothing here, and values not listed are ignored.
		switch (this.state)
        {
		    case 2 :
            {
		        return;
            }
		    // Load and release states each run for a single frame and move on: 3 to 4, 5 to 6, 6
		    // to 7, 8 to 16, 11 to 12, 13 to 6, 16 to 17 and 18 to state 10 with phase 0.
		    case 3 :
		    {

				    this.initIntro();
				    return;
            }
		

		    case 4 :
		    {
				    this.updateIntro();
				    return;
            }

            case 5 :
              
				    this.leaveIntro();
				    return;
              
		    case 6 :
            {
		        this.initMenuTexts();
		        return;
            }	
            case 7:
              this.updateMenu();
                    return;

            case 8: this.unloadMenu(); return;

		    // All in-level work is routed through the phase switch.
		    case 10 :
            {
		        this.updatePhase();
		        return;
            }

            case 11: this.initEnding(); return;

		    case 12 :
            {
		        this.updateEnding();
		        return;
            }

            case 13 :
             this.leaveEnding();  
            return;
           

            case 16: this.initControls(); return;

		    case 17 :
            {
		        this.updateControls();
		        return;
            }

            case 18 :
		    {

		        this.leaveControls();
		        return;
		    }
          
      
        }
    }



     
    /**
     * Reached through repaint and serviceRepaints in run, after updateState. Load and release
     * states draw nothing, while drawLogo, drawIntro, drawControls, drawUpgradeTips and drawWorld
     * also advance timer and change state here, so a skipped paint stalls them.
     */
    public final void paint(Graphics g)
    {
        switch (this.state)
        {
		    case 2 :
            {
				    this.drawLogo(g);
				    return;
            }
		      case 3 :
              
		    case 5 :
            {
		        return;

	         }
		
		    case 4 :
            {
		        this.drawIntro(g);
		        return;
            }
		

		    case 6 :
            {
		        
		        return;
            }
            case 7:
              this.drawMenu(g);
                   return;

            case 8: return;

		   
            case 10: this.drawPhase(g); return;

            case 11:
              
		    case 13 :
            {
		        return;
            }

            case 12 :
            {
		        this.drawEnding(g);
		        return;
            }
            case 16: return;

		    case 17 :
            {
		        this.drawControls(g);
		        return;
            }
		  case 18 :
            {
		        
		        return;
            }
      
        }
    }

     
    /**
     * Reads one byte of width, one byte of height, then width times height bytes of tile ids in
     * row order, so each side is at most 255 cells; a 3 by 2 map is 8 bytes in all. Errors are
     * printed and swallowed, leaving whatever was read so far.
     */
    public final void loadMap(String pathName)
    {
        // Restarts the play-frame counter for the new level.
        this.ticks = 0;

        try
        {
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(pathName));
            this.mapWidth = dis.read();
            this.mapHeight = dis.read();
            int mapSize = this.mapWidth * this.mapHeight;
            this.mapTiles = new short[mapSize];
            for (int i = 0; i < mapSize; i++)
            {
            this.mapTiles[i] = (short)dis.read();
            }
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("==GameCanvas.LoadMap==").append(e).toString());
        }
    }

 
    /**
     * Reads a count byte, then that many 5-byte records in which byte 1 is the kind and bytes 3
     * and 4 are the cell x and y; each record becomes a Monster or an Item. Errors are printed and
     * swallowed.
     */
    public final void loadEnemies(String pathName)
    {
        try
        {
            InputStream din = this.getClass().getResourceAsStream(pathName);
            int enemyCount =din.read();
            for(int i = 0; i < enemyCount; i++)
            {
                int[] data = new int[5];
                for(int j = 0; j < 5; j++)
                {
                    data[j] = din.read();
                    // Kinds are shifted up by one as read, so a stored 0 becomes kind 1.
                    if(j == 1)
                    {
                        data[j]++;
                    }
                }
                
                // Kinds 1 to 5 become a Monster placed one cell below its cell, kinds up to 12
                // become an Item on the cell itself, and larger kinds add nothing. A record with
                // kind byte 2 and cell (5, 7) gives kind 3 and a Monster at (80, 128).
                if(data[1] >= 1 && data[1] <= 5)
                {
                    Monster enemy = new Monster(this, data[3] * 16, data[4] * 16 + 16, 2, data[1]);
                    this.enemies.addElement(enemy);
                }
                else if(data[1] <= 12)
                {
                    Item toolItem = new Item(this, data[3] * 16, data[4] * 16, data[1]);
                    this.items.addElement(toolItem);
                }
            }
            din.close();
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer("==GameCanvas.LoadEnemyScript==").append(e).append(" ").append(pathName).toString());
        }
    }



    // 检查指定方向上相邻格子的阻挡情况
    public  final int resolveMove(Rect collisionBox, int direction, Point centerPoint, int moveDistance, int[] result)
        {
            // direction (0 up, 1 down, 2 left, 3 right) also goes to probeTile for the gap.
            // result[0] gets the probe of the cell straight ahead.
            // A return of 1 means the cell ahead does not overlap the box and no side check fired.
            int[] outgap = new int[1];
            // Cell holding the center point and the offset inside that 16 px cell; a center of
            // (37, 50) gives cell (2, 3) and offsets (5, 2).
            int cellX = centerPoint.x / 16;
            int cellY = centerPoint.y / 16;
            int offsetX = centerPoint.x % 16;
            int offsetY = centerPoint.y % 16;
            switch(direction)
            {
                // When the box already overlaps the cell above, movement is offered only as a
                // slide: a center in the left half (offset 0 to 7) with both the up-left and left
                // cells empty (100) gives 4, the right half (9 to 15) with up-right and right
                // empty gives 5, and an offset of exactly 8 gives 0.
                case 0: // up
                    {
                        result[0] = this.probeTile(cellX, cellY - 1, collisionBox, outgap, direction);
                        if (result[0] < 0)
                        {
                            if(offsetX >= 0 && offsetX < 8 && this.probeTile(cellX - 1, cellY - 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX - 1, cellY, collisionBox, outgap, 0) == 100)
                            {
                                return 4;
                            }
                            else if(offsetX > 8 && offsetX < 16 && this.probeTile(cellX + 1, cellY - 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX + 1, cellY, collisionBox, outgap, 0) == 100)
                            {
                                return 5;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if(offsetX >= 0 && offsetX < 8 && this.probeTile(cellX - 1, cellY - 1, collisionBox, outgap, 0) < 0)
                        {
                            // The cell ahead does not overlap, but the up-left diagonal does and
                            // the center is in the left half; the next branch returns 8 for the
                            // up-right mirror case.
                            return 9;
                        }
                        else if(offsetX > 8 && offsetX < 16 && this.probeTile(cellX + 1, cellY - 1, collisionBox, outgap, 0) < 0)
                        {
                            return 8;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                // Same tests as moving up, applied to the row below; the return codes mean the
                // same.
                case 1: // down
                    {
                        result[0] = this.probeTile(cellX, cellY + 1, collisionBox, outgap, direction);
                        if(result[0] < 0)
                        {
                            if(offsetX >= 0 && offsetX < 8 && this.probeTile(cellX - 1, cellY + 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX - 1, cellY, collisionBox, outgap, 0) == 100)
                            {
                                return 4;
                            }
                            else if(offsetX > 8 && offsetX < 16 && this.probeTile(cellX + 1, cellY + 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX + 1, cellY, collisionBox, outgap, 0) == 100)
                            {
                                return 5;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if(offsetX >= 0 && offsetX < 8 && this.probeTile(cellX - 1, cellY + 1, collisionBox, outgap, 0) < 0)
                        {
                            return 9;
                        }
                        else if(offsetX > 8 && offsetX < 16 && this.probeTile(cellX + 1, cellY + 1, collisionBox, outgap, 0) < 0)
                        {
                            return 8;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                // Horizontal moves slide on the vertical offset: the top half with up-left and up
                // empty gives 2, the bottom half with down-left and down empty gives 3. When the
                // way ahead is open, the diagonal checks use the narrower bands 0 to 3 and 13 to
                // 15 and give 7 and 6.
                case 2: // left
                    {
                        result[0] = this.probeTile(cellX - 1, cellY, collisionBox, outgap, direction);
                        if(result[0] < 0)
                        {
                            if(offsetY >= 0 && offsetY < 8 && this.probeTile(cellX - 1, cellY - 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX, cellY - 1, collisionBox, outgap, 0) == 100)
                            {
                                return 2;
                            }
                            else if(offsetY > 8 && offsetY < 16 && this.probeTile(cellX - 1, cellY + 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX, cellY + 1, collisionBox, outgap, 0) == 100)
                            {
                                return 3;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if(offsetY >= 0 && offsetY < 4 && this.probeTile(cellX - 1, cellY - 1, collisionBox, outgap, 0) < 0)
                        {
                            return 7;
                        }
                        else if(offsetY > 12 && offsetY < 16 && this.probeTile(cellX - 1, cellY + 1, collisionBox, outgap, 0) < 0)
                        {
                            return 6;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                // Mirror of the left case, probing the column to the right.
                case 3: // right
                    {
                        result[0] = this.probeTile(cellX + 1, cellY, collisionBox, outgap, direction);
                        if(result[0] < 0)
                        {
                            if(offsetY >= 0 && offsetY < 8 && this.probeTile(cellX + 1, cellY - 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX, cellY - 1, collisionBox, outgap, 0) == 100)
                            {
                                return 2;
                            }
                            else if(offsetY > 8 && offsetY < 16 && this.probeTile(cellX + 1, cellY + 1, collisionBox, outgap, 0) == 100 && this.probeTile(cellX, cellY + 1, collisionBox, outgap, 0) == 100)
                            {
                                return 3;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if(offsetY >= 0 && offsetY < 4 && this.probeTile(cellX + 1, cellY - 1, collisionBox, outgap, 0) < 0)
                        {
                            return 7;
                        }
                        else if(offsetY > 12 && offsetY < 16 && this.probeTile(cellX + 1, cellY + 1, collisionBox, outgap, 0) < 0)
                        {
                            return 6;
                        }
                        else
                        {
                            return 1;
                        }
                    }
            }
            // Reached only for a direction outside 0 to 3.
            return 1;
        }

 
    /**
     * True when the hero's center has passed the middle of the view in the direction it faces;
     * with a 128 px view, cameraX 0 and the hero facing right at center x 70, 70 > 64 gives true.
     * It tests the midline, not the view edges.
     */
    public final boolean isPlayerOffscreen()
    {
        Point center = this.hero.getCenter();
        if((center.x - this.cameraX > this.viewW >> 1 && this.hero.direction == 3) || (center.x - this.cameraX < this.viewW >> 1 && this.hero.direction == 2) || (center.y - this.cameraY > this.viewH >> 1 && this.hero.direction == 1) || (center.y - this.cameraY < this.viewH >> 1 && this.hero.direction == 0))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

  /**
   * Terrain bits for cell (x, y): cells inside the map look up terrain by their tile id, cells
   * outside give 1 when outsideSolid is false and 0 otherwise. On a 20-wide map, cell (3, 2) reads
   * mapTiles[43].
   */
  public final int getTile(int x, int y)
   {
       byte terrainBits=0; 
       // Computed before the bounds test but used only inside it.
       int mapIndex = y * this.mapWidth + x;
       
       if( x >= 0 && y >= 0 && x <= this.mapWidth - 1 && y <= this.mapHeight - 1)
       {
         terrainBits = this.terrain[this.mapTiles[mapIndex]]; 
       }
       else if(!this.outsideSolid)
       {
           terrainBits =1;
       }

       return terrainBits;
   }
    /**
     * Pixel bounds of a cell; cell (2, 3) covers x 32 to 47 and y 48 to 63.
     */
    public final Rect getTileRect(int x, int y)
    {
      return new Rect(x * 16, y * 16, 16, 16);
    }

    
    /**
     * Returns bombType (1-3) of the first bomb whose attack point lies in cell (x, y) and stores its
     * index in result[0]. If no bomb matches, it returns 0 and leaves result untouched. Bombs of
     * other kinds are ignored.
     */
    public final int findBombAt(int x, int y, int[] result)
   {
      
        for(int i = 0; i < this.bombs.size(); i++)
        {
            // A bomb's cell comes from its attack point divided by 16, so only the cell holding
            // that point matches, not every cell its bounds touch.
            Turret bomb = (Turret)this.bombs.elementAt(i);
            Point pos = bomb.getAttackPoint();
            int bombX = pos.x / 16;
            int bombY = pos.y / 16;
            int bombType = bomb.bombType;
            if(bombX == x && bombY == y && (bombType == 1 || bombType == 2 || bombType == 3))
            {
                result[0] = i;
                return bombType;
            }
        }
        return 0;
    }

 
    /**
     * Classifies cell (x, y) for the moving box: -1 if a blocking tile (terrain bit 0) already
     * overlaps it, -2 for an overlapping bomb of type 1 or 2, 200 for an overlapping type 3 bomb,
     * 100 for an empty cell, and otherwise the gap from gapInDirection toward the tile or bomb.
     * result receives the matched bomb index.
     */
    public final int probeTile(int x, int y, Rect box, int[] result, int direction)
    {
        if((this.getTile(x, y) &1) != 0)
        {
            if(box.intersects(this.getTileRect(x, y)))
            {
                return -1;
            }
            int gap = box.gapInDirection(this.getTileRect(x, y), direction);
            return gap;
        }
        else
        {
            // Bombs are looked for only in non-blocking cells, so a bomb on a blocking tile is
            // reported as the tile.
            int bombType = this.findBombAt(x, y, result);
            
            if(bombType == 1 || bombType == 2)
            {
                Turret bomb = (Turret)this.bombs.elementAt(result[0]);
                Rect bombArea = bomb.getBounds();
                if(box.intersects(bombArea))
                {
                    return -2;

                                    }
                int gap = box.gapInDirection(bombArea, direction);
                return gap;
            }
            else if(bombType == 3)
            {
                Turret bomb = (Turret)this.bombs.elementAt(result[0]);
                Rect bombArea = bomb.getBounds();
                if(box.intersects(bombArea))
                {
                    // An overlapping type 3 bomb returns a positive value, so resolveMove's
                    // negative tests treat it as passable.
                    return 200;
                }
                else
                {
                    int gap = box.gapInDirection(bombArea, direction);
                    return gap;
                }
            }
            else
            {
                return 100;
            }
        }
    }

    /**
     * Reads a length byte and then that many bytes of terrain bits; a length of 0 leaves terrain
     * unchanged. Errors are printed and swallowed.
     */
    public final void loadTerrain(String pathName)
    {
        try
        {
           int filelength;
            InputStream dis = this.getClass().getResourceAsStream(pathName);
            if(( filelength= dis.read()) != 0)
            {
                this.terrain = new byte[filelength];
                dis.read(this.terrain);
            }
            dis.close();
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer("==GameCanvas.LoadTerrain==").append(e).toString());
        }
    }



 
    /**
     * Shows the logo while timer is 1 to 9; on the paint where timer reaches 10 nothing is drawn
     * and state moves to 3.
     */
    public final void drawLogo(Graphics g)
    {
        this.timer++;

        if (this.timer < 10)
        {
           CanvasUtil.drawImageTransformed(g, 0, 0, this.viewW, this.viewH, this.logoImage, 0, 0, 0);
            return;
        }
        

        this.state = 3;
        this.timer = 0;
    }

   //绘制标题
    public final void drawIntro(Graphics g)
    {
        CanvasUtil.fillRect(g, 0, 0, this.viewW, this.viewH, 0, 0, 0);

        // Height of a three-line block plus 6 px, used to center the opening card vertically.
        int totalHeight = (CanvasUtil.defaultFont.getHeight() * 3) + 6;
        Rect textRect = new Rect(0, (this.viewH - totalHeight) / 2, this.viewW, totalHeight);
        // timer is 0 only on entry, so counter starts fresh with each intro.
        if (this.timer == 0)
        {
            this.counter = 0;
        }

        // Frames with timer 0 to 29 show the opening card; the left soft key in updateIntro jumps
        // timer straight to 30.
        if (this.timer < 30)
        {
            CanvasUtil.drawText(g, this.titleTexts[0], -1, 0, 0, textRect, 2, 255, 255, 255);
        }
        else
        {
            Rect scrollRect = new Rect(0, 0, this.viewW, this.viewH);
            // The long text starts at the bottom of the view and rises one pixel per unit of timer
            // past 30; with scrollStep 2 that is 2 px a frame, so at timer 40 it is drawn 10 px
            // above the bottom.
            int result = CanvasUtil.drawText(g, this.titleTexts[1], 
                    -1, 0, (scrollRect.height - (this.timer - 30)), 
                    scrollRect, 1, 255, 255, 255);
            // Once drawText reports 3, twenty such frames end the intro with state 5 and timer 0.
            if (result == 3)
            {
                this.counter++;
                if (this.counter == 20)
                {
                    this.timer = 0;
                    this.counter = 0;

                    this.state = 5;
                   return;
                }
            }
        }

        // Before 30 the timer steps by 1, afterwards by scrollStep.
        if (this.timer < 30)
        {
            this.timer++;
            return;
        }
        this.timer += this.scrollStep;
    }
     
     //绘制跳过
    public final void drawControls(Graphics g)
    {
        // Shows the controls text for 20 frames, then moves to state 18 by itself; the right soft
        // key in updateControls leaves earlier. The skip label sits 5 px from the right and 3 px from
        // the bottom of the 128 px screen.
        CanvasUtil.fillScreen(g, 0, 0, 0);
        String skipText = "跳过";
        CanvasUtil.drawText(g, skipText, -1, 
                this.screenW - CanvasUtil.defaultFont.stringWidth(skipText) - 5, 
                this.screenH - CanvasUtil.defaultFont.getHeight() - 3, 
                null, 0, 255, 255, 255);
        Rect scrollRect = new Rect(5, 5, this.viewW - 10, this.viewH - 10);

        this.timer++;
        if (this.timer <= 20)
        {
            CanvasUtil.drawText(g, this.titleTexts[2], -1, 0, 0, 
                    scrollRect, 1, 255, 255, 255);
            if (this.timer == 20)
            {
                this.state = 18;
                this.timer = 0;
            }
        }
    }

    public final void drawMenu(Graphics g)
    {
        switch (this.subState)
        {
        case 0: 
        	this.drawMainMenu(g); 
        	return;
        case 1:
            this.drawHelpMenu(g); 
            return;
        case 2: 
            this.drawAbout(g); 
            return;
        }
    }

 
    public final void drawMainMenu(Graphics g)
    {
       CanvasUtil.drawImageTransformed(g, 0, 0, -1, -1, this.menuImage, 0, 0, 0);


        // The color is saved and restored so the black used for the item labels does not carry
        // over into later drawing.
        int originalColor = g.getColor();
        g.setColor(0, 0, 0);

        // Every row starts at the x that centers the selected label, so the whole list shifts when
        // the selection moves to a label of another width.
        int textWidth = CanvasUtil.defaultFont.stringWidth(this.menuItems[this.menuIndex]);
        int centerX = (this.screenW - textWidth) >> 1;
        int startY = 55;

        int spacing = CanvasUtil.defaultFont.getHeight() + 2;
        for(int i = 0; i < this.menuItems.length; i++)
        {
            g.drawString(this.menuItems[i], centerX, startY + i * spacing, 0);
        }

        g.setColor(originalColor);

        // Shifts the 12 px marker so it sits centered on the text line; with a 12 px font it lands
        // exactly at startY.
        int iconBaseY = startY - (12 - CanvasUtil.defaultFont.getHeight()) / 2;
        // Markers use the frame at x 12 of bombImage, placed 8 px outside the selected label on
        // each side.
        CanvasUtil.drawImageTransformed(g, centerX - 12 - 8, iconBaseY + this.menuIndex * spacing, 12, 12, bombImage, 12, 0, 0);
        CanvasUtil.drawImageTransformed(g, centerX + textWidth + 8, iconBaseY + this.menuIndex * spacing, 12, 12, bombImage, 12, 0, 0);
    }

    
     public final void drawAbout(Graphics g)
    {
        CanvasUtil.fillScreen(g, 0, 0, 0);
        CanvasUtil.drawText(g, this.aboutText, -1, 0, 20, null, 2, 255, 255, 255);
    }

     public final void drawHelpMenu(Graphics g)
    {
        CanvasUtil.fillScreen(g, 46, 48, 146);
        // Layout is scaled from a 176 by 203 design to the view; a 128 by 128 view puts the title
        // box at (6, 1), 117 wide and 16 high.
        int rectX = 9 * this.viewW / 176;
        int rectY = 2 * this.viewH / 203;
        int rectWidth = 161 * this.viewW / 176;
        int rectHeight = 26 * this.viewH / 203;
        CanvasUtil.drawRect(g, rectX, rectY, rectWidth, rectHeight, 49, 176, 56);
        CanvasUtil.fillRect(g, rectX + 1, rectY + 1, rectWidth - 2, rectHeight - 2, 122, 80, 160);


        CanvasUtil.drawText(g, this.helpTitles[this.selectIndex], -1, 0, rectY + 1, null, 2, 255, 255, 255);


        int arrowY = rectY + 2;

        //绘制左右图标
        CanvasUtil.drawImageTransformed(g, rectX - 1, arrowY, 4, 9, this.toolsImage, 56, 5, 0);
        CanvasUtil.drawImageTransformed(g, rectX + rectWidth - 4 + 2, arrowY, 4, 9, this.toolsImage, 66, 0, 0);

        // The detail box starts at 33/203 of the view height, y 20 with height 103 for a 128 px
        // view, and the up and down arrows sit on its top and bottom edges at x 60.
        int detailStartY = 33 * this.viewH / 203;
        rectHeight = 164 * this.viewH / 203;
        CanvasUtil.drawRect(g, rectX, detailStartY, rectWidth, rectHeight, 51, 255, 51);
        CanvasUtil.fillRect(g, rectX + 1, detailStartY + 1, rectWidth - 2, rectHeight - 2, 122, 80, 160);


        CanvasUtil.drawImageTransformed(g, 60, detailStartY - 1, 9, 4, this.toolsImage, 56, 0, 0);
        CanvasUtil.drawImageTransformed(g, 60, detailStartY + rectHeight - 4 + 2, 9, 4, this.toolsImage, 61, 10, 0);

        
        // Tabs 1 to 3 show a text page; tab 0 shows a tool icon with its description 15 px below.
        if (this.selectIndex > 0)
        {
            rectY = detailStartY + 5;
            Rect textRect = new Rect(rectX + 1, detailStartY + 1, rectWidth - 2, rectHeight - 2);
            CanvasUtil.drawText(g, this.helpDetails[this.selectIndex - 1][this.subIndex], -1, 0, rectY - detailStartY - 2, textRect, 1, 255, 255, 255);
        }
        else if (this.selectIndex == 0)
        {
            int iconX = rectX + 5;
            rectY = detailStartY + 5;

           
            // Tool icons are 14 px wide in toolsImage, and pages 4 and 5 skip one slot, so page 4
            // takes x 70 and page 5 x 84, the same frames drawStats uses for the two special
            // abilities.
            int toolIndex = 14 * this.subIndex;
            if (this.subIndex > 3)
            {
                toolIndex += 14;
            }
            CanvasUtil.drawImageTransformed(g, iconX, rectY, 14, 14, this.toolsImage, toolIndex, 0, 0);

            Rect textRect = new Rect(rectX + 1, detailStartY + 1, rectWidth - 2, rectHeight - 2);
            CanvasUtil.drawText(g, this.toolDescs[this.subIndex], -1, 0, rectY - detailStartY - 2 + 15, textRect, 1, 255, 255, 255);
        }
    }


    public final void drawPhase(Graphics g)
    {
        // Phases 0 and 6 just clear to black, since their update step loads or tears down the
        // level in the same frame.
        switch (this.phase)
        {
            case 0: 
            case 6: //end
                CanvasUtil.fillScreen(g, 0, 0, 0);
                return;
            case 1: 
                this.drawWorld(g); 
                return;
            case 2:
                this.drawStats(g); //暂停
                return;
            case 3:
                this.drawRetryMenu(g); //失败菜单
                return;
            case 4: 
                this.drawReturnMenu(g); //返回菜单
                return;
            case 5: 
                this.drawUpgradeTips(g); //升级
                return;
        }
    }


    public final void drawUpgradeTips(Graphics g)
    {


        CanvasUtil.fillScreen(g, 0, 0, 0);


        // A null text skips its stage at once and returns, so that frame shows only black.
        if (this.upgradeStage == 0)
        {
            if (this.upgradeTexts[0] == null)
            {
                this.upgradeStage = 1;
                this.timer = 0;
                return;
            }

            String skipText = "跳过";
            CanvasUtil.drawText(g, skipText, -1, 
                    this.screenW - CanvasUtil.defaultFont.stringWidth(skipText) - 5, 
                    this.screenH - CanvasUtil.defaultFont.getHeight() - 3, 
                    null, 0, 255, 255, 255);

            // Text shows while timer is 1 to 20, frame 21 shows only the skip label, and frame 22
            // moves on; the stage tests below are not chained with else, so the next stage starts
            // in this same paint.
            this.timer++;
            if (this.timer <= 20)
            {
                CanvasUtil.drawText(g, "新能力", -1, 0, 5, null, 2, 255, 255, 255);
                Rect scrollRect = new Rect(5, 30, this.viewW - 10, this.viewH - 40);
                CanvasUtil.drawText(g, this.upgradeTexts[0], -1, 0, 0, scrollRect, 1, 255, 255, 255);
            }
            if (this.timer == 22)
            {
                this.timer = 0;
                this.upgradeStage = 1;
            }
        }

        // Same timing as stage 0, for the raised caps text.
        if (this.upgradeStage == 1)
        {
            if (this.upgradeTexts[1] == null)
            {
                this.upgradeStage = 2;
                this.timer = 0;
                return;
            }

            String skipText = "跳过";
            CanvasUtil.drawText(g, skipText, -1, 
                    this.screenW - CanvasUtil.defaultFont.stringWidth(skipText) - 5, 
                    this.screenH - CanvasUtil.defaultFont.getHeight() - 3, 
                    null, 0, 255, 255, 255);

            this.timer++;
            if (this.timer <= 20)
            {
                CanvasUtil.drawText(g, "能力上限提升", -1, 0, 5, null, 2, 255, 255, 255);
                CanvasUtil.drawText(g, this.upgradeTexts[1], -1, 0, 30, null, 2, 255, 255, 255);
            }
            if (this.timer == 22)
            {
                this.timer = 0;
               this.upgradeStage = 2;
            }
        }

        // Saving message while timer is 1 to 9, success message for 10 to 15; at 15 upgradeStage
        // becomes 3 and phase 0 loads the next level. updateUpgradeTips writes the save when it
        // sees timer 5, one frame after this paint set it.
        if (this.upgradeStage == 2)
        {
            this.timer++;

            if (this.timer < 10)
            {
                CanvasUtil.drawText(g, "游戏保存中...", -1, 0, 40, null, 2, 255, 255, 255);
                return;
            }

            if (this.timer <= 15)
            {
                CanvasUtil.drawText(g, "保存成功", -1, 0, 40, null, 2, 255, 255, 255);

                if (this.timer == 15)
                {
                    this.timer = 0;

                    this.upgradeStage = 3;
                    this.state = 10;
                    this.phase = 0;
                }
            }
        }
    }

    /**
     * The phase 4 menu, using returnMenu and returnIndex. The markers are placed from the width of
     * the fixed label 重新开始, not of the selected item. drawRetryMenu does the same for phase 3 with
     * retryMenu and retryIndex.
     */
    public final void drawReturnMenu(Graphics g)
    {
              int textWidth = CanvasUtil.defaultFont.stringWidth("重新开始");
        int startX = (this.screenW - textWidth) >> 1;

        // The world is drawn under the menu and then hatched over; drawWorld's overlay timing
        // keeps running here too.
        this.drawWorld(g);

        CanvasUtil.drawHatch(g, 0, 0, 0);

        int startY = 40;

        int spacing = CanvasUtil.defaultFont.getHeight() + 3;
        // Each label is centered on its own width.
        for (int i = 0; i < 2; i++)
        {
            int x = (this.screenW - CanvasUtil.defaultFont.stringWidth(this.returnMenu[i])) >> 1;
            CanvasUtil.drawText(g, this.returnMenu[i], -1, x, startY + i * spacing, null, 0, 255, 255, 255);
        }

        // Centers the 12 px markers on the text row, moved down returnIndex rows.
        int iconY = startY + (CanvasUtil.defaultFont.getHeight() - 12) / 2;
        CanvasUtil.drawImageTransformed(g, startX - 12 - 4, iconY + this.returnIndex * spacing, 12, 12, this.bombImage, 0, 0, 0);
        CanvasUtil.drawImageTransformed(g, startX + textWidth + 4, iconY + this.returnIndex * spacing, 12, 12, this.bombImage, 0, 0, 0);
    }

    public final void drawWorld(Graphics g)
    {

        // Rebuilds the sprite list every frame: the hero first if present, then each enemy, keyed
        // by posY.
        this.drawCount = 0;

        if (this.hero != null)
        {
            this.drawables[this.drawCount] = this.hero;
            this.drawDepths[this.drawCount] = this.hero.posY;
            this.drawCount++;
        }

        for (int i = 0; i < this.enemies.size(); i++)
        {
            Monster enemy = (Monster)this.enemies.elementAt(i);
            this.drawables[this.drawCount] = enemy;
            this.drawDepths[this.drawCount] = enemy.posY;
            this.drawCount++;
        }

        // The posY order decides which sprite covers which; the map, bombs and items are drawn
        // before any sprite.
        CanvasUtil.sortByKeys(this.drawDepths, this.drawables, 0, this.drawCount - 1);

        this.mapView.paint(g);

        for (int i = 0; i < this.bombs.size(); i++)
        {
            Turret bomb = (Turret)this.bombs.elementAt(i);
            bomb.draw(g);
        }

        for (int i = 0; i < this.items.size(); i++)
        {
            Item toolItem = (Item)this.items.elementAt(i);
            toolItem.draw(g);
        }

        for (int i = 0; i < this.drawCount; i++)
        {
            this.drawables[i].draw(g);
        }

        // Overlays come after the world so they cover it; each step advances timer by one per
        // paint.
        if(this.scriptStage == 0)
        {
            this.timer++;
            // Title card on black until timer reaches 10, then the reveal wipe starts.
            if(this.timer <= 10)
            {
                CanvasUtil.fillScreen(g, 0, 0, 0);
                CanvasUtil.drawText(g, this.levelTitle, -1, 0, 40, null, 2, 255, 255, 255);

                if(this.timer == 10)
                {
                    this.scriptStage = 1;
                    this.timer = 0;
                }

            }

        }
        else if(this.scriptStage == 1)
        {
            this.timer++;
            if(this.timer <= 4)
            {
                // 黑色竖条逐渐变窄，露出场景
                for (int i = 0; i < 32; i++)
                {
                    // 32 columns 4 px apart span the 128 px screen; their width shrinks 3, 2, 1, 0
                    // over four frames, after which scriptStage 2 lets play begin.
                    CanvasUtil.fillRect(g, 4 * i, 0, 4 - this.timer, this.screenH, 0, 0, 0);
                }

                if (this.timer == 4)
                {
                    this.scriptStage = 2;
                    this.timer = 0;
                }
                return;
            }
        }
        else if(this.scriptStage == 3)
        {
            this.timer++;
            if(this.timer <= 8)
            {
                // Win text in black for 8 frames, then the closing wipe at scriptStage 20; the
                // lose text below follows the same timing.
                CanvasUtil.drawText(g, this.winText, -1, 0, 40, null, 2, 0, 0, 0);

                if(this.timer == 8)
                {
                    this.scriptStage = 20;
                    this.timer = 0;
                }

            }

        }
        else if(this.scriptStage == 4)
        {
            this.timer++;
            if(this.timer <= 8)
            {
                CanvasUtil.drawText(g, this.loseText, -1, 0, 40, null, 2, 0, 0, 0);

                if(this.timer == 8)
                {
                    this.scriptStage = 20;
                    this.timer = 0;
                }

            }

        }
        else if(this.scriptStage == 20)
        {
            this.timer++;
            if(this.timer <= 4)
            {
                // 黑色竖条逐渐变宽，遮住场景
                for (int i = 0; i < 32; i++)
                {
                    // Columns grow from 1 to 4 px, so at frame 4 the screen is fully black;
                    // scriptStage 5 and phase 6 then hand over to endLevel with whatever
                    // nextAction holds.
                    CanvasUtil.fillRect(g, 4 * i, 0, this.timer, this.screenH, 0, 0, 0);
                }

                if (this.timer == 4)
                {
                    this.scriptStage = 5;
                    this.timer = 0;

                    this.state = 10;
                    this.phase = 6; //end
                }
                return;
            }
        }
    }

    public final void drawStats(Graphics g)
    {
        this.drawWorld(g);


        CanvasUtil.drawHatch(g, 0, 0, 0);

        int startY = 10;

 
        CanvasUtil.drawText(g, this.pauseText, -1, 0, 10, null, 2, 255, 255, 255);

        int spacing = CanvasUtil.defaultFont.getHeight() + 2;
        startY += spacing;

        startY += 10;

  
         CanvasUtil.drawText(g, "基本能力", -1, 0, startY, null, 2, 255, 255, 255);
         startY += spacing;

          // Current values from the hero in the same order as abilities; speed is shown less 2,
          // matching the caps.
          int[] stats = new int[4];
        stats[0] = this.hero.maxBombs;
        stats[1] = this.hero.bombPower;
        stats[2] = this.hero.pierce; 
        stats[3] = this.hero.speed - 2;
     

        String statText = new StringBuffer().append(stats[0]).append(" / ").append(this.abilities[0]).toString();
        int statWidth = CanvasUtil.defaultFont.stringWidth(statText);
        // Centers the first pair's text in a 64 px half; all four cells reuse that x, the right
        // column 64 px further.
        int leftX = (64 - statWidth) >> 1;
         
        int[] positionsX = new int[4];
        positionsX[0] = leftX;
        positionsX[1] = leftX; 
        positionsX[2] = leftX + 64;
        positionsX[3] = leftX + 64; 
        int[] positionsY = new int[4];
        positionsY[0] = startY;
        // 2 by 2 grid with bombs and fire on the left, pierce and speed on the right, rows 15 px
        // apart; each icon sits 8 px left of its column and its text 13 px right of it.
        positionsY[1] = startY + 15;
        positionsY[2] = startY; 
        positionsY[3] = startY + 15;

        for (int i = 0; i < 4; i++)
        {
            int iconX = positionsX[i] - 8;
            int iconY = positionsY[i];
            CanvasUtil.drawImageTransformed(g, iconX, iconY, 14, 14, this.toolsImage, i * 14, 0, 0);

            int totalSkills = this.abilities[i];
            if (i == 3)
            {
                totalSkills -= 2;
            }
            CanvasUtil.drawText(g, 
                    new StringBuffer().append(stats[i]).append(" / ").append(totalSkills).toString(), 
                    -1, positionsX[i] + 8 + 5, iconY + 2, null, 0, 255, 255, 255);
        }

        startY += 35;

 
        CanvasUtil.drawText(g, "特殊能力", -1, 0, startY, null, 2, 255, 255, 255);
        startY += spacing;

        // Only one special ability is shown; the bag takes priority over flag bit 2.
        if (this.hero.hasBag)
        {
            int iconX = 48;
            int iconY = startY;
            CanvasUtil.drawImageTransformed(g, iconX, iconY, 14, 14, this.toolsImage, 70, 0, 0);
        }
        else if ((this.hero.abilityFlags & 2) != 0)
        {
            int iconX = 66;
            int iconY = startY;
            CanvasUtil.drawImageTransformed(g, iconX, iconY, 14, 14, this.toolsImage, 84, 0, 0);
        }
    }

    public final void drawRetryMenu(Graphics g)
    {

        // startX - 16 leaves the 12 px marker 4 px clear of the label.
        int textWidth = CanvasUtil.defaultFont.stringWidth("重新开始");
        int startX = (this.screenW - textWidth) / 2;
 

        this.drawWorld(g); 

        CanvasUtil.drawHatch(g, 0, 0, 0);

        int startY = 40;

        int spacing = CanvasUtil.defaultFont.getHeight() + 3;


        for (int i = 0; i < 2; i++)
        {
            int x = (this.screenW - CanvasUtil.defaultFont.stringWidth(this.retryMenu[i])) >> 1;
            CanvasUtil.drawText(g, this.retryMenu[i], -1, x, startY + i * spacing, null, 0, 255, 255, 255);
        }

        int iconY = startY + (CanvasUtil.defaultFont.getHeight() - 12) / 2;
        CanvasUtil.drawImageTransformed(g, startX - 16, iconY + this.retryIndex * spacing, 12, 12, this.bombImage, 0, 0, 0);
        CanvasUtil.drawImageTransformed(g, startX + textWidth + 4, iconY + this.retryIndex * spacing, 12, 12, this.bombImage, 0, 0, 0);
    }

    public final void drawEnding(Graphics g)
    {
        CanvasUtil.fillScreen(g, 0, 0, 0);

        g.setColor(255, 255, 255);

        if (this.endingStage == 0)
        {
            // Stage 0: the first text enters from the bottom and rises 2 px per frame; thirty
            // frames in which drawText reports 3 start stage 1.
            this.endingOffsets[0] = this.viewH - this.timer * 2;
            int result = CanvasUtil.drawText(g, this.endingTexts[0], -1, 0, this.endingOffsets[0], null, 1, 255, 255, 255);
            if (result == 3)
            {
                this.counter++;
            }
            this.timer++;

            if (this.counter == 30)
            {
                this.endingStage++;
                this.timer = 0;
                this.counter = 0;
                return;
            }
        }
        else if (this.endingStage == 1)
        {

            // Stage 1 keeps lifting the first text from its last stage 0 position while the second
            // text enters from the bottom; sixty frames reporting 3 end it.
            this.endingOffsets[1] = this.viewH - this.timer * 2;
            CanvasUtil.drawText(g, this.endingTexts[0], -1, 0, this.endingOffsets[0] - this.timer * 2, 
                    null, 1,255,255,255);

            int result = CanvasUtil.drawText(g, this.endingTexts[1], -1, 0, this.endingOffsets[1], 
                    null, 1,255,255,255);
            if (result == 3)
            {
                this.counter++;
            }
            this.timer++;
            if (this.counter == 60)
            {
                this.endingStage++;
                this.timer = 0;
                this.counter = 0;
                return;
            }
        }
        else if (this.endingStage == 2)
        {
            // The closing line rises until its top reaches 2/5 of the view; with viewH 128 that is
            // (128 / 5) * 2 = 50, reached at timer 39, where timer stops advancing.
            int topPosition = this.viewH - this.timer * 2;
            CanvasUtil.drawText(g, this.endingTexts[2], -1, 0, topPosition, 
                    null, 2,255,255,255);
            if (topPosition > (this.viewH / 5) * 2)
            {
                this.timer++;
            }
        }
    }
   
    public final void initIntro()
    {
        // The logo is not drawn again once the intro starts.
        this.logoImage = null;


        this.titleTexts[0] = "谨以此作献给|反法西斯战争|胜利60周年|";

        this.titleTexts[1] = "根据地军民发挥无比智慧，在广袤大地上，充分利用丰富的山川、平原、河流等各种地理条件，创造性地开展了各种形式的游击战，如地雷战、麻雀战、地道战、围困战、破袭战等等，成为人类战争史上的奇观...而地雷战，是以地雷为主要武器作战，用地雷毁伤敌人有生力量及其技术装备，封锁和限制敌人的行动，削弱敌人的战斗力，我们的故事，就发生在这样一个战争的年代..."; 

        this.state = 4;
        // The long text scrolls 2 px per frame once it starts.
        this.scrollStep = 2;
    }

    public final void updateIntro()
    {

        // The left soft key during the opening card skips to the scroll; the right soft key during
        // the scroll ends the intro at once.
        if(this.timer < 30)
        {
            
            if((this.pressedKeys & 131072) != 0)
            {
                this.timer = 30;
                return;
            }

        }
        else if((this.pressedKeys & 262144) != 0)
        {
            this.state = 5;
            this.timer = 0;
        }
    }

    public final void leaveIntro()
    {
        this.titleTexts[0] = null;
        this.titleTexts[1] = null; 

        // The menu load state follows the intro.
        this.state=6;
    }

    public final void initControls()
    {
        // Shown by drawControls, which moves on by itself after 20 frames; the right soft key in
        // updateControls leaves earlier.
        this.titleTexts[2] = "过关:消灭当关全部敌人|"
            + "人物移动:方向键或数字2468键|"
            + "放雷:左软键或#键|"
            + "特殊功能键:数字键0(用于收雷或引爆雷)|"
            + "暂停:*键";

        this.state = 17;
        this.scrollStep = 2;
    }

    public final void updateControls()
    {
        if((this.pressedKeys & 262144) != 0)
        {      
            this.state = 18;
        }
    }

    public final void leaveControls()
    {
        this.titleTexts[2] = null;

        // The controls screen always leads into loading the level at levelIndex.
        this.state = 10;
        this.phase = 0;
        this.timer = 0;
    }

  
    public final void initMenuTexts()
    {
        this.menuItems[0] = "开始";
        this.menuItems[1] = "继续";
        this.menuItems[2] = "帮助";
        this.menuItems[3] = "关于";
        this.menuItems[4] = "退出";

        this.aboutText = "示例-神雷传奇|V1.0|0000-00000000|service@studio.example|www.studio.example";

        this.helpTitles[0] = "道具说明";
        this.helpTitles[1] = "游戏说明";
        this.helpTitles[2] = "关卡说明";
        this.helpTitles[3] = "界面说明"; 

        this.helpDetails[0][0] = "1.导航键和数字键2468控制角色的移动，左软键和＃键为布雷键、0为特殊技能键、*为暂停.";

        this.helpDetails[0][1] = "2.获得埋雷能力后，在布明雷后再次按布雷键可将明雷埋入地下.";    

        this.helpDetails[0][2] = "3.特殊能力共两种：收雷包、拉线雷，可以吃道具随时切换，但同时只能拥有一样."; 



        this.helpDetails[1][0] = "1.游戏随着关卡的进行能得到新的能力或者增加能力上限的等级.";

        this.helpDetails[1][1] = "2.关卡的胜利条件为消灭全部敌人，失败条件为被雷炸到或者被敌人抓住."; 

        this.helpDetails[1][2] = "3.每通过一个关卡会提示保存，玩家保存进度之后可以在标题画面选择继续直接从保存的关卡开始游戏."; 

        this.helpDetails[2][0] = "显示目前角色的能力和能力上限、目前装备的特殊技能"; 

        this.toolDescs[0] = "雷数：增加可以同时布下的雷的数量，包括明雷和地雷"; 

        this.toolDescs[1] = "火力：可以提升雷的爆炸范围，分为1～5级"; 

        this.toolDescs[2] = "贯穿：增加雷的贯穿波及范围"; 

        this.toolDescs[3] = "草鞋：加快角色的移动速度"; 

        this.toolDescs[4] = "收雷包：可以将布下的雷回收的能力，回收需要一定的时间"; 

        this.toolDescs[5] = "拉线雷：可以手动控制雷的爆炸";



        // Page counts match the text arrays: six toolDescs for tab 0, three pages each for
        // helpDetails[0] and [1], and one for helpDetails[2].
        this.pageCounts[0] = 6;
        this.pageCounts[1] = 3;
        this.pageCounts[2] = 3;
        this.pageCounts[3] = 1;

        // Images the menu and help pages draw with; unloadMenu drops them again.
        this.menuImage =  CanvasUtil.loadImage("/res/png/menu.png");
        this.toolsImage = CanvasUtil.loadImage("/res/png/tools.png");

        this.state = 7;
        this.subState = 0;
    }


    public final void updateMenu()
    {
        switch (this.subState)
        {
            case 0: 
                this.updateMainMenu(); 
                return;
            case 1: 
            this.updateHelpMenu(); 
            return;
            case 2: 
                updateAbout(); 
                return;
        }
    }


  
    public final void unloadMenu()
    {
 
        // Releases the menu strings and images before play; startLevel loads toolsImage again. The
        // controls screen, state 16, comes next.
        this.menuItems[0] = null;
        this.menuItems[1] = null;
        this.menuItems[2] = null;
        this.menuItems[3] = null;
        this.menuItems[4] = null;

        this.helpTitles[0] = null;
        this.helpTitles[1] = null;
        this.helpTitles[2] = null;
        this.helpTitles[3] = null;

        for (int i = 0; i < this.helpDetails.length; i++)
        {
            for (int j = 0; j < this.helpDetails[i].length; j++)
            {
                this.helpDetails[i][j] = null;
            }
        }

        this.toolDescs[0] = null;
        this.toolDescs[1] = null;
        this.toolDescs[2] = null;
        this.toolDescs[3] = null;
        this.toolDescs[4] = null;
        this.toolDescs[5] = null;

        this.aboutText = null;
        this.menuImage = null;
        this.toolsImage = null;
 
        this.state = 16;
    }

    public final void updateMainMenu()
    {
        
        // A left soft press while timer is below 20 only raises timer to 20. Nothing on the menu
        // advances timer, so after entering with timer 0 the first confirm press is absorbed and
        // the second one acts.
        if((this.pressedKeys & 131072) != 0 && this.timer < 20)
        {
            this.timer = 20;
            return;
        }

        if ((this.pressedKeys & 4096) != 0)
        {
            this.menuIndex--;
            if (this.menuIndex < 0)
            {
                this.menuIndex = 4;
            }
        }
        if ((this.pressedKeys & 32768) != 0)
        {
            this.menuIndex++;
            if (this.menuIndex > 4)
            {
                this.menuIndex = 0;
            }
        }

        // Left soft confirms the selected row; the choice applies only once timer has been raised
        // to 20.
        if ((this.pressedKeys & 131072) != 0 && this.timer >= 20)
        {
            switch (this.menuIndex)
            {
                // Resets the level, the ability caps and the flags.
                case 0: //开始
                    this.levelIndex = 0;
                    this.flags = 17;
                    this.abilities[0] = 2; //雷数
                    this.abilities[1] = 2; //火力
                    this.abilities[2] = 1; //贯穿
                    this.abilities[3] = 3; //速度
                    this.timer = 0;
                    this.state = 8; 
                    return;
                case 1: //继续

                    // Loads the six saved ints; a saved level index of 0 keeps the abilities and
                    // flags already in memory.
                    SaveStore.loadData(this.saveBuffer); //加载存档
                    this.levelIndex = this.saveBuffer[0]; //读已经开通关数
                        if (this.levelIndex != 0)
                        {
                            this.abilities[0] = this.saveBuffer[1];
                            this.abilities[1] = this.saveBuffer[2];
                            this.abilities[2] = this.saveBuffer[3];
                            this.abilities[3] = this.saveBuffer[4];
                            this.flags = this.saveBuffer[5];
                        }

                        this.timer = 0;
                        this.state = 8;
                        return;
                    case 2: //帮助

                        this.state = 7;
                        this.subState = 1;
                        this.counter = 0;
                        this.selectIndex = 0;
                        // Recorded as 7 so closing help returns to the main menu rather than the
                        // in-level menu.
                        this.prevState = this.state;

                        return;
                    case 3: //关于


                        this.state = 7;
                        this.subState = 2;
                        return; 
                    case 4: //退出
                        // Ends run's loop, which then calls exitGame.
                        this.running = false;
                        return;
                    }            
                }
         }



    public final void updateAbout()
    {

        if ((this.pressedKeys & 0x40000) != 0)
            {

                this.state = 7;
                this.subState = 0;
            }
        
    }


    public final  void updateHelpMenu()
    {
        // Right soft leaves help; the key tests below still run in the same frame.
        if((this.pressedKeys & 0x40000) != 0)        
        {       
            if(this.prevState == 10)           
            {
                this.state = 10;
                this.phase = 4;
                this.timer = 0;
            }
            else 
            {
                this.state = 7;
                this.subState = 0;
                this.timer = 0;
           }
        }

        // Left and right change tab and return to its first page.
        if((this.pressedKeys & 8192) != 0)
        {
            this.selectIndex--;
            if(this.selectIndex < 0)
            {
                this.selectIndex = 3;
            }

            this.subIndex = 0;
        }


        if((this.pressedKeys & 16384) != 0)
        {
            this.selectIndex++;
            if(this.selectIndex > 3)
            {
                this.selectIndex = 0;
            }

            this.subIndex = 0;
        }


        // Up and down page within the tab and stop at its first and last page.
        if(((this.pressedKeys & 4096) != 0) && this.subIndex > 0)
        {
            this.subIndex--;
        }


        if(((this.pressedKeys & 32768) != 0) && this.subIndex < this.pageCounts[this.selectIndex] - 1)
        {
            this.subIndex++;
        }

    }


    public final void updatePhase()
    { 
        switch (this.phase)
        {
            case 0: 
                this.startLevel(); //关卡                
                return;
            case 1: 
                this.updatePlaying();  //关卡              
                return;
            case 2:
              this.updatePause();
                return;
            case 3: 
                this.updateRetryMenu();
                 return;
            case 4:
                this.updateReturnMenu();
                 return;
            case 5: 
                this.updateUpgradeTips();
                 return;
            case 6: 
                this.endLevel();
                 return;
        }
         
    }
 

    public final void updateUpgradeTips()
    {
        // Right soft skips the current text stage; the saving stage cannot be skipped.
        if((this.pressedKeys & 262144) != 0)
        {
            if(this.upgradeStage == 0)
            {
                this.upgradeStage = 1;
                this.timer = 0;
            }
            else if(this.upgradeStage == 1)
            {
                this.upgradeStage = 2;
                this.timer = 0;
            }

        }

        // Timer 5 is seen in exactly one frame of stage 2, so the save is written once per level
        // change; levelIndex already names the level to play next.
        if(this.upgradeStage == 2 && this.timer == 5)
        {
        this.saveBuffer[0] =this.levelIndex;
        this.saveBuffer[1] =this.abilities[0];
        this.saveBuffer[2] =this.abilities[1];
        this.saveBuffer[3] =this.abilities[2];
        this.saveBuffer[4] =this.abilities[3];
        this.saveBuffer[5] =this.flags;

          SaveStore.saveData(this.saveBuffer); //保存存档

        }


    }

     public final void updateReturnMenu()
    {
        // Right soft goes straight back to play; the remaining tests still run this frame.
        if((this.pressedKeys & 262144) != 0 ) //返回游戏
        {
            this.state = 10;
            this.phase = 1;
        }  
        

        if((this.pressedKeys & 4096) != 0 && this.returnIndex > 0)
        {
            this.returnIndex--;
        }


        if((this.pressedKeys & 32768) != 0 && this.returnIndex < 1)
        {
            this.returnIndex++;
        }


        if((this.pressedKeys & 131072) != 0)
        {
            switch (this.returnIndex)
            {
            // nextAction 1 with phase 6 makes endLevel tear the level down and load the menu.
            case 0: //返回菜单
                this.nextAction = 1; //结束
                this.state = 10;
                this.phase = 6; //结束
                return;
            case 1: //返回游戏
                this.state = 10;
                this.phase= 1;
                this.timer = 0;

                return;
            }
        }
       
    }



    public final void updatePlaying()
    {
        // Nothing moves until the reveal wipe has set scriptStage 2, and nothing moves once the
        // win or lose text begins.
        if(this.scriptStage == 2)
        {
            this.ticks++;

            if(this.hero != null)
            {
                // Movement reads held keys from prevKeys, which updateKeys has just set to the
                // current key bits; the tests run in order, so if several were held the last
                // matching direction wins.
                if((this.prevKeys & 4100) != 0) //上 或2键
                {
                    this.hero.setDirection(0);
                }


                if((this.prevKeys & 33024) != 0) //下 或8键
                {
                    this.hero.setDirection(1);
                }


                if((this.prevKeys & 8208) != 0) //左 或4键
                {
                    this.hero.setDirection(2);
                }


                if((this.prevKeys & 16448) != 0) //右 或6键
                {
                    this.hero.setDirection(3);
                }


                // Key 0 tries the collect action and then the detonate action in the same frame.
                if((this.pressedKeys & 1) != 0) //0键
                {
                    this.hero.tryCollectBomb();
                    this.hero.detonateBombs();
                }


                // 133120 is the left soft key bit 131072 plus the # bit 2048.
                if ((this.pressedKeys & 133120) != 0) //软键左，#键
                {
                    this.hero.tryPlaceBomb();
                }


                if((this.pressedKeys & 1024) != 0) //*键暂停
                {
                    this.phase = 2;
                    this.timer = 0;
                }

                if((this.pressedKeys & 262144) != 0) //右软键菜单
                {
                    this.phase = 4;
                    this.timer = 0;
                    this.returnIndex = 0;
                }



                // No direction key is held, so the hero stops.
                if((this.prevKeys & 4100) == 0 && (this.prevKeys & 33024) ==0 && (this.prevKeys & 8208) ==0 && (this.prevKeys & 16448) ==0)
                {
                    this.hero.stopMoving();
                }
            }


            // Finished bombs are removed in place; stepping i back keeps the next element from
            // being skipped. The enemy loop below does the same.
            for(int i = 0; i < this.bombs.size(); i++)
            {
                Turret bomb = (Turret)this.bombs.elementAt(i);
                bomb.update();

                if(bomb.isFinished())
                {
                    this.bombs.removeElementAt(i);
                    i--;
                }

            }


            for(int i = 0; i < this.enemies.size(); i++)
            {
                Monster enemy = (Monster)this.enemies.elementAt(i);
                enemy.update();

                if(enemy.isFinished())
                {
                    this.enemies.removeElementAt(i);
                    i--;
                }
            }


            // The hero is updated after all bombs and enemies each frame.
            this.hero.update();

        }
    }

    public final void updatePause()
    {
        // The * key opens this pause from updatePlaying and closes it here.
        if((this.pressedKeys & 1024) != 0)
        {
            this.phase = 1;
            this.timer = 0;
        }

    }

    /**
     * Choosing the menu resets retryIndex and choosing retry leaves it at 0, so the next visit
     * always starts on item 0.
     */
    public final void updateRetryMenu()
    {
        if((this.pressedKeys & 4096) != 0 && this.retryIndex > 0)
        {
            this.retryIndex--;
        }


        if((this.pressedKeys & 32768) != 0 && this.retryIndex < 1)
        {
            this.retryIndex++;
        }


        // Both choices go through phase 6, so the level is torn down before a replay or a return
        // to the menu.
        if((this.pressedKeys & 131072) != 0)
        {
            switch (this.retryIndex)
            {
            case 0:
                this.nextAction = 0; //重新挑战
                break;
            case 1:
                this.nextAction = 1; //返回菜单
                this.retryIndex = 0;
                break;
            }

            this.state = 10;
            this.phase = 6; //结束
        }
    }

    public final void startLevel()
    {
        // Title such as 第1关 for levelIndex 0.
        this.levelTitle = new StringBuffer("第").append(this.levelIndex + 1).append("关").toString();

        // Texts and images are created only when missing, so replays reuse them and anything
        // endLevel released is loaded again here.
        if (this.pauseText == null)
        {
            this.pauseText = "暂停";
        }
        if (this.winText == null)
        {
            this.winText = "胜利";
        }
        if (this.loseText == null)
        {
            this.loseText = "失败";
        }

        if (this.retryMenu[0] == null)
        {
            this.retryMenu[0] = "重新挑战";
        }
        if (this.retryMenu[1] == null)
        {
            this.retryMenu[1] = "返回菜单";
        }
        if (this.returnMenu[0] == null)
        {
            this.returnMenu[0] = "返回菜单";
        }
        if (this.returnMenu[1] == null)
        {
            this.returnMenu[1] = "返回游戏";
        }

        if (this.playerImage == null)
        {
          this.playerImage = CanvasUtil.loadImage("/res/png/player.png"); 
        }
        if (this.enemy1Image == null)
        {
          this.enemy1Image = CanvasUtil.loadImage("/res/png/enemy1.png");
        }
        if (this.enemy2Image == null)
        {
          this.enemy2Image = CanvasUtil.loadImage("/res/png/enemy2.png");
        }
        if (this.toolsImage == null)
        {
          this.toolsImage = CanvasUtil.loadImage("/res/png/tools.png");
        }
        if (this.fireImage == null)
        {
          this.fireImage = CanvasUtil.loadImage("/res/png/fire.png");
        }
        if (this.mapImage == null)
        {
          this.mapImage = CanvasUtil.loadImage("/res/png/mapres.png");
        }
        if (this.dbombImage == null)
        {
            this.dbombImage =CanvasUtil.loadImage("/res/png/dbomb.png"); 
        }

        String[] paths = new String[2];
        int displayLevel = this.levelIndex + 1;
        String levelNumberStr = new StringBuffer().append(displayLevel).toString();
        // Level numbers are padded to two digits: levelIndex 0 reads enemy01.dat and map01.dat,
        // levelIndex 9 reads enemy10.dat and map10.dat.
        if (displayLevel < 10)
        {
            levelNumberStr = new StringBuffer("0").append(levelNumberStr).toString();
        }

        paths[0] = new StringBuffer("/res/dat/enemy").append(levelNumberStr).append(".dat").toString();
        paths[1] = new StringBuffer("/res/dat/map").append(levelNumberStr).append(".dat").toString();

        // The map must be loaded before the camera below, which clamps to its size.
        this.loadMap(paths[1]);
        this.loadEnemies(paths[0]);

        this.mapView.drawTiles(0, 0);

        // Default start, replaced below for each facing from 0 to 3.
        int startX = this.levelTable[this.levelIndex][0] - this.viewW / 2;
        int startY = this.levelTable[this.levelIndex][1] - this.viewH;
        int mapPixelWidth = this.mapWidth * 16;
        int mapPixelHeight = this.mapHeight * 16;

        // Camera start follows the facing: up puts the view at the map bottom, down at the top,
        // left at the right edge, right at the left edge, with the spawn centered on the other
        // axis. Level 0 spawns at (112, 48) facing down, so a 128 px view gives startX 48 and
        // startY 0 when the map is at least 176 px wide.
        switch (this.levelTable[this.levelIndex][2])
        {
            case 0: 
                startX = this.levelTable[this.levelIndex][0] - this.viewW / 2;
                startY = mapPixelHeight - this.viewH; 
                break;
            case 1:
                startX = this.levelTable[this.levelIndex][0] - this.viewW / 2;
                startY = 0; 
                break;
            case 2: 
                startX = mapPixelWidth - this.viewW; 
                startY = this.levelTable[this.levelIndex][1] - this.viewH / 2;
                break;
            case 3: 
                startX = 0; 
                startY = this.levelTable[this.levelIndex][1] - this.viewH / 2;
                break;
        }

 
  
        // Clamped into 0 to map size minus view; the upper clamp runs last, so a map smaller than
        // the view gives a negative start.
        if (startX < 0)
        {
            startX = 0;
        }
        if (startX > mapPixelWidth - this.viewW)
        {
            startX = mapPixelWidth - this.viewW;
        }
 
        if (startY < 0)
        {
            startY = 0;
        }
        if (startY > mapPixelHeight - this.viewH)
        {
            startY = mapPixelHeight - this.viewH; 

          }

        this.mapView.centerOn(startX, startY);

        int startXPos = this.levelTable[this.levelIndex][0]; //初始位置XX
        int startYPos = this.levelTable[this.levelIndex][1]; //初始位置YY
        // The Player starts from abilityBase, which nothing in this class changes, not from the
        // caps in abilities; its order is the same: bombs, fire length, pierce, speed.
        int speed = this.abilityBase[3];
        int maxBombs = this.abilityBase[0];
        int bombPower = this.abilityBase[1];
        int pierce = this.abilityBase[2];//实例化hero
        this.hero = new Player(this, startXPos, startYPos, speed, maxBombs, bombPower, pierce, this.flags); 
        this.hero.direction = this.levelTable[this.levelIndex][2];//initial角色方向
        this.phase = 1; 
        this.timer = 0;
        this.scriptStage = 0;
        // From here on, off-map cells read as blocking through getTile.
        this.outsideSolid = false;
        // Timer starts at 1, so drawWorld shows the title card while timer is 2 to 10.
        this.timer++;
    }



    public final void endLevel()
    { 
        // Drops the hero and empties bombs, items and enemies whatever nextAction is.
        this.levelTitle = null; 
        this.hero = null;

        if (this.bombs != null)
        {
            this.bombs.removeAllElements(); 
        }
        if (this.items != null)
        {
             this.items.removeAllElements(); 
        }
        if (this.enemies != null)
        {
            this.enemies.removeAllElements(); 
        }
 
        this.timer = 0;
        switch (this.nextAction)
        { 
        case 0: //重新开始本关
            // Replay: phase 0 reloads the level at the same levelIndex.
            this.state = 10;
            this.phase= 0;
            return;

        case 1:
            // Back to the menu: state 6 reloads the menu texts, and level images and texts are
            // released; startLevel loads them again on the next play.
            this.state = 6; 
                    this.playerImage = null;
                    this.enemy1Image = null;
                    this.toolsImage = null;
                    this.fireImage = null;
                    this.mapImage = null;
                    this.pauseText = null;
                    this.winText = null;
                    this.loseText = null;
                    this.retryMenu[0] = null;
                    this.retryMenu[1] = null;
                    this.returnMenu[0] = null;
                    this.returnMenu[1] = null; 
            return;
        case 2:
            this.levelIndex++;
            // Past the last row, levelIndex wraps to 0 and level images and texts are released
            // before state 11 loads the ending.
            if (this.levelIndex >= this.levelTable.length)
            {

                this.playerImage = null;
                this.enemy1Image = null;
                this.toolsImage = null;
                this.fireImage = null;
                this.mapImage = null;
                this.pauseText = null;
                this.winText = null; 
                this.loseText = null; 
                this.retryMenu[0] = null;
                this.retryMenu[1] = null; 
                this.returnMenu[0] = null;
                this.returnMenu[1] = null; 

                this.levelIndex = 0; 
                this.state = 11; 
                return;
            }

            this.state = 10;
            // Otherwise the upgrade screen follows: the switch raises caps for the level about to
            // start and sets its two texts, and a null text makes drawUpgradeTips skip that stage.
            this.phase = 5; 
            this.upgradeStage = 0; 
            switch (this.levelIndex)
            {
                case 1:
                    // With abilities[3] at 3 this makes it 4, and the text reports speed 2.
                    this.abilities[3]++;
                    this.upgradeTexts[0] = "收雷包道具:在得到收雷包道具后,面向雷按0键可收回该雷"; 
                    this.upgradeTexts[1] = new StringBuffer("行走速度提升到").append(this.abilities[3] - 2).toString();
                    return; 
                case 2:
                    this.abilities[0]++; 
                    this.abilities[1]++;
                    this.flags |= 4;
                    this.upgradeTexts[0] = "学会埋雷:放下雷后立即再次按放雷键(可带雷数至少有两个),可将雷埋入地下.暗雷不会被敌人发现,任何人踏在雷上会将其引爆.";
                    this.upgradeTexts[1] = new StringBuffer("可带雷数提升到").append(this.abilities[0]).append("|火焰长度提升到").append(this.abilities[1]).toString();
                    return; 
                case 3:
                    this.flags |= 32;
                    this.upgradeTexts[0] = "学会拆地雷:在得到收雷包道具后,面向暗雷按0键可收回.收暗雷需要一定的时间";
                    this.upgradeTexts[1] = null;
                    return; 

                case 4:
                    this.upgradeTexts[0] = null; 
                    this.upgradeTexts[1] =  null;
                    return; 
                case 5:
                    this.abilities[0]++; 
                    this.abilities[1]++;
                    this.upgradeTexts[0] = null;
                    this.upgradeTexts[1] = new StringBuffer("可带雷数提升到").append(this.abilities[0]).append("|火焰长度提升到").append(this.abilities[1]).toString();
                    return; 
                case 6: 
                    this.abilities[3]++;
                    this.upgradeTexts[0] = "接线雷道具:得到该道具后,放下的雷不会自动引爆.按0,可将放下的雷全部引爆.";
                    this.upgradeTexts[1] = new StringBuffer("行走速度提升到").append(this.abilities[3] - 2).toString();
                    return; 
                case 7:
                    // Pierce rises by 3 at this level, the other levels raise it by at most 1.
                    this.abilities[2] += 3;
                    this.upgradeTexts[0] = "可得到火焰惯穿道具:得到该道具后,爆炸火焰,可穿过可被炸毁的地形,等级决定可穿越次数.";
                    this.upgradeTexts[1] = new StringBuffer("火焰惯穿提升到").append(this.abilities[2]).toString();
                    return;

                case 8:
                    this.abilities[0]++;
                    this.abilities[1]++;
                    this.abilities[2]++;

                    this.upgradeTexts[0] = null;
                    this.upgradeTexts[1] = new StringBuffer("可带雷数提升到").append(this.abilities[0]).append("|火焰长度提升到").append(this.abilities[1]).append("|火焰惯穿提升到").append(this.abilities[2]).toString();

                    return; 
            
                case 9: 
                    this.upgradeTexts[0] = null;
                    this.upgradeTexts[1] =  null;
                    return;
                case 10: 
                    this.upgradeTexts[0] =null;
                    this.upgradeTexts[1] = null;
                    return;
            }
            return;
        }
     }

    public final void initEnding()
    {

        this.endingTexts[0] = "我们的故事就这样告一段落了，其实这只是发生在中华大地上的一个小小的段落，正是由于有千千万万的人民在贡献着自己的力量，使我们可以相信：任何外来的侵略都是无法战胜中华民族的!";

        this.endingTexts[1] = "在反法西斯战争胜利60周年的今天，我们更要谨记历史教训，努力维护这来之不易的和平！";

        this.endingTexts[2] = "游戏结束";

        // timer is already 0 from endLevel, so stage 0 starts its scroll from the bottom.
        this.state = 12;

        
        this.endingStage = 0;
    }


    public final void updateEnding()
    {

        if((this.pressedKeys & 0x40000) != 0)
        {
             // Right soft before the last stage jumps to it with timer 30, so the closing line
             // starts 60 px above the bottom; in the last stage it leaves to state 13.
             if(this.endingStage < 2)
            {
                this.endingStage = 2;
                this.timer = 30;
            } 
            else if(this.endingStage == 2)
                {
                this.state = 13; 
             }
        }
    }

    public final void leaveEnding()
    {
        this.endingTexts[0] = null;
        this.endingTexts[1] = null;
        this.endingTexts[2] = null;

        // Back to the menu load state.
        this.state = 6; //menu
        this.timer = 0;
    }



   public final long nowMillis()
    {
        return System.currentTimeMillis();
    }


    //准备退出 
    public final void exitGame()
   {
       this.game.exitGame();

   }




    public final void run()
    {
        try
        {
            while(this.running)
            {
                // One frame: count it, read keys, update, then paint synchronously through
                // serviceRepaints before timing the rest.
                long startTime = this.nowMillis();
                this.frameCount++;
                this.updateKeys();
                this.updateState();

                if(this.needRepaint)
                {
                    // Only the view rectangle at its screen offset is repainted.
                    this.repaint(offsetX, offsetY, this.viewW, this.viewH);
                  this.serviceRepaints();
                }
                long sleepTime = this.nowMillis() - startTime; 
                //判断帧渲染时间 帧间隔时间100
                if(sleepTime < this.frameDelay)
                {
                    // wait needs the monitor of this object; a 30 ms frame with frameDelay 100
                    // waits 70 ms more.
                    synchronized(this)
                    {
                        wait(this.frameDelay - sleepTime);
                    }
                }
            }           
            //退出游戏
            this.exitGame();
        }
        catch(InterruptedException e)
        {
            // An interrupt ends the loop here without calling exitGame.
            e.printStackTrace();
        }
       
    }



    public final void startThread()
    {
        // running is set before the thread starts so run enters its loop.
        this.running = true;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }


   
    public final void updateKeys()
   {

    /*
    * pressedKeys 为上一键值和当前按键的差值 
    */
   this.pressedKeys  = (this.prevKeys ^ this.keyState) & this.keyState;
   // prevKeys becomes the held set for updatePlaying's movement tests. A fresh UP gives (0 ^ 4096)
   // & 4096 = 4096 in pressedKeys; with UP still held next frame, (4096 ^ 4096) & 4096 = 0.
   this.prevKeys = this.keyState;
   }


    public final void keyPressed(int keyCode)
    {

        // keyState is cleared first, so only the most recent key counts as held; pressing a second
        // key drops the first.
        this.keyState = 0;
        this.needRepaint =true;
        // Digit, * and # keys arrive as their character codes, with '0' as 48; the negative codes
        // are the arrow, soft and center keys.
        if(keyCode == 48) //0键
        {
            keyState=keyState|1;
        }
        else if(keyCode == 49) //1键
        {
             keyState=keyState|2;
        }
        else if(keyCode == 50) //2键
        {
             keyState=keyState|4;
        }
        else if(keyCode == 51) //3键
        {
             keyState=keyState|8;
        }
        else if(keyCode == 52) //4键
        {
             keyState=keyState|16;
        }
        else if(keyCode == 53) //5键
        {
             keyState=keyState|32;
        }
        else if(keyCode == 54) //6键
        {
             keyState=keyState|64;
        }
        else if(keyCode == 55) //7键
        {
             keyState=keyState|128;
        }
        else if(keyCode == 56) //8键
        {
             keyState=keyState|256;
        }
        else if(keyCode == 57) //9键
        {
             keyState=keyState|512;
        }
        else if(keyCode == 42) //*
        {
             keyState=keyState|1024;
        }
        else if(keyCode == 35) //#
        {
             keyState=keyState|2048;
        }
        else if(keyCode == -1) //UP
        {
             keyState=keyState|4096;
        }
        else if(keyCode ==  -2) //DOWN
        {
             keyState=keyState|32768;
        }
        else if(keyCode == -3) //LEFT
        {
             keyState=keyState|8192;
        }
        else if(keyCode == -4) //RIGHT
        {
             keyState=keyState|16384;
        }
        else if(keyCode == -6) //左软键
        {
             keyState=keyState|131072;
        }
        else if(keyCode == -7) //右软键
        {
             keyState=keyState|262144;
        }
        else if(keyCode == -5) //中键
        {
             keyState=keyState|65536;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Clears only the released key's bit; codes not listed leave keyState unchanged.
        if(keyCode == 48) //0键
        {
            keyState=keyState&~1;
        }
        else if(keyCode == 49) //1键
        {
             keyState=keyState&~2;
        }
        else if(keyCode == 50) //2键
        {
             keyState=keyState&~4;
        }
        else if(keyCode == 51) //3键
        {
             keyState=keyState&~8;
        }
        else if(keyCode == 52) //4键
        {
             keyState=keyState&~16;
        }
        else if(keyCode == 53) //5键
        {
             keyState=keyState&~32;
        }
        else if(keyCode == 54) //6键
        {
             keyState=keyState&~64;
        }
        else if(keyCode == 55) //7键
        {
             keyState=keyState&~128;
        }
        else if(keyCode == 56) //8键
        {
             keyState=keyState&~256;
        }
        else if(keyCode == 57) //9键
        {
             keyState=keyState&~512;
        }
        else if(keyCode == 42) //*
        {
             keyState=keyState&~1024;
        }
        else if(keyCode == 35) //#
        {
             keyState=keyState&~2048;
        }
        else if(keyCode == -1) //UP
        {
             keyState=keyState&~4096;
        }
        else if(keyCode ==  -2) //DOWN
        {
             keyState=keyState&~32768;
        }
        else if(keyCode == -3) //LEFT
        {
             keyState=keyState&~8192;
        }
        else if(keyCode == -4) //RIGHT
        {
             keyState=keyState&~16384;
        }
        else if(keyCode == -6) //左软键
        {
             keyState=keyState&~131072;
        }
        else if(keyCode == -7) //右软键
        {
             keyState=keyState&~262144;
        }
        else if(keyCode == -5) //中键
        {
             keyState=keyState&~65536;
        }
          
     }

 }
