/*
 * Runs the game on a full-screen canvas. One worker thread drains a shared message queue, switches
 * screens, routes key and pointer input to the active handlers and paints each frame. Platform
 * callbacks such as keyPressed, pointerPressed, sizeChanged and showNotify/hideNotify only post
 * messages; run handles them on the game thread under the queue's lock, then updates, paints and
 * pads each frame to at least 50 ms. Assets are registered once in loadResources as indices into
 * image, sprite and strip tables; the objects are created on first use and dropped by releaseAll
 * on full screen changes. Settings and accounts each live in a single-record store that is
 * rewritten by deleting and recreating it. The constructor must run before any post, and
 * loadResources must finish on the game thread before assets, accounts or screenManager are used.
 */
package unnamed;

import de.softgames.at2.AnimalTycoon2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameCanvas, so drawing goes to its off-screen buffer through getGraphics and reaches the
 * display on flushGraphics. As a Runnable it is also the body of the game thread started in
 * showNotify.
 */
public final class MessageBus extends GameCanvas implements Runnable {
    /**
     * Language index. It is loaded from and saved to the settings record as its first byte and
     * changed by message 31.
     */
    public static byte language = 0;
    /**
     * Index into imageTable of the first of four consecutive images (app1, app2, app3, operator).
     * The more-games entries add 0 to 3 to it to pick their picture.
     */
    public static short app1Image;
    /**
     * From here through clock, each handle is an index into spriteTable returned by registerSprite
     * or registerSpriteSized in loadResources. Passing it to getSprite creates the Sprite on
     * demand.
     */
    public static short border;
    public static short border2;
    public static short scrollButtons;
    public static short menuIcons;
    public static short menuGorilla;
    public static short plusMinusIcons;
    public static short actionMenuIcons;
    public static short softkeys;
    public static short mapCursor;
    public static short man;
    public static short woman;
    public static short child;
    public static short child2;
    public static short child3;
    public static short animalKeeper;
    public static short cleaner;
    public static short greenKeeper;
    public static short buildingIcons;
    public static short emoticons;
    public static short hudIcons;
    public static short hudFont;
    public static short trash;
    public static short food;
    public static short coin;
    public static short fencePlainLands;
    public static short fenceDesert;
    public static short fencePolar;
    public static short fenceSwamp;
    public static short fenceMountain;
    public static short fenceJungle;
    public static short splashClouds;
    public static short splashHills;
    public static short splashElephant;
    public static short splashFlamingo;
    public static short splashRhino;
    public static short splashGorilla;
    public static short splashPolar;
    public static short splashPenguin;
    public static short splashSun;
    public static short splashLogo;
    public static short splashPlant1;
    public static short splashPlant2;
    public static short splashPlant3;
    public static short publisherLogo;
    public static short publisherSite;
    public static short ama;
    public static short menuIconHl;
    public static short actionMenuIconHl;
    public static short tutorialGuy;
    public static short banker;
    public static short bgTile;
    public static short labelBg;
    public static short border2b;
    public static short mapGrass;
    public static short mapGrass2;
    public static short mapGrass3;
    public static short mapGrass4;
    public static short mapGrassTutorial1;
    public static short mapGrassTutorial2;
    public static short mapBeachT;
    public static short mapBeachB;
    public static short mapBeachL;
    public static short mapBeachR;
    public static short mapBeachTL;
    public static short mapBeachTR;
    public static short mapBeachBL;
    public static short mapBeachBR;
    public static short mapBeachInnerTL;
    public static short mapBeachInnerTR;
    public static short mapBeachInnerBL;
    public static short mapBeachInnerBR;
    public static short mapRoadLR;
    public static short mapRoadUD;
    public static short mapRoadC;
    public static short mapRoadLD;
    public static short mapRoadRD;
    public static short mapRoadLU;
    public static short mapRoadRU;
    public static short mapRoadLRU;
    public static short mapRoadLUD;
    public static short mapRoadRUD;
    public static short mapRoadLRD;
    public static short grassFadeOut;
    public static short iceCreamShop;
    public static short zooEntrance;
    public static short frenchFriesShop;
    public static short burgerStore;
    public static short restroom;
    public static short mapPolar;
    public static short mapPolar2;
    public static short mapPolar3;
    public static short mapPolar4;
    public static short mapDesert;
    public static short mapDesert2;
    public static short mapDesert3;
    public static short mapDesert4;
    public static short mapSwamp;
    public static short mapSwamp2;
    public static short mapSwamp3;
    public static short mapSwamp4;
    public static short mapPlainLands;
    public static short mapPlainLands2;
    public static short mapPlainLands3;
    public static short mapPlainLands4;
    public static short mapMountain;
    public static short mapMountain2;
    public static short mapMountain3;
    public static short mapMountain4;
    public static short mapJungle;
    public static short mapJungle2;
    public static short mapJungle3;
    public static short mapJungle4;
    public static short snowLeopard;
    public static short penguin;
    public static short polarBear;
    public static short seal;
    public static short lion;
    public static short elephant;
    public static short giraffe;
    public static short rhinoceros;
    public static short camel;
    public static short gorilla;
    public static short grizzlyBear;
    public static short crocodile;
    public static short bengalTiger;
    public static short zebra;
    public static short jaguar;
    public static short panda;
    public static short kangaroo;
    public static short gazelle;
    public static short flamingo;
    public static short horse;
    public static short tree;
    public static short palm;
    public static short palm2;
    public static short plant;
    public static short plant2;
    public static short plantAnimal;
    public static short flower;
    public static short wcDoor;
    public static short balloons;
    public static short clock;
    /**
     * Indexes into stripTable, read back as Animation objects through getStrip.
     */
    public static short tileStrip;
    public static short tileStripAlt;
    /**
     * Frame timing: the start and end timestamps in milliseconds and their difference. They are
     * used at the end of each loop pass to decide how long to sleep.
     */
    public long frameStart;
    public long frameEnd;
    public long frameDuration;
    /**
     * When true, frames shorter than 50 ms are padded with sleep; when false the loop runs as fast
     * as it can.
     */
    public static boolean limitFrameRate = true;
    /**
     * The midlet, used for app properties, platformRequest, destroyApp and Display lookups.
     */
    public static AnimalTycoon2 midlet;
    /**
     * Set in the constructor. The static setScreen uses it to put this canvas back on the display.
     */
    public static MessageBus instance;
    /**
     * Created on the first showNotify. A non-null value makes later showNotify calls resume
     * instead of starting another thread.
     */
    public Thread gameThread;
    /**
     * Read at the top of each frame loop pass. Once set, the loop ends after finishing the current
     * pass, then sound stops and the midlet is destroyed.
     */
    public boolean quitRequested;
    /**
     * Queue of Message objects. post and postAll append to it from any thread, and run drains it
     * in FIFO order while holding its monitor.
     */
    public static Vector messages;
    /**
     * Guards pause and resume, so repeated notifications post at most one message each. While
     * true, run skips screenManager.update but still paints.
     */
    public boolean paused = false;
    /**
     * 0 when the screen is at least as tall as it is wide, 1 otherwise; recomputed on every size
     * change.
     */
    public static byte orientation;
    /**
     * Screen size and its halves. The halves use integer division, so a width of 175 gives a
     * halfWidth of 87. They are set in loadResources and again in the size-change case.
     */
    public static int width;
    public static int height;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * True between a direction's press and release messages. While true, run counts up the
     * matching tick field and posts repeat messages.
     */
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    /**
     * Repeat counters. A press sets one to -5, each frame adds 1, and reaching 3 posts a repeat
     * and resets it to 0. The first repeat therefore comes on the 8th pass counting the press,
     * then every 3rd pass: about 400 ms, then 150 ms, at the 50 ms frame floor.
     */
    public int upTicks;
    public int downTicks;
    public int leftTicks;
    public int rightTicks;
    /**
     * Preallocated input messages posted by the key handlers. The same instance can sit in the
     * queue more than once, and its type alone selects the case in run.
     */
    public static Message upPressed = new Message((short) 3);
    public static Message downPressed = new Message((short) 4);
    public static Message leftPressed = new Message((short) 5);
    public static Message rightPressed = new Message((short) 6);
    public static Message selectPressed = new Message((short) 2);
    public static Message softLeftPressed = new Message((short) 7);
    public static Message softRightPressed = new Message((short) 8);
    public static Message upReleased = new Message((short) 10);
    public static Message downReleased = new Message((short) 11);
    public static Message leftReleased = new Message((short) 12);
    public static Message rightReleased = new Message((short) 13);
    public static Message upRepeat = new Message((short) 17);
    public static Message downRepeat = new Message((short) 18);
    public static Message leftRepeat = new Message((short) 19);
    public static Message rightRepeat = new Message((short) 20);
    /**
     * Created in loadResources; nextRandom draws from it, so nextRandom works only after loading.
     */
    public static Random random;
    /**
     * Entries are Object[]{url, text, Byte image index}. They are filled in loadResources only
     * when the MoreGames-Enabled property is true.
     */
    public static Vector moreGames;
    /**
     * Current entry in moreGames. Messages 40 and 39 step it forward and back with wrap-around,
     * and 41 acts on it.
     */
    public static int moreGamesIndex = 0;
    /**
     * Set from app properties in loadResources; each is true only when its property value,
     * lowercased, equals true. moreGamesDynamic decides whether message 41 opens the URL or shows
     * it in a dialog.
     */
    public static boolean moreGamesEnabled = false;
    public static boolean moreGamesDynamic = false;
    /**
     * Canvas Graphics, fetched in run after loading and fetched again on every size change. All
     * painting and black fills use it.
     */
    public Graphics graphics;
    /**
     * Holds the active screens and the per-direction handlers that the input cases in run call
     * into.
     */
    public static ScreenManager screenManager;
    /**
     * Each entry is Object[]{path, cached Image or null}.
     */
    public static Vector imageTable;
    /**
     * Each entry is Object[]{Short image index, Short frame width, Short frame height, cached
     * Sprite or null}. A width or height of 0 means one frame covering the whole image.
     */
    public static Vector spriteTable;
    /**
     * Each entry is Object[]{int[]{size, count, mode}, cached Animation or null}.
     */
    public static Vector stripTable;
    /**
     * Created in loadResources with 13 slots. Ids 0 to 12 are registered there and referred to by
     * number elsewhere in this class.
     */
    public SoundManager sound;
    /**
     * Mirrors the saved music setting. Both places that set it, message 36 and loadSettings, set
     * sound.muted to its opposite.
     */
    public boolean musicOn;
    /**
     * Account objects loaded from the at2users store. The lookups, getOrCreateAccount,
     * saveAccounts and listProfiles all work on this list.
     */
    public static Vector accounts;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased instead of suppressing
     * them for getKeyStates. The queue is created here, before the game thread exists, so
     * callbacks that post early have a list to append to; assets load later in run.
     */
    public MessageBus(AnimalTycoon2 midlet) {
        super(false);
        MessageBus.midlet = midlet;
        MessageBus.messages = new Vector(10, 10);
        this.setFullScreenMode(true);
        this.quitRequested = false;
        MessageBus.instance = this;
    }

    /**
     * Fills the asset tables, sound slots, more-games list, screen metrics, screenManager, random
     * and accounts as the first work on the game thread. Each handle is the table size at the
     * moment of its call, so inserting or removing a registration shifts every later index. That
     * includes the app1Image-plus-offset scheme used for the more-games pictures.
     */
    private void loadResources() {
        MessageBus.imageTable = new Vector(100, 50);
        MessageBus.spriteTable = new Vector(100, 50);
        MessageBus.stripTable = new Vector(2, 1);
        // First image registered, so app1Image is 0 and the next three calls give 1, 2 and 3.
        // These four must stay consecutive.
        MessageBus.app1Image = this.registerImage("app1.png");
        // The indices of app2, app3 and operator are not stored; they are reached as app1Image
        // plus 1, 2 and 3.
        this.registerImage("app2.png");
        this.registerImage("app3.png");
        this.registerImage("operator.png");
        // registerImage returns the image index, which registerSpriteSized pairs with a frame
        // size. Nothing is read from the jar until getSprite is called.
        MessageBus.border = (short) this.registerSpriteSized(this.registerImage("border.png"), dp(17), dp(17));
        MessageBus.border2 = (short) this.registerSpriteSized(this.registerImage("border2.png"), dp(17), dp(17));
        MessageBus.scrollButtons = (short) this.registerSpriteSized(this.registerImage("scroll_buttons.png"), dp(48), dp(48));
        MessageBus.menuIcons = (short) this.registerSpriteSized(this.registerImage("menu_icons.png"), dp(48), dp(48));
        MessageBus.menuGorilla = (short) this.registerSpriteSized(this.registerImage("menu_gorilla.png"), dp(81), dp(125));
        MessageBus.plusMinusIcons = (short) this.registerSpriteSized(this.registerImage("plus_minus_icons.png"), dp(48), dp(48));
        MessageBus.actionMenuIcons = (short) this.registerSpriteSized(this.registerImage("action_menu_icons.png"), dp(45), dp(48));
        MessageBus.softkeys = (short) this.registerSpriteSized(this.registerImage("softkeys.png"), dp(48), dp(48));
        MessageBus.mapCursor = (short) this.registerSpriteSized(this.registerImage("map_cursor.png"), dp(80), dp(40));
        MessageBus.man = (short) this.registerSpriteSized(this.registerImage("man.png"), dp(52), dp(90));
        MessageBus.woman = (short) this.registerSpriteSized(this.registerImage("woman.png"), dp(52), dp(90));
        MessageBus.child = (short) this.registerSpriteSized(this.registerImage("child.png"), dp(46), dp(58));
        MessageBus.child2 = (short) this.registerSpriteSized(this.registerImage("child_2.png"), dp(46), dp(58));
        MessageBus.child3 = (short) this.registerSpriteSized(this.registerImage("child_3.png"), dp(46), dp(58));
        MessageBus.animalKeeper = (short) this.registerSpriteSized(this.registerImage("animal_keeper.png"), dp(92), dp(92));
        MessageBus.cleaner = (short) this.registerSpriteSized(this.registerImage("cleaner.png"), dp(92), dp(92));
        MessageBus.greenKeeper = (short) this.registerSpriteSized(this.registerImage("green_keeper.png"), dp(92), dp(92));
        MessageBus.buildingIcons = (short) this.registerSpriteSized(this.registerImage("building_icons.png"), dp(32), dp(32));
        MessageBus.emoticons = (short) this.registerSpriteSized(this.registerImage("emoticons.png"), dp(60), dp(74));
        MessageBus.hudIcons = (short) this.registerSpriteSized(this.registerImage("hud_icons.png"), dp(25), dp(25));
        MessageBus.hudFont = (short) this.registerSpriteSized(this.registerImage("hud_font.png"), dp(8), dp(10));
        MessageBus.trash = (short) this.registerSpriteSized(this.registerImage("trash.png"), dp(28), dp(16));
        MessageBus.food = (short) this.registerSpriteSized(this.registerImage("food.png"), dp(44), dp(34));
        MessageBus.coin = (short) this.registerSpriteSized(this.registerImage("coin.png"), dp(32), dp(32));
        MessageBus.fencePlainLands = (short) this.registerSpriteSized(this.registerImage("fence_plain_lands.png"), dp(80), dp(80));
        MessageBus.fenceDesert = (short) this.registerSpriteSized(this.registerImage("fence_desert.png"), dp(80), dp(90));
        MessageBus.fencePolar = (short) this.registerSpriteSized(this.registerImage("fence_polar.png"), dp(80), dp(69));
        MessageBus.fenceSwamp = (short) this.registerSpriteSized(this.registerImage("fence_swamp.png"), dp(80), dp(76));
        MessageBus.fenceMountain = (short) this.registerSpriteSized(this.registerImage("fence_mountain.png"), dp(80), dp(76));
        MessageBus.fenceJungle = (short) this.registerSpriteSized(this.registerImage("fence_jungle.png"), dp(80), dp(87));
        // registerSprite stores a 0 x 0 frame size, so getSprite builds a single-frame Sprite the
        // size of the whole image.
        MessageBus.splashClouds = (short) this.registerSprite(this.registerImage("splash_clouds.png"));
        MessageBus.splashHills = (short) this.registerSprite(this.registerImage("splash_hills.png"));
        MessageBus.splashElephant = (short) this.registerSprite(this.registerImage("splash_elephant.png"));
        MessageBus.splashFlamingo = (short) this.registerSprite(this.registerImage("splash_flamingo.png"));
        MessageBus.splashRhino = (short) this.registerSprite(this.registerImage("splash_rino.png"));
        MessageBus.splashGorilla = (short) this.registerSprite(this.registerImage("splash_gorilla.png"));
        MessageBus.splashPolar = (short) this.registerSprite(this.registerImage("splash_polar.png"));
        MessageBus.splashPenguin = (short) this.registerSprite(this.registerImage("splash_penguin.png"));
        MessageBus.splashSun = (short) this.registerSprite(this.registerImage("splash_sun.png"));
        MessageBus.splashLogo = (short) this.registerSprite(this.registerImage("splash_logo.png"));
        MessageBus.splashPlant1 = (short) this.registerSprite(this.registerImage("splash_plant1.png"));
        MessageBus.splashPlant2 = (short) this.registerSprite(this.registerImage("splash_plant2.png"));
        MessageBus.splashPlant3 = (short) this.registerSprite(this.registerImage("splash_plant3.png"));
        MessageBus.publisherLogo = (short) this.registerSprite(this.registerImage("softgameslogo.png"));
        MessageBus.publisherSite = (short) this.registerSprite(this.registerImage("softgamesde.png"));
        MessageBus.ama = (short) this.registerSprite(this.registerImage("ama.png"));
        // The returned index is not kept in a field, but the call still takes a sprite slot, so
        // every later sprite index is one higher than it would be without it.
        this.registerSprite(this.registerImage("menu_bg.png"));
        MessageBus.menuIconHl = (short) this.registerSprite(this.registerImage("menu_icon_hl.png"));
        MessageBus.actionMenuIconHl = (short) this.registerSprite(this.registerImage("action_menu_icon_hl.png"));
        MessageBus.tutorialGuy = (short) this.registerSprite(this.registerImage("tutorial_guy.png"));
        MessageBus.banker = (short) this.registerSprite(this.registerImage("banker.png"));
        MessageBus.bgTile = (short) this.registerSprite(this.registerImage("bg_tile.png"));
        MessageBus.labelBg = (short) this.registerSprite(this.registerImage("label_bg.png"));
        MessageBus.border2b = (short) this.registerSprite(this.registerImage("border2b.png"));
        MessageBus.mapGrass = (short) this.registerSprite(this.registerImage("map_grass.png"));
        MessageBus.mapGrass2 = (short) this.registerSprite(this.registerImage("map_grass_2.png"));
        MessageBus.mapGrass3 = (short) this.registerSprite(this.registerImage("map_grass_3.png"));
        MessageBus.mapGrass4 = (short) this.registerSprite(this.registerImage("map_grass_4.png"));
        MessageBus.mapGrassTutorial1 = (short) this.registerSprite(this.registerImage("map_grass_tutorial_1.png"));
        MessageBus.mapGrassTutorial2 = (short) this.registerSprite(this.registerImage("map_grass_tutorial_2.png"));
        MessageBus.mapBeachT = (short) this.registerSprite(this.registerImage("map_beach_t.png"));
        MessageBus.mapBeachB = (short) this.registerSprite(this.registerImage("map_beach_b.png"));
        MessageBus.mapBeachL = (short) this.registerSprite(this.registerImage("map_beach_l.png"));
        MessageBus.mapBeachR = (short) this.registerSprite(this.registerImage("map_beach_r.png"));
        MessageBus.mapBeachTL = (short) this.registerSprite(this.registerImage("map_beach_tl.png"));
        MessageBus.mapBeachTR = (short) this.registerSprite(this.registerImage("map_beach_tr.png"));
        MessageBus.mapBeachBL = (short) this.registerSprite(this.registerImage("map_beach_bl.png"));
        MessageBus.mapBeachBR = (short) this.registerSprite(this.registerImage("map_beach_br.png"));
        MessageBus.mapBeachInnerTL = (short) this.registerSprite(this.registerImage("map_beach_tli.png"));
        MessageBus.mapBeachInnerTR = (short) this.registerSprite(this.registerImage("map_beach_tri.png"));
        MessageBus.mapBeachInnerBL = (short) this.registerSprite(this.registerImage("map_beach_bli.png"));
        MessageBus.mapBeachInnerBR = (short) this.registerSprite(this.registerImage("map_beach_bri.png"));
        MessageBus.mapRoadLR = (short) this.registerSprite(this.registerImage("map_road_lr.png"));
        MessageBus.mapRoadUD = (short) this.registerSprite(this.registerImage("map_road_ud.png"));
        MessageBus.mapRoadC = (short) this.registerSprite(this.registerImage("map_road_c.png"));
        MessageBus.mapRoadLD = (short) this.registerSprite(this.registerImage("map_road_ld.png"));
        MessageBus.mapRoadRD = (short) this.registerSprite(this.registerImage("map_road_rd.png"));
        MessageBus.mapRoadLU = (short) this.registerSprite(this.registerImage("map_road_lu.png"));
        MessageBus.mapRoadRU = (short) this.registerSprite(this.registerImage("map_road_ru.png"));
        MessageBus.mapRoadLRU = (short) this.registerSprite(this.registerImage("map_road_lru.png"));
        MessageBus.mapRoadLUD = (short) this.registerSprite(this.registerImage("map_road_lud.png"));
        MessageBus.mapRoadRUD = (short) this.registerSprite(this.registerImage("map_road_rud.png"));
        MessageBus.mapRoadLRD = (short) this.registerSprite(this.registerImage("map_road_lrd.png"));
        MessageBus.grassFadeOut = (short) this.registerSpriteSized(this.registerImage("grass_fade_out.png"), dp(20), dp(20));
        MessageBus.iceCreamShop = (short) this.registerSprite(this.registerImage("map_ice_cream_shop.png"));
        MessageBus.zooEntrance = (short) this.registerSprite(this.registerImage("map_zoo_entrance.png"));
        MessageBus.frenchFriesShop = (short) this.registerSprite(this.registerImage("map_french_fries_shop.png"));
        MessageBus.burgerStore = (short) this.registerSprite(this.registerImage("map_burger_store.png"));
        MessageBus.restroom = (short) this.registerSprite(this.registerImage("map_restroom.png"));
        MessageBus.mapPolar = (short) this.registerSprite(this.registerImage("map_polar.png"));
        MessageBus.mapPolar2 = (short) this.registerSprite(this.registerImage("map_polar_2.png"));
        MessageBus.mapPolar3 = (short) this.registerSprite(this.registerImage("map_polar_3.png"));
        MessageBus.mapPolar4 = (short) this.registerSprite(this.registerImage("map_polar_4.png"));
        MessageBus.mapDesert = (short) this.registerSprite(this.registerImage("map_desert.png"));
        MessageBus.mapDesert2 = (short) this.registerSprite(this.registerImage("map_desert_2.png"));
        MessageBus.mapDesert3 = (short) this.registerSprite(this.registerImage("map_desert_3.png"));
        MessageBus.mapDesert4 = (short) this.registerSprite(this.registerImage("map_desert_4.png"));
        MessageBus.mapSwamp = (short) this.registerSprite(this.registerImage("map_swamp.png"));
        MessageBus.mapSwamp2 = (short) this.registerSprite(this.registerImage("map_swamp_2.png"));
        MessageBus.mapSwamp3 = (short) this.registerSprite(this.registerImage("map_swamp_3.png"));
        MessageBus.mapSwamp4 = (short) this.registerSprite(this.registerImage("map_swamp_4.png"));
        MessageBus.mapPlainLands = (short) this.registerSprite(this.registerImage("map_plain_lands.png"));
        MessageBus.mapPlainLands2 = (short) this.registerSprite(this.registerImage("map_plain_lands_2.png"));
        MessageBus.mapPlainLands3 = (short) this.registerSprite(this.registerImage("map_plain_lands_3.png"));
        MessageBus.mapPlainLands4 = (short) this.registerSprite(this.registerImage("map_plain_lands_4.png"));
        MessageBus.mapMountain = (short) this.registerSprite(this.registerImage("map_mountain.png"));
        MessageBus.mapMountain2 = (short) this.registerSprite(this.registerImage("map_mountain_2.png"));
        MessageBus.mapMountain3 = (short) this.registerSprite(this.registerImage("map_mountain_3.png"));
        MessageBus.mapMountain4 = (short) this.registerSprite(this.registerImage("map_mountain_4.png"));
        MessageBus.mapJungle = (short) this.registerSprite(this.registerImage("map_jungle.png"));
        MessageBus.mapJungle2 = (short) this.registerSprite(this.registerImage("map_jungle_2.png"));
        MessageBus.mapJungle3 = (short) this.registerSprite(this.registerImage("map_jungle_3.png"));
        MessageBus.mapJungle4 = (short) this.registerSprite(this.registerImage("map_jungle_4.png"));
        MessageBus.snowLeopard = (short) this.registerSpriteSized(this.registerImage("snow_leopard.png"), dp(100), dp(100));
        MessageBus.penguin = (short) this.registerSpriteSized(this.registerImage("penguin.png"), dp(60), dp(64));
        MessageBus.polarBear = (short) this.registerSpriteSized(this.registerImage("polar_bear.png"), dp(100), dp(100));
        MessageBus.seal = (short) this.registerSpriteSized(this.registerImage("seal.png"), dp(74), dp(61));
        MessageBus.lion = (short) this.registerSpriteSized(this.registerImage("lion.png"), dp(100), dp(100));
        MessageBus.elephant = (short) this.registerSpriteSized(this.registerImage("elephant.png"), dp(110), dp(100));
        MessageBus.giraffe = (short) this.registerSpriteSized(this.registerImage("giraffe.png"), dp(100), dp(100));
        MessageBus.rhinoceros = (short) this.registerSpriteSized(this.registerImage("rhinoceros.png"), dp(126), dp(100));
        MessageBus.camel = (short) this.registerSpriteSized(this.registerImage("camel.png"), dp(100), dp(100));
        MessageBus.gorilla = (short) this.registerSpriteSized(this.registerImage("gorilla.png"), dp(100), dp(100));
        MessageBus.grizzlyBear = (short) this.registerSpriteSized(this.registerImage("grizzly_bear.png"), dp(100), dp(100));
        MessageBus.crocodile = (short) this.registerSpriteSized(this.registerImage("crocodile.png"), dp(136), dp(85));
        MessageBus.bengalTiger = (short) this.registerSpriteSized(this.registerImage("bengal_tiger.png"), dp(100), dp(100));
        MessageBus.zebra = (short) this.registerSpriteSized(this.registerImage("zebra.png"), dp(100), dp(100));
        MessageBus.jaguar = (short) this.registerSpriteSized(this.registerImage("jaguar.png"), dp(100), dp(100));
        MessageBus.panda = (short) this.registerSpriteSized(this.registerImage("panda.png"), dp(76), dp(62));
        MessageBus.kangaroo = (short) this.registerSpriteSized(this.registerImage("kangaroo.png"), dp(100), dp(126));
        MessageBus.gazelle = (short) this.registerSpriteSized(this.registerImage("gazelle.png"), dp(100), dp(100));
        MessageBus.flamingo = (short) this.registerSpriteSized(this.registerImage("flamingo.png"), dp(68), dp(102));
        MessageBus.horse = (short) this.registerSpriteSized(this.registerImage("horse.png"), dp(100), dp(100));
        MessageBus.tree = (short) this.registerSpriteSized(this.registerImage("tree.png"), dp(136), dp(197));
        MessageBus.palm = (short) this.registerSpriteSized(this.registerImage("palm.png"), dp(102), dp(123));
        MessageBus.palm2 = (short) this.registerSpriteSized(this.registerImage("palm_2.png"), dp(60), dp(86));
        MessageBus.plant = (short) this.registerSpriteSized(this.registerImage("plant.png"), dp(74), dp(60));
        MessageBus.plant2 = (short) this.registerSpriteSized(this.registerImage("plant_2.png"), dp(70), dp(46));
        MessageBus.plantAnimal = (short) this.registerSpriteSized(this.registerImage("plant_animal.png"), dp(112), dp(112));
        MessageBus.flower = (short) this.registerSpriteSized(this.registerImage("flower.png"), dp(80), dp(87));
        MessageBus.wcDoor = (short) this.registerSpriteSized(this.registerImage("wc_door.png"), dp(63), dp(60));
        MessageBus.balloons = (short) this.registerSpriteSized(this.registerImage("balloons.png"), dp(24), dp(39));
        MessageBus.clock = (short) this.registerSprite(this.registerImage("clock.png"));
        // registerTile is registerStrip with count 32 and mode 0. This pair gets strip indices 0
        // and 1 and differs only in mode.
        MessageBus.tileStrip = (short) this.registerTile(dp(17));
        MessageBus.tileStripAlt = (short) this.registerStrip(dp(17), 32, 1);
        // Thirteen slots, ids 0 to 12 as registered below. These id numbers are what play,
        // isPlaying and preloadSound use elsewhere in this class. The two .mid tracks are
        // registered with -1 and the effects with 1 as the third argument.
        this.sound = new SoundManager(13);
        this.sound.addSound(0, "/music.mid", -1, -1L);
        this.sound.addSound(1, "/ingame_music.mid", -1, -1L);
        this.sound.addSound(2, "/building.amr", 1, -1L);
        this.sound.addSound(3, "/win.amr", 1, -1L);
        this.sound.addSound(4, "/lose.amr", 1, -1L);
        this.sound.addSound(5, "/coin.amr", 1, -1L);
        this.sound.addSound(6, "/trash.amr", 1, -1L);
        this.sound.addSound(7, "/zoo_opens.amr", 1, -1L);
        this.sound.addSound(8, "/zoo_env0.amr", 1, -1L);
        this.sound.addSound(9, "/zoo_env1.amr", 1, -1L);
        this.sound.addSound(10, "/zoo_env2.amr", 1, -1L);
        this.sound.addSound(11, "/zoo_env3.amr", 1, -1L);
        this.sound.addSound(12, "/zoo_env4.amr", 1, -1L);
        // Capacity 4 matches the four key pairs scanned below.
        MessageBus.moreGames = new Vector(4);
        try {
            // Values compare case-insensitively, so TRUE or True also enable the feature; a
            // missing property leaves it off.
            final String enabledProperty = MessageBus.midlet.getAppProperty("MoreGames-Enabled");
            MessageBus.moreGamesEnabled = (enabledProperty != null && enabledProperty.toLowerCase().equals("true"));
            final String dynamicProperty = MessageBus.midlet.getAppProperty("MoreGames-Dinamic");
            MessageBus.moreGamesDynamic = (dynamicProperty != null && dynamicProperty.toLowerCase().equals("true"));
            byte[] resource;
            // The description file is read only when the feature is on. A missing file gives null
            // from readResource, and parsing is skipped.
            if (MessageBus.moreGamesEnabled && (resource = this.readResource("gmg_app_description.txt")) != null) {
                final String description = new String(resource, "UTF-8");
                final String[] lines = StringTable.split(description, '\n');
                final String[] urlKeys = {"MoreGames-App1", "MoreGames-App2", "MoreGames-App3", "MoreGames-Operator"};
                final String[] textKeys = {"TEXT_ID_MORE_GAMES_APP1_TEXT", "TEXT_ID_MORE_GAMES_APP2_TEXT", "TEXT_ID_MORE_GAMES_APP3_TEXT", "TEXT_ID_MORE_GAMES_OPERATOR_TEXT"};
                // For each of the four slots, every line is scanned for that slot's URL key and
                // text key. The value is whatever follows the first colon, trimmed, so a later
                // colon inside the value is kept. A later matching line overwrites an earlier one.
                for (int i = 0; i < 4; ++i) {
                    String url = null;
                    String text = null;
                    for (int j = 0; j < lines.length; ++j) {
                        try {
                            if (lines[j].indexOf(urlKeys[i]) >= 0) {
                                url = lines[j].substring(lines[j].indexOf(':') + 1).trim();
                            }
                            if (lines[j].indexOf(textKeys[i]) >= 0) {
                                text = lines[j].substring(lines[j].indexOf(':') + 1).trim();
                            }
                        }
                        catch (Exception ex) {
                            // A line that throws while parsing clears both values found so far for
                            // this slot; later lines can still set them again.
                            url = null;
                            text = null;
                        }
                    }
                    // A slot is added only when both its URL and its text were found, so the list
                    // can hold fewer than four entries. The stored image index still follows the
                    // slot number i: a missing App2 leaves App3's entry at position 1 pointing at
                    // image app1Image + 2.
                    if (url != null && text != null) {
                        MessageBus.moreGames.addElement(new Object[] { url, text, new Byte((byte)(MessageBus.app1Image + i)) });
                    }
                }
            }
        }
        catch (Exception ex) {}
        // Screen metrics are read after the assets are registered. The same formulas run again
        // when message 26 reports a new size.
        MessageBus.width = this.getWidth();
        MessageBus.height = this.getHeight();
        MessageBus.halfWidth = MessageBus.width / 2;
        MessageBus.halfHeight = MessageBus.height / 2;
        // For example, 240 x 320 gives 0 and 320 x 240 gives 1; a square screen counts as 0.
        MessageBus.orientation = ((MessageBus.height >= MessageBus.width) ? (byte) 0 : (byte) 1);
        MessageBus.screenManager = new ScreenManager();
        MessageBus.screenManager.setBounds(0, 0, MessageBus.width, MessageBus.height);
        MessageBus.random = new Random();
        // Accounts load last. listProfiles and the account lookups read this list.
        loadAccounts();
    }

    /**
     * App properties that bound the entrance price, read with readInt.
     */
    public static final String LOWER_BOUND_KEY = "Entrance-Price-Min";
    public static final String UPPER_BOUND_KEY = "Entrance-Price-Max";

    /**
     * Reads an app property as an int; a missing or malformed value gives 0.
     */
    public static int readInt(final String key) {
        // A null property makes trim throw and, like a non-numeric value, lands in the catch.
        // Surrounding spaces are accepted, so " 15 " gives 15.
        try {
            return Integer.parseInt(MessageBus.midlet.getAppProperty(key).trim());
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns its argument unchanged, so every frame size passed through it in loadResources is in
     * plain pixels; dp(17) is 17.
     */
    public static int dp(final int size) {
        return size;
    }

    /**
     * Pauses and marks every direction released, so no key stays marked held and keeps posting
     * repeats after the canvas returns.
     */
    public final void hideNotify() {
        super.hideNotify();
        this.pause();
        this.clearHeldKeys();
    }

    /**
     * The first call starts the game thread, which loads resources itself; every later call only
     * resumes.
     */
    public final void showNotify() {
        super.showNotify();
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
            return;
        }
        this.resume();
    }

    /**
     * Posts message 27 instead of pausing directly, so screenManager and sound are paused on the
     * game thread in queue order. The flag stops a second call from posting again.
     */
    public final void pause() {
        if (!this.paused) {
            this.paused = true;
            post(new Message((short) 27));
        }
    }

    /**
     * Mirror of pause: clears the flag and posts 28, which resumes screenManager and sound on the
     * game thread.
     */
    public final void resume() {
        if (this.paused) {
            this.paused = false;
            post(new Message((short) 28));
        }
    }

    /**
     * The new size travels as int[]{w, h} and is applied by message 26 on the game thread, where
     * the metrics, bounds and Graphics are refreshed.
     */
    public final void sizeChanged(final int w, final int h) {
        post(new Message((short) 26, new int[] { w, h }));
    }

    /**
     * Callable from any thread. It takes the queue's monitor, so a caller blocks while run is
     * draining, and null messages are dropped. When a handler inside run posts, that thread
     * already holds the lock, and the message goes to the end of the current drain.
     */
    public static void post(final Message message) {
        synchronized (MessageBus.messages) {
            if (message != null) {
                MessageBus.messages.addElement(message);
            }
        }
    }

    /**
     * Appends the batch in array order under one lock, so no other thread's message lands between
     * its elements. A null array and null elements are skipped.
     */
    public static void postAll(final Message[] batch) {
        synchronized (MessageBus.messages) {
            if (batch != null) {
                for (int i = 0; i < batch.length; ++i) {
                    if (batch[i] != null) {
                        MessageBus.messages.addElement(batch[i]);
                    }
                }
            }
        }
    }

    /**
     * Fills the current screen size black and flushes it at once.
     */
    private void clearScreen() {
        this.fillBlack(MessageBus.width, MessageBus.height);
    }

    /**
     * setColor keeps only the low 24 bits of -16777216 (0xFF000000), which are all zero, so the
     * fill is black. The clip is reset first so an earlier clip cannot limit the fill.
     */
    private void fillBlack(final int w, final int h) {
        this.graphics.setColor(-16777216);
        this.graphics.setClip(0, 0, w, h);
        this.graphics.fillRect(0, 0, w, h);
        this.flushGraphics();
    }

    /**
     * Game thread body. Loading happens here rather than in the constructor, then the first frame
     * is cleared and two messages start things off. Message 0 clears again. Message 61 shows a
     * FadeScreen given 60, case 60 shows one given 62, and case 62 picks StartScreen or
     * CreditsScreen.
     */
    public final void run() {
        this.loadResources();
        this.graphics = this.getGraphics();
        this.clearScreen();
        post(new Message((short) 0));
        post(new Message((short) 61));
        // Each pass drains the whole queue, fires key repeats, updates unless paused, paints,
        // flushes if needed and sleeps to fill 50 ms.
        while (!this.quitRequested) {
            this.frameStart = System.currentTimeMillis();
            // The lock is held for the whole drain, so input callbacks block until the queue is
            // empty. Messages that handlers post on this thread are appended and handled in this
            // same drain, because the loop checks isEmpty again after each one.
            synchronized (MessageBus.messages) {
                // Handle queued messages in order; each one is removed once processed
                while (!MessageBus.messages.isEmpty()) {
                    // The message is read but left at index 0 while its case runs, since a case
                    // may append more. It is removed only after the switch.
                    final Message message = (Message) MessageBus.messages.elementAt(0);
                    switch (message.type) {
                        // Full screen switches share one pattern: clear the screens, drop cached
                        // assets with releaseAll, forget held keys, add the new screen and
                        // refresh.
                        case 35: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            MessageBus.screenManager.addScreen(new CreditsScreen());
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        // Shows a dialog with string 1, passing message 34 (which quits in this
                        // switch) and 32 (which shows the menu).
                        case 33: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            MessageBus.screenManager.addScreen(new DialogScreen(StringTable.get(1), new Message((short) 34), new Message((short) 32)));
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 46: {
                            // message.data must be the String to show.
                            final String text = (String) message.data;
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            MessageBus.screenManager.addScreen(new TextScreen(text));
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 37: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            // FadeScreen is given message 32, whose case shows the menu.
                            final FadeScreen fadeScreen = new FadeScreen((byte) 2, new Message((short) 32));
                            MessageBus.screenManager.addScreen(fadeScreen);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 30: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            MessageBus.screenManager.addScreen(new StartScreen());
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 32: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            // Menu music (id 0) is restarted only when it is not already playing,
                            // so moving between menu screens keeps the track going.
                            if (!this.sound.isPlaying(0)) {
                                this.sound.stopAll();
                                this.sound.play(0);
                            }
                            MessageBus.screenManager.addScreen(new MenuScreen());
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 38: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            MessageBus.screenManager.addScreen(new SettingsScreen());
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        // data is Object[]{Account, Profile}. All sound stops before the game
                        // screen is built. The preload calls hand the game screen its sprite
                        // handles and sound ids, and in-game music (id 1) is added only when sound
                        // is enabled.
                        case 48: {
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            this.sound.stopAll();
                            final Object[] args = (Object[]) message.data;
                            final GameScreen gameScreen = new GameScreen((Account) args[0], (Profile) args[1]);
                            gameScreen.preloadSprite(MessageBus.border);
                            gameScreen.preloadSprite(MessageBus.scrollButtons);
                            gameScreen.preloadSprite(MessageBus.menuIconHl);
                            gameScreen.preloadSprite(MessageBus.actionMenuIconHl);
                            gameScreen.preloadSprite(MessageBus.actionMenuIcons);
                            gameScreen.preloadSprite(MessageBus.softkeys);
                            gameScreen.preloadSprite(MessageBus.mapCursor);
                            gameScreen.preloadSprite(MessageBus.plusMinusIcons);
                            gameScreen.preloadSprite(MessageBus.mapGrass);
                            gameScreen.preloadSprite(MessageBus.mapGrass2);
                            gameScreen.preloadSprite(MessageBus.mapGrass3);
                            gameScreen.preloadSprite(MessageBus.mapGrass4);
                            gameScreen.preloadSprite(MessageBus.mapBeachT);
                            gameScreen.preloadSprite(MessageBus.mapBeachB);
                            gameScreen.preloadSprite(MessageBus.mapBeachL);
                            gameScreen.preloadSprite(MessageBus.mapBeachR);
                            gameScreen.preloadSprite(MessageBus.mapBeachTL);
                            gameScreen.preloadSprite(MessageBus.mapBeachTR);
                            gameScreen.preloadSprite(MessageBus.mapBeachBL);
                            gameScreen.preloadSprite(MessageBus.mapBeachBR);
                            gameScreen.preloadSprite(MessageBus.mapBeachInnerTL);
                            gameScreen.preloadSprite(MessageBus.mapBeachInnerTR);
                            gameScreen.preloadSprite(MessageBus.mapBeachInnerBL);
                            gameScreen.preloadSprite(MessageBus.mapBeachInnerBR);
                            gameScreen.preloadSprite(MessageBus.mapRoadLR);
                            gameScreen.preloadSprite(MessageBus.mapRoadUD);
                            gameScreen.preloadSprite(MessageBus.mapRoadC);
                            gameScreen.preloadSprite(MessageBus.mapRoadLD);
                            gameScreen.preloadSprite(MessageBus.mapRoadRD);
                            gameScreen.preloadSprite(MessageBus.mapRoadLU);
                            gameScreen.preloadSprite(MessageBus.mapRoadRU);
                            gameScreen.preloadSprite(MessageBus.mapRoadLRU);
                            gameScreen.preloadSprite(MessageBus.mapRoadLUD);
                            gameScreen.preloadSprite(MessageBus.mapRoadRUD);
                            gameScreen.preloadSprite(MessageBus.mapRoadLRD);
                            gameScreen.preloadSprite(MessageBus.grassFadeOut);
                            gameScreen.preloadSprite(MessageBus.iceCreamShop);
                            gameScreen.preloadSprite(MessageBus.frenchFriesShop);
                            gameScreen.preloadSprite(MessageBus.burgerStore);
                            gameScreen.preloadSprite(MessageBus.restroom);
                            gameScreen.preloadSprite(MessageBus.zooEntrance);
                            gameScreen.preloadSprite(MessageBus.man);
                            gameScreen.preloadSprite(MessageBus.woman);
                            gameScreen.preloadSprite(MessageBus.child);
                            gameScreen.preloadSprite(MessageBus.child2);
                            gameScreen.preloadSprite(MessageBus.child3);
                            gameScreen.preloadSprite(MessageBus.animalKeeper);
                            gameScreen.preloadSprite(MessageBus.cleaner);
                            gameScreen.preloadSprite(MessageBus.greenKeeper);
                            gameScreen.preloadSprite(MessageBus.mapPolar);
                            gameScreen.preloadSprite(MessageBus.mapPolar2);
                            gameScreen.preloadSprite(MessageBus.mapPolar3);
                            gameScreen.preloadSprite(MessageBus.mapPolar4);
                            gameScreen.preloadSprite(MessageBus.mapDesert);
                            gameScreen.preloadSprite(MessageBus.mapDesert2);
                            gameScreen.preloadSprite(MessageBus.mapDesert3);
                            gameScreen.preloadSprite(MessageBus.mapDesert4);
                            gameScreen.preloadSprite(MessageBus.mapSwamp);
                            gameScreen.preloadSprite(MessageBus.mapSwamp2);
                            gameScreen.preloadSprite(MessageBus.mapSwamp3);
                            gameScreen.preloadSprite(MessageBus.mapSwamp4);
                            gameScreen.preloadSprite(MessageBus.mapPlainLands);
                            gameScreen.preloadSprite(MessageBus.mapPlainLands2);
                            gameScreen.preloadSprite(MessageBus.mapPlainLands3);
                            gameScreen.preloadSprite(MessageBus.mapPlainLands4);
                            gameScreen.preloadSprite(MessageBus.mapMountain);
                            gameScreen.preloadSprite(MessageBus.mapMountain2);
                            gameScreen.preloadSprite(MessageBus.mapMountain3);
                            gameScreen.preloadSprite(MessageBus.mapMountain4);
                            gameScreen.preloadSprite(MessageBus.mapJungle);
                            gameScreen.preloadSprite(MessageBus.mapJungle2);
                            gameScreen.preloadSprite(MessageBus.mapJungle3);
                            gameScreen.preloadSprite(MessageBus.mapJungle4);
                            gameScreen.preloadSprite(MessageBus.snowLeopard);
                            gameScreen.preloadSprite(MessageBus.penguin);
                            gameScreen.preloadSprite(MessageBus.polarBear);
                            gameScreen.preloadSprite(MessageBus.seal);
                            gameScreen.preloadSprite(MessageBus.lion);
                            gameScreen.preloadSprite(MessageBus.elephant);
                            gameScreen.preloadSprite(MessageBus.giraffe);
                            gameScreen.preloadSprite(MessageBus.rhinoceros);
                            gameScreen.preloadSprite(MessageBus.camel);
                            gameScreen.preloadSprite(MessageBus.gorilla);
                            gameScreen.preloadSprite(MessageBus.grizzlyBear);
                            gameScreen.preloadSprite(MessageBus.crocodile);
                            gameScreen.preloadSprite(MessageBus.bengalTiger);
                            gameScreen.preloadSprite(MessageBus.zebra);
                            gameScreen.preloadSprite(MessageBus.jaguar);
                            gameScreen.preloadSprite(MessageBus.panda);
                            gameScreen.preloadSprite(MessageBus.kangaroo);
                            gameScreen.preloadSprite(MessageBus.gazelle);
                            gameScreen.preloadSprite(MessageBus.flamingo);
                            gameScreen.preloadSprite(MessageBus.horse);
                            gameScreen.preloadSprite(MessageBus.buildingIcons);
                            gameScreen.preloadSprite(MessageBus.emoticons);
                            gameScreen.preloadSprite(MessageBus.clock);
                            gameScreen.preloadSprite(MessageBus.hudIcons);
                            gameScreen.preloadSprite(MessageBus.hudFont);
                            gameScreen.preloadSprite(MessageBus.trash);
                            gameScreen.preloadSprite(MessageBus.food);
                            gameScreen.preloadSprite(MessageBus.coin);
                            gameScreen.preloadSprite(MessageBus.fencePlainLands);
                            gameScreen.preloadSprite(MessageBus.fenceDesert);
                            gameScreen.preloadSprite(MessageBus.fencePolar);
                            gameScreen.preloadSprite(MessageBus.fenceSwamp);
                            gameScreen.preloadSprite(MessageBus.fenceMountain);
                            gameScreen.preloadSprite(MessageBus.fenceJungle);
                            gameScreen.preloadSprite(MessageBus.tree);
                            gameScreen.preloadSprite(MessageBus.palm);
                            gameScreen.preloadSprite(MessageBus.palm2);
                            gameScreen.preloadSprite(MessageBus.plant);
                            gameScreen.preloadSprite(MessageBus.plant2);
                            gameScreen.preloadSprite(MessageBus.plantAnimal);
                            gameScreen.preloadSprite(MessageBus.flower);
                            gameScreen.preloadSprite(MessageBus.wcDoor);
                            // Sound ids refer to the slots registered in loadResources; for
                            // example 2 is building.amr and 5 is coin.amr.
                            gameScreen.preloadSound((byte)2);
                            gameScreen.preloadSound((byte)5);
                            gameScreen.preloadSound((byte)6);
                            gameScreen.preloadSound((byte)8);
                            gameScreen.preloadSound((byte)9);
                            gameScreen.preloadSound((byte)10);
                            gameScreen.preloadSound((byte)11);
                            gameScreen.preloadSound((byte)12);
                            if (this.sound.soundEnabled) {
                                gameScreen.preloadSound((byte)1);
                            }
                            MessageBus.screenManager.addScreen(gameScreen);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        // Soft keys and select are one-shot: they call the current handler, if
                        // there is one, and touch no held state.
                        case 8: {
                            final Selectable handler = MessageBus.screenManager.softRightHandler;
                            if (handler != null) {
                                handler.onSoftRight();
                            }
                            break;
                        }
                        case 7: {
                            final Selectable handler = MessageBus.screenManager.softLeftHandler;
                            if (handler != null) {
                                handler.onSoftLeft();
                            }
                            break;
                        }
                        case 2: {
                            final Selectable handler = MessageBus.screenManager.selectHandler;
                            if (handler != null) {
                                handler.onSelect();
                            }
                            break;
                        }
                        // Direction press: marks the key held and sets its counter to -5, so the
                        // first repeat waits eight passes, then calls the handler once for the
                        // press itself.
                        case 6: {
                            this.rightHeld = true;
                            this.rightTicks = -5;
                            final Selectable handler = MessageBus.screenManager.rightHandler;
                            if (handler != null) {
                                handler.onRightPressed();
                            }
                            break;
                        }
                        case 5: {
                            this.leftHeld = true;
                            this.leftTicks = -5;
                            final Selectable handler = MessageBus.screenManager.leftHandler;
                            if (handler != null) {
                                handler.onLeftPressed();
                            }
                            break;
                        }
                        case 4: {
                            this.downHeld = true;
                            this.downTicks = -5;
                            final Selectable handler = MessageBus.screenManager.downHandler;
                            if (handler != null) {
                                handler.onDownPressed();
                            }
                            break;
                        }
                        case 3: {
                            this.upHeld = true;
                            this.upTicks = -5;
                            final Selectable handler = MessageBus.screenManager.upHandler;
                            if (handler != null) {
                                handler.onUpPressed();
                            }
                            break;
                        }
                        // Repeat messages come from the tick logic after the drain. They go to the
                        // same handler slot as the press, but to its repeat method.
                        case 20: {
                            final Selectable handler = MessageBus.screenManager.rightHandler;
                            if (handler != null) {
                                handler.onRightRepeat();
                            }
                            break;
                        }
                        case 19: {
                            final Selectable handler = MessageBus.screenManager.leftHandler;
                            if (handler != null) {
                                handler.onLeftRepeat();
                            }
                            break;
                        }
                        case 18: {
                            final Selectable handler = MessageBus.screenManager.downHandler;
                            if (handler != null) {
                                handler.onDownRepeat();
                            }
                            break;
                        }
                        case 17: {
                            final Selectable handler = MessageBus.screenManager.upHandler;
                            if (handler != null) {
                                handler.onUpRepeat();
                            }
                            break;
                        }
                        // Releases only clear the held flag and tell no handler. The tick counter
                        // is left as is, because the next press resets it.
                        case 13: {
                            this.rightHeld = false;
                            break;
                        }
                        case 12: {
                            this.leftHeld = false;
                            break;
                        }
                        case 11: {
                            this.downHeld = false;
                            break;
                        }
                        case 10: {
                            this.upHeld = false;
                            break;
                        }
                        // Pointer messages carry Integer[]{x, y} boxed by the pointer callbacks
                        // and reach screenManager in the order they arrived.
                        case 24: {
                            final Integer[] point = (Integer[]) message.data;
                            final int x = point[0].intValue();
                            final int y = point[1].intValue();
                            MessageBus.screenManager.pointerDragged(x, y);
                            break;
                        }
                        case 25: {
                            final Integer[] point = (Integer[]) message.data;
                            final int x = point[0].intValue();
                            final int y = point[1].intValue();
                            MessageBus.screenManager.pointerReleased(x, y);
                            break;
                        }
                        case 23: {
                            final Integer[] point = (Integer[]) message.data;
                            final int x = point[0].intValue();
                            final int y = point[1].intValue();
                            MessageBus.screenManager.pointerPressed(x, y);
                            break;
                        }
                        // A popup replaces the screens without releaseAll, so cached images and
                        // sprites stay loaded. data must be a PopupScreen.
                        case 49: {
                            MessageBus.screenManager.clear();
                            this.clearHeldKeys();
                            final PopupScreen screen = (PopupScreen) message.data;
                            MessageBus.screenManager.addScreen(screen);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 26: {
                            final int[] size = (int[]) message.data;
                            // data is int[]{width, height} from sizeChanged; the metrics follow
                            // the same formulas as in loadResources.
                            MessageBus.width = size[0];
                            MessageBus.height = size[1];
                            MessageBus.halfWidth = MessageBus.width / 2;
                            MessageBus.halfHeight = MessageBus.height / 2;
                            MessageBus.orientation = ((MessageBus.height >= MessageBus.width) ? (byte) 0 : (byte) 1);
                            MessageBus.screenManager.setBounds(0, 0, MessageBus.width, MessageBus.height);
                            MessageBus.screenManager.repaintArea(0, 0, MessageBus.width, MessageBus.height);
                            // The canvas may give a new off-screen buffer at the new size, so the
                            // Graphics is fetched again. A black frame is flushed at the new size
                            // before the screens repaint over it.
                            this.graphics = this.getGraphics();
                            this.fillBlack(MessageBus.width, MessageBus.height);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 57: {
                            // Shows a BuildingScreen as the display's current Displayable in place
                            // of this canvas, with its input fields taken from the BuildingInfo.
                            // Any other data type is ignored.
                            if (message.data instanceof BuildingInfo) {
                                final BuildingInfo buildingInfo = (BuildingInfo) message.data;
                                setScreen(new BuildingScreen(buildingInfo.inputTitle, buildingInfo.inputText, buildingInfo.inputMaxLength, buildingInfo.inputConstraints, buildingInfo));
                            }
                            break;
                        }
                        case 58: {
                            // data is Object[]{name, target}. The name is stored and applied only
                            // when the target is a BuildingInfo.
                            final Object[] args = (Object[]) message.data;
                            final String name = (String) args[0];
                            final Object target = args[1];
                            if (target instanceof BuildingInfo) {
                                final BuildingInfo buildingInfo = (BuildingInfo) target;
                                buildingInfo.setName(name);
                                buildingInfo.applyName();
                            }
                            break;
                        }
                        case 62: {
                            // Last step of the startup chain. With no readable settings record, 30
                            // shows StartScreen; otherwise the settings are already applied and 35
                            // shows CreditsScreen.
                            if (!this.loadSettings()) {
                                post(new Message((short) 30));
                                break;
                            }
                            post(new Message((short) 35));
                            break;
                        }
                        case 61: {
                            // First step of the startup chain, posted by run: a FadeScreen with
                            // mode 1, given message 60.
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            final FadeScreen fadeScreen = new FadeScreen((byte) 1, new Message((short) 60));
                            MessageBus.screenManager.addScreen(fadeScreen);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 60: {
                            // Second step: a FadeScreen with mode 0, given message 62.
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            final FadeScreen fadeScreen = new FadeScreen((byte) 0, new Message((short) 62));
                            MessageBus.screenManager.addScreen(fadeScreen);
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 36: {
                            // data is a Boolean. Turning music on unmutes and plays track 0
                            // whatever screen is showing; turning it off mutes and stops. Either
                            // way the settings record is rewritten at once.
                            this.musicOn = ((Boolean) message.data).booleanValue();
                            if (this.musicOn) {
                                this.sound.muted = false;
                                this.sound.play(0);
                            }
                            else {
                                this.sound.muted = true;
                                this.sound.stop();
                            }
                            this.saveSettings();
                            break;
                        }
                        case 31: {
                            // data is a Byte language index, saved right away.
                            MessageBus.language = ((Byte) message.data).byteValue();
                            this.saveSettings();
                            break;
                        }
                        case 27: {
                            // Pause and resume reach screenManager and sound here, on the game
                            // thread.
                            MessageBus.screenManager.pause();
                            this.sound.pause();
                            break;
                        }
                        case 28: {
                            MessageBus.screenManager.resume();
                            this.sound.resume();
                            break;
                        }
                        case 29: {
                            // Reposts each Message of a Message[] at the end of the queue, so they
                            // run after everything already queued in this drain; post drops null
                            // elements.
                            final Message[] batch = (Message[]) message.data;
                            for (int i = 0; i < batch.length; ++i) {
                                post(batch[i]);
                            }
                            break;
                        }
                        case 53: {
                            // data is Object[]{Selectable, Message}. It delivers the message
                            // straight to that target and skips a null target.
                            final Object[] args = (Object[]) message.data;
                            final Selectable selectable = (Selectable) args[0];
                            if (selectable != null) {
                                selectable.handle((Message) args[1]);
                            }
                            break;
                        }
                        case 50: {
                            // data is an Integer volume. This case does not save it; it is stored
                            // when a later message such as 51 or 36 writes the settings.
                            this.sound.setVolume(((Integer) message.data).intValue());
                            break;
                        }
                        case 51: {
                            this.saveSettings();
                            break;
                        }
                        case 1: {
                            // Full repaint request; setScreen posts it when this canvas becomes
                            // current again.
                            MessageBus.screenManager.repaintArea(0, 0, MessageBus.width, MessageBus.height);
                            break;
                        }
                        case 0: {
                            this.clearScreen();
                            break;
                        }
                        case 40: {
                            // Steps forward through moreGames with wrap-around (with three
                            // entries, index 2 becomes 0), then rebuilds the settings screen via
                            // 38.
                            ++MessageBus.moreGamesIndex;
                            if (MessageBus.moreGamesIndex >= MessageBus.moreGames.size()) {
                                MessageBus.moreGamesIndex = 0;
                            }
                            post(new Message((short) 38));
                            break;
                        }
                        case 39: {
                            // Steps back with wrap-around: with three entries, index 0 becomes 2.
                            --MessageBus.moreGamesIndex;
                            if (MessageBus.moreGamesIndex < 0) {
                                MessageBus.moreGamesIndex = MessageBus.moreGames.size() - 1;
                            }
                            post(new Message((short) 38));
                            break;
                        }
                        case 41: {
                            final Object[] game = (Object[]) MessageBus.moreGames.elementAt(MessageBus.moreGamesIndex);
                            if (MessageBus.moreGamesDynamic) {
                                try {
                                    MessageBus.midlet.platformRequest((String) game[0]);
                                    this.quitRequested = true;
                                }
                                catch (Exception ex) {}
                                break;
                            }
                            MessageBus.screenManager.clear();
                            releaseAll();
                            this.clearHeldKeys();
                            final String address = StringTable.replace((String) game[0], "http://", "");
                            MessageBus.screenManager.addScreen(new DialogScreen(StringTable.get(286).concat(" ").concat(address), new Message((short) 38), new Message((short) 38)));
                            MessageBus.screenManager.refresh();
                            break;
                        }
                        case 34: {
                            // Stops all sound and sets quitRequested. Messages queued after this
                            // one still run, and the loop exits at its next check.
                            this.sound.stopAll();
                            this.quitRequested = true;
                            break;
                        }
                        default:
                            break;
                    }
                    MessageBus.messages.removeElementAt(0);
                }
            }
            // Key repeats run after the drain; a repeat posted here is handled at the start of the
            // next pass.
            if (this.upHeld && ++this.upTicks >= 3) {
                this.upTicks = 0;
                post(MessageBus.upRepeat);
            }
            if (this.downHeld && ++this.downTicks >= 3) {
                this.downTicks = 0;
                post(MessageBus.downRepeat);
            }
            if (this.leftHeld && ++this.leftTicks >= 3) {
                this.leftTicks = 0;
                post(MessageBus.leftRepeat);
            }
            if (this.rightHeld && ++this.rightTicks >= 3) {
                this.rightTicks = 0;
                post(MessageBus.rightRepeat);
            }
            // While paused, screens are not updated, but paint still runs every pass.
            if (!this.paused) {
                MessageBus.screenManager.update();
            }
            MessageBus.screenManager.paint(this.graphics);
            // flushGraphics copies the off-screen buffer to the display. It is skipped when
            // screenManager reports nothing to flush.
            if (MessageBus.screenManager.needsFlush) {
                this.flushGraphics();
            }
            this.frameEnd = System.currentTimeMillis();
            this.frameDuration = this.frameEnd - this.frameStart;
            // Pads short frames to 50 ms: a 20 ms frame sleeps 30 ms. Frames of 50 ms or more, or
            // any frame with limitFrameRate off, go straight to the next pass.
            if (!MessageBus.limitFrameRate || this.frameDuration >= 50L) {
                continue;
            }
            try {
                Thread.sleep(50L - this.frameDuration);
            }
            catch (Exception ex) {}
        }
        // Reached only once quitRequested is set. Sound is stopped again and the midlet is
        // destroyed with unconditional set to false.
        this.sound.stopAll();
        MessageBus.midlet.destroyApp(false);
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when none matches. accounts must
     * already be loaded.
     */
    public static Account findAccount(final String name) {
        for (int i = 0; i < MessageBus.accounts.size(); ++i) {
            final Account account = (Account) MessageBus.accounts.elementAt(i);
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Same linear search, by id; listProfiles uses it to map store names back to accounts.
     */
    private static Account findAccountById(final short id) {
        for (int i = 0; i < MessageBus.accounts.size(); ++i) {
            final Account account = (Account) MessageBus.accounts.elementAt(i);
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns the account with this name, or adds one with an id one above the largest present:
     * ids 1 and 4 give 5, and an empty list gives 1. A new account is only added to the in-memory
     * list; saveAccounts writes it out.
     */
    public static Account getOrCreateAccount(final String name) {
        final Account account = findAccount(name);
        if (account != null) {
            return account;
        }
        short maxId = 0;
        for (int i = 0; i < MessageBus.accounts.size(); ++i) {
            final Account other = (Account) MessageBus.accounts.elementAt(i);
            if (other.id > maxId) {
                maxId = other.id;
            }
        }
        final Account created = new Account(name, (short)(maxId + 1));
        MessageBus.accounts.addElement(created);
        return created;
    }

    /**
     * Reads the at2users record: a short count, then a UTF name, short id and int score for each
     * account, the layout saveAccounts writes.
     */
    private static void loadAccounts() {
        MessageBus.accounts = new Vector();
        if (recordExists("at2users")) {
            // openRecord returns null on failure. Reading from null then throws into the catch
            // below and leaves an empty list, and closing it throws into the empty catch in
            // finally.
            final DataInputStream in = openRecord("at2users");
            try {
                final short count = in.readShort();
                for (int i = 0; i < count; ++i) {
                    final String name = in.readUTF();
                    final short id = in.readShort();
                    final int score = in.readInt();
                    final Account account = new Account(name, id, score);
                    MessageBus.accounts.addElement(account);
                }
            }
            catch (Exception ex) {
                // A short, corrupt or missing record counts as no accounts, as a missing store
                // does; the list must stay usable for the lookups and saves that follow.
                MessageBus.accounts = new Vector();
            }
            finally {
                try {
                    in.close();
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Writes the count, then name, id and score for each account, and replaces the at2users store
     * with the bytes. A write error returns before saveRecord, so the old record is kept.
     */
    public static void saveAccounts() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // writeShort keeps the low 16 bits and loadAccounts reads the count back signed, so
            // the stored count matches the list for up to 32767 accounts.
            dataOutputStream.writeShort(MessageBus.accounts.size());
            for (int i = 0; i < MessageBus.accounts.size(); ++i) {
                final Account account = (Account) MessageBus.accounts.elementAt(i);
                dataOutputStream.writeUTF(account.name);
                dataOutputStream.writeShort(account.id);
                dataOutputStream.writeInt(account.score);
            }
        }
        catch (Exception ex) {
            return;
        }
        finally {
            try {
                dataOutputStream.close();
            }
            catch (Exception ex) {}
        }
        saveRecord("at2users", byteArrayOutputStream.toByteArray());
    }

    /**
     * Builds Object[]{Account, Profile} pairs from record store names of the form s_<account
     * id>_<slot>. If the split yields s, 3 and 1, s_3_1 gives account 3 and slot 1, provided that
     * account is loaded. Names with missing or non-numeric parts throw inside the try and are
     * skipped, as are stores for unknown account ids.
     */
    public static Vector listProfiles() {
        final String[] names = RecordStore.listRecordStores();
        final Vector profiles = new Vector();
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                final String[] parts;
                if (names[i].startsWith("s_") && (parts = StringTable.split(names[i], '_')).length != 0) {
                    try {
                        final short accountId = Short.parseShort(parts[1]);
                        final byte slot = Byte.parseByte(parts[2]);
                        final Account account = findAccountById(accountId);
                        if (account != null) {
                            profiles.addElement(new Object[] { account, new Profile(slot) });
                        }
                    }
                    catch (Exception ex) {}
                }
            }
        }
        return profiles;
    }

    /**
     * Ends the game loop after its current pass, after which run stops sound and destroys the
     * midlet.
     */
    public final void quit() {
        this.quitRequested = true;
    }

    /**
     * Called on full screen switches, on popups and on hide, so a direction held across a switch
     * does not keep posting repeats to the new screen.
     */
    private void clearHeldKeys() {
        this.rightHeld = this.leftHeld = this.upHeld = this.downHeld = false;
    }

    /**
     * Maps a key code to one of the shared press messages; codes that match nothing post nothing.
     * The game action is tried first. getGameAction can throw for codes it does not recognise, and
     * that is caught so the raw-code switch below still runs.
     */
    public final void keyPressed(final int keyCode) {
        try {
            switch (this.getGameAction(keyCode)) {
                case Canvas.UP: {
                    post(MessageBus.upPressed);
                    return;
                }
                case Canvas.LEFT: {
                    post(MessageBus.leftPressed);
                    return;
                }
                case Canvas.RIGHT: {
                    post(MessageBus.rightPressed);
                    return;
                }
                case Canvas.DOWN: {
                    post(MessageBus.downPressed);
                    return;
                }
                case Canvas.FIRE: {
                    // FIRE counts as select when it comes from the device's FIRE key code or from
                    // KEY_NUM5.
                    if (keyCode == this.getKeyCode(Canvas.FIRE) || keyCode == Canvas.KEY_NUM5) {
                        post(MessageBus.selectPressed);
                        return;
                    }
                    // Soft keys reported as FIRE fall through to the key code checks below
                    if (keyCode == -6 || keyCode == -7 || keyCode == -20 || keyCode == -21 || keyCode == -22) {
                        break;
                    }
                    if (keyCode == -19) {
                        break;
                    }
                    // Any other code the platform reports as FIRE counts as select.
                    post(MessageBus.selectPressed);
                    return;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {}
        // Fallback for codes without a usable game action: the number keys 2, 4, 6, 8 and 5.
        switch (keyCode) {
            case Canvas.KEY_NUM2: {
                post(MessageBus.upPressed);
                return;
            }
            case Canvas.KEY_NUM8: {
                post(MessageBus.downPressed);
                return;
            }
            case Canvas.KEY_NUM4: {
                post(MessageBus.leftPressed);
                return;
            }
            case Canvas.KEY_NUM6: {
                post(MessageBus.rightPressed);
                return;
            }
            case Canvas.KEY_NUM5: {
                post(MessageBus.selectPressed);
                return;
            }
            default: {
                // The codes listed here are treated as the left soft key and the next list as the
                // right one. -6, -7 and -19 are also excluded from FIRE above, so they reach these
                // lists either way.
                if (keyCode == -6 || keyCode == -21 || keyCode == -202 || keyCode == 57345 || keyCode == 268566528) {
                    post(MessageBus.softLeftPressed);
                    return;
                }
                if (keyCode == -7 || keyCode == -22 || keyCode == -19 || keyCode == -203 || keyCode == 1769472 || keyCode == 57346) {
                    post(MessageBus.softRightPressed);
                    return;
                }
                try {
                    // Last resort by key name. A lowercased name containing soft with 1, or soft
                    // with left, is the left soft key; soft with 2, or soft with right, is the
                    // right one. The left test runs first, so a name matching both goes left.
                    // getKeyName can throw for unknown codes, and that is caught and ignored.
                    final String keyName = this.getKeyName(keyCode).toLowerCase();
                    if ((keyName.indexOf("soft") >= 0 && keyName.indexOf("1") >= 0) || (keyName.indexOf("left") >= 0 && keyName.indexOf("soft") >= 0)) {
                        post(MessageBus.softLeftPressed);
                        return;
                    }
                    if ((keyName.indexOf("soft") >= 0 && keyName.indexOf("2") >= 0) || (keyName.indexOf("right") >= 0 && keyName.indexOf("soft") >= 0)) {
                        post(MessageBus.softRightPressed);
                    }
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Posts release messages only for the four directions, by game action first and then by number
     * keys 2, 4, 6 and 8. Select and soft keys have no release message because their presses leave
     * no held state.
     */
    public final void keyReleased(final int keyCode) {
        try {
            switch (this.getGameAction(keyCode)) {
                case Canvas.UP: {
                    post(MessageBus.upReleased);
                    return;
                }
                case Canvas.LEFT: {
                    post(MessageBus.leftReleased);
                    return;
                }
                case Canvas.RIGHT: {
                    post(MessageBus.rightReleased);
                    return;
                }
                case Canvas.DOWN: {
                    post(MessageBus.downReleased);
                    return;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {}
        switch (keyCode) {
            case Canvas.KEY_NUM2: {
                post(MessageBus.upReleased);
                return;
            }
            case Canvas.KEY_NUM6: {
                post(MessageBus.rightReleased);
                return;
            }
            case Canvas.KEY_NUM8: {
                post(MessageBus.downReleased);
                return;
            }
            case Canvas.KEY_NUM4: {
                post(MessageBus.leftReleased);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Reads the language byte, music boolean and volume int in the order saveSettings writes them,
     * applying each as it goes. A missing store gives null from openRecord, so the first read
     * throws and false is returned. Values read before a failure stay applied.
     */
    private boolean loadSettings() {
        final DataInputStream in = openRecord("at2conf");
        try {
            MessageBus.language = in.readByte();
            this.musicOn = in.readBoolean();
            this.sound.muted = !this.musicOn;
            this.sound.setVolume(in.readInt());
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {}
        }
        return true;
    }

    /**
     * Writes the same three fields in the order loadSettings reads them and replaces the at2conf
     * store. A write error returns without touching the store.
     */
    private void saveSettings() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeByte(MessageBus.language);
            dataOutputStream.writeBoolean(this.musicOn);
            dataOutputStream.writeInt(this.sound.volume);
        }
        catch (Exception ex) {
            return;
        }
        finally {
            try {
                dataOutputStream.close();
            }
            catch (Exception ex) {}
        }
        saveRecord("at2conf", byteArrayOutputStream.toByteArray());
    }

    /**
     * Replaces a store with one holding just this data. The old store is deleted, then recreated
     * with a single record; as the first record of a new store it gets id 1, the id openRecord
     * reads. Errors are caught and not reported to the caller.
     */
    public static void saveRecord(final String name, final byte[] data) {
        deleteRecord(name);
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * A missing store makes deleteRecordStore throw, which is ignored, so deleting a name that
     * does not exist has no effect.
     */
    public static void deleteRecord(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {}
    }

    /**
     * getRecord returns the record's bytes as an array, and the store is closed before the stream
     * is handed back, so the stream does not keep the store open. Returns null when the store does
     * not exist or has no record 1.
     */
    public static DataInputStream openRecord(final String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            return dataInputStream;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Exact, case-sensitive match against this suite's store names. listRecordStores returns null
     * when there are none, which counts as absent.
     */
    public static boolean recordExists(final String name) {
        final String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                if (names[i].compareTo(name) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws from the Random created in loadResources.
     */
    public static int nextRandom(final int bound) {
        // Returns 0..bound-1; bound must be positive or Random.nextInt throws.
        return MessageBus.random.nextInt(bound);
    }

    // 16.16 fixed-point division
    public static final int fixedDiv(final int dividend, final int divisor) {
        // Worked example: 3.0 (196608) / 2.0 (131072) gives 98304, which is 1.5. The dividend is
        // widened to long before the shift so dividend << 32 cannot overflow. A divisor of 0
        // throws ArithmeticException.
        return (int)(((long)dividend << 32) / divisor >> 16);
    }

    /**
     * Multiplies two 16.16 fixed-point values in a long and shifts back 16 bits: 1.5 (98304) times
     * 2.0 (131072) gives 196608, which is 3.0. The result is cut to int, so products of 32768.0 or
     * more in magnitude wrap.
     */
    public static final int fixedMul(final int a, final int b) {
        return (int)((long)a * b >> 16);
    }

    /**
     * The pointer callbacks only queue the boxed coordinates; run hands them to screenManager on
     * the game thread.
     */
    public final void pointerPressed(final int x, final int y) {
        post(new Message((short) 23, new Integer[] { new Integer(x), new Integer(y) }));
    }

    public final void pointerReleased(final int x, final int y) {
        post(new Message((short) 25, new Integer[] { new Integer(x), new Integer(y) }));
    }

    public final void pointerDragged(final int x, final int y) {
        post(new Message((short) 24, new Integer[] { new Integer(x), new Integer(y) }));
    }

    /**
     * Appends {path, null} and returns its position, assigned in call order from 0. Nothing is
     * read from the jar here.
     */
    private static short registerImage(final String path) {
        final short index = (short) MessageBus.imageTable.size();
        final Object[] entry = new Object[2];
        entry[0] = path;
        entry[1] = null;
        MessageBus.imageTable.addElement(entry);
        return index;
    }

    /**
     * On first use, loads the image from the jar root by prefixing / to the stored path and caches
     * it in the entry. A bad index or failed load returns null and leaves the entry empty, so the
     * next call tries again.
     */
    public static Image getImage(final int index) {
        try {
            final Object[] entry = (Object[]) MessageBus.imageTable.elementAt(index);
            if (entry[1] == null) {
                entry[1] = Image.createImage(new StringBuffer().append("/").append((String) entry[0]).toString());
            }
            return (Image)entry[1];
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same as registerSpriteSized with a 0 x 0 frame, so the whole image is one frame.
     */
    private static short registerSprite(final int image) {
        return registerSpriteSized(image, 0, 0);
    }

    /**
     * Only records the image index and frame size; getSprite builds the Sprite later. The short
     * casts limit indices and sizes to 32767.
     */
    private static short registerSpriteSized(final int image, final int frameWidth, final int frameHeight) {
        final short index = (short) MessageBus.spriteTable.size();
        final Object[] entry = new Object[4];
        entry[0] = new Short((short) image);
        entry[1] = new Short((short)frameWidth);
        entry[2] = new Short((short)frameHeight);
        entry[3] = null;
        MessageBus.spriteTable.addElement(entry);
        return index;
    }

    /**
     * Builds and caches the Sprite on first use. A positive frame width and height split it into
     * frames of that size; otherwise it is one frame. If the image cannot load, nothing is cached
     * and null is returned, so a later call retries. A frame size that does not divide the image
     * also throws inside the try and gives null.
     */
    public static Sprite getSprite(final int index) {
        try {
            final Object[] entry = (Object[]) MessageBus.spriteTable.elementAt(index);
            if (entry[3] == null) {
                final short imageIndex = ((Short)entry[0]).shortValue();
                final short frameWidth = ((Short)entry[1]).shortValue();
                final short frameHeight = ((Short)entry[2]).shortValue();
                final Image image = getImage(imageIndex);
                if (image != null) {
                    entry[3] = ((frameWidth > 0 && frameHeight > 0) ? new Sprite(image, frameWidth, frameHeight) : new Sprite(image));
                }
            }
            return (Sprite)entry[3];
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shorthand for a strip with count 32 and mode 0.
     */
    private static short registerTile(final int size) {
        return registerStrip(size, 32, 0);
    }

    /**
     * Records the Animation constructor arguments; getStrip builds the Animation on first use.
     */
    private static short registerStrip(final int size, final int count, final int mode) {
        final short index = (short) MessageBus.stripTable.size();
        final Object[] entry = new Object[2];
        entry[0] = new int[] { size, count, mode };
        entry[1] = null;
        MessageBus.stripTable.addElement(entry);
        return index;
    }

    /**
     * Builds the Animation from the stored size, count and mode on first use and caches it; a bad
     * index returns null.
     */
    public static Animation getStrip(final int index) {
        try {
            final Object[] entry = (Object[]) MessageBus.stripTable.elementAt(index);
            final int[] params = (int[]) entry[0];
            if (entry[1] == null) {
                entry[1] = new Animation(params[0], params[1], params[2]);
            }
            return (Animation)entry[1];
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Drops the cached Image for one entry so the next getImage reloads it; a bad index is
     * ignored.
     */
    private static void releaseImage(final int index) {
        try {
            ((Object[]) MessageBus.imageTable.elementAt(index))[1] = null;
        }
        catch (Exception ex) {}
    }

    /**
     * Drops the cached Sprite and the cached Image it was built from; both are recreated on the
     * next getSprite.
     */
    public static void releaseSprite(final int index) {
        try {
            final Object[] entry = (Object[]) MessageBus.spriteTable.elementAt(index);
            releaseImage(((Short) entry[0]).shortValue());
            entry[3] = null;
        }
        catch (Exception ex) {}
    }

    /**
     * Clears every cached Image and Sprite, and releases and clears every cached Animation, then
     * requests garbage collection. The registrations stay, so every handle remains valid and
     * reloads on next use. run calls this on full screen switches; the popup case 49 does not.
     */
    private static void releaseAll() {
        for (int i = 0; i < MessageBus.imageTable.size(); ++i) {
            ((Object[]) MessageBus.imageTable.elementAt(i))[1] = null;
        }
        for (int j = 0; j < MessageBus.spriteTable.size(); ++j) {
            ((Object[]) MessageBus.spriteTable.elementAt(j))[3] = null;
        }
        for (int k = 0; k < MessageBus.stripTable.size(); ++k) {
            final Object[] entry = (Object[]) MessageBus.stripTable.elementAt(k);
            if (entry[1] != null) {
                ((Animation) entry[1]).release();
                entry[1] = null;
            }
        }
        System.gc();
    }

    /**
     * Reads a whole resource from the jar root into a byte array. A missing resource or failed
     * read returns null, and the stream is closed in finally either way.
     */
    final byte[] readResource(final String name) {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[128];
            // read starts at 0, so the first pass writes nothing and just performs the first read.
            // Reads go in 128-byte chunks until read returns -1.
            for (int read = 0; read != -1; read = resourceAsStream.read(buffer)) {
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            }
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                if (resourceAsStream != null) {
                    resourceAsStream.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * With a Displayable, shows it instead of this canvas. With null, makes this canvas current
     * again and posts message 1 for a full repaint. It is static, so it reaches the canvas through
     * instance.
     */
    public static void setScreen(final Displayable current) {
        if (current != null) {
            Display.getDisplay(MessageBus.midlet).setCurrent(current);
            return;
        }
        Display.getDisplay(MessageBus.midlet).setCurrent(MessageBus.instance);
        post(new Message((short) 1));
    }
}
