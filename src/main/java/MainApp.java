import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainApp extends MIDlet {
    public static MainApp instance = null;
    public static GameState gameData;
    public MapView mapView;
    public FishingPlayer playerState;
    public GameCanvas gameCanvas;
    public TextDialog settings;
    public CommandQueue progress;
    public static final boolean enabled = true;
    public GameThread gameThread;
    public IntroCanvas tracker;
    public TrialCanvas gameScreen;

    /**
     * Sets instance first, because the SaveStore constructor reads MainApp.instance; if the launch
     * counter cannot be read or written, count stays 0.
     */
    public MainApp() {
        instance = this;
        display = Display.getDisplay(this);
        int count = 0;
        try {
            count = new SaveStore().bumpCounter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The trial screen gets 10 plus the launch count; for example, the third launch passes 13.
        gameScreen = new TrialCanvas(10 + count);
        gameThread = new GameThread();
        gameThread.setScreen(gameScreen);
        gameThread.start();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        display.setCurrent(gameScreen);
    }

    /**
     * Saves only once a game has started, and not while the dialog is visible or commands are
     * queued. Save errors are swallowed so exit still proceeds.
     */
    protected void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            if (settings.visible || !progress.isEmpty())
                return;
            try {
                // saveGame reads savedPosition rather than the player, so the live position is
                // copied in first.
                gameData.savedPosition[0] = playerState.positionX;
                gameData.savedPosition[1] = playerState.positionY;
                new SaveStore().saveGame();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clears instance after destroying, so later reads of MainApp.instance get null.
     */
    public void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Mode 0 starts a new game; any other mode restores the save. gameData and progress are
     * created before MapView and the other objects because their constructors cache them.
     */
    void startGame(int mode) {
        // The intro canvas is dropped before collecting so its memory can be reclaimed.
        tracker = null;
        System.gc();
        gameData = new GameState();
        settings = new TextDialog();
        progress = new CommandQueue();
        mapView = new MapView();
        playerState = new FishingPlayer();
        gameCanvas = new GameCanvas();
        gameCanvas.exiting = false;
        if (mode == 0)
            gameCanvas.newGame();
        else
            try {
                // Throws when no save record exists, which drops into the fresh-game fallback.
                new SaveStore().loadGame();
                ScriptRunner runner = new ScriptRunner(progress);
                // Any map name other than the village loads with mode 1 and the glebe script.
                if (gameData.mapName.equals("village.map")) {
                    gameCanvas.loadMap(gameData.mapName, 0);
                    runner.runScript("village.txt", null);
                } else {
                    gameCanvas.loadMap(gameData.mapName, 1);
                    runner.runScript("glebe.txt", null);
                }
                playerState.positionX = gameData.savedPosition[0];
                playerState.positionY = gameData.savedPosition[1];
                // Facing is not saved, so it is fixed on load.
                playerState.direction = 3;
                // Must run after the position is restored, since centering reads the player
                // position.
                mapView.centerOn();
            } catch (Exception ex) {
                // fall back to a fresh game when the save cannot be restored
                gameCanvas.newGame();
            }
        System.gc();
        gameCanvas.ready = true;
        gameCanvas.timerActive = true;
        gameCanvas.elapsedMillis = 0L;
        gameCanvas.lastTick = (new Date()).getTime();
        gameThread = new GameThread();
        gameThread.setScreen(gameCanvas);
        gameThread.start();
        display.setCurrent(gameCanvas);
    }

    public Display display;
}
