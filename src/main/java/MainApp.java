/*
 * MIDlet entry point that wires up the game's shared objects. The constructor increments a stored
 * launch counter and starts a loop thread that drives the trial canvas, and startApp shows that
 * canvas. startGame rebuilds the shared game objects in a fixed order, then either starts a fresh
 * game or restores the save before running a new loop thread over the game screen. Other classes
 * reach this state through the static instance and data fields. destroyApp writes the player
 * position into data and saves it, but only once a game screen exists and nothing is pending.
 */
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainApp extends MIDlet {
    /**
     * Set in the constructor and read by the constructors of MapView, Marker and SaveStore to
     * reach the shared objects; quit clears it.
     */
    public static MainApp instance = null;
    /**
     * Replaced by a new GameData each time startGame runs, so nothing should hold an older
     * reference across games.
     */
    public static GameData data;
    public MapView mapView;
    public Farmer player;
    public GameScreen gameCanvas;
    public PopupScreen popup;
    public CommandQueue commands;
    public static final boolean enabled = true;
    public LoopThread gameThread;
    public IntroCanvas intro;
    public TrialCanvas trialCanvas;

    public MainApp() {
        instance = this;
        display = Display.getDisplay(this);
        int count = 0;
        try {
            // If the record store fails, count stays 0 and the trial screen receives 10.
            count = new SaveStore().bumpCounter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The trial screen gets the runs left, 10 less the launch count; the third launch passes 7.
        trialCanvas = new TrialCanvas(10 - count);
        gameThread = new LoopThread();
        gameThread.setTask(trialCanvas);
        gameThread.startLoop();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        display.setCurrent(trialCanvas);
    }

    protected void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            // While a popup is open or queued commands remain, destroyApp returns without saving
            // anything.
            if (popup.visible || !commands.isEmpty())
                return;
            try {
                // saveGame serialises data.positions, so the live player coordinates are copied in
                // first.
                data.positions[0] = player.x;
                data.positions[1] = player.y;
                new SaveStore().saveGame();
            } catch (Exception ex) {
            }
        }
    }

    public void quit() {
        // notifyDestroyed does not itself call destroyApp, so the save must run before it.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Mode 0 starts a new game; any other mode restores the save. gameData and commands are
     * created before MapView and the other objects because their constructors cache them.
     */
    void startGame(int mode) {
        intro = null;
        // The intro reference is dropped first so the collector can reclaim it before the large
        // game objects are allocated.
        System.gc();
        data = new GameData();
        popup = new PopupScreen();
        commands = new CommandQueue();
        mapView = new MapView();
        player = new Farmer();
        gameCanvas = new GameScreen();
        gameCanvas.finished = false;
        if (mode == 0)
            gameCanvas.initGame();
        else
            try {
                new SaveStore().loadGame();
                ScriptEventHandler runner = new ScriptEventHandler(commands);
                // The saved map name picks both the loadMap mode and the script: village.map uses
                // mode 0 and village.txt, and every other name uses mode 1 and glebe.txt.
                if (data.mapName.equals("village.map")) {
                    gameCanvas.loadMap(data.mapName, 0);
                    runner.handleScript("village.txt", null);
                } else {
                    gameCanvas.loadMap(data.mapName, 1);
                    runner.handleScript("glebe.txt", null);
                }
                // The position is applied after loadMap and the script so that it overrides any
                // placement they make.
                player.x = data.positions[0];
                player.y = data.positions[1];
                player.animDir = 3;
                player.updateFrame();
                // centerOn reads the player position, so it has to follow the assignments above.
                mapView.centerOn();
            } catch (Exception ex) {
                // fall back to a fresh game when the save cannot be restored
                gameCanvas.initGame();
            }
        System.gc();
        gameCanvas.inputEnabled = true;
        gameCanvas.running = true;
        gameCanvas.elapsedMs = 0L;
        // The timing fields are reset just before the loop thread starts, so the time spent
        // loading is not counted as elapsed game time.
        gameCanvas.lastTickMs = (new Date()).getTime();
        gameThread = new LoopThread();
        gameThread.setTask(gameCanvas);
        gameThread.startLoop();
        display.setCurrent(gameCanvas);
    }

    public Display display;
}
