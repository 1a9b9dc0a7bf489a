import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet class. It displays menu items, provides interaction with
 * other classes and adopts user commands.
 */
public class GameMIDlet extends MIDlet {
	private static boolean debug = false;

	public PlayCanvas game = null;
	protected Display display = null;
	/**
	 * Static so other screens can read it as GameMIDlet.strings; it stays null until a GameMIDlet
	 * is constructed.
	 */
	public static Localizer strings = null;
	private MainMenu mainMenu = null;
	private SettingsMenu optionsMenu = null;
	private TextForm helpForm = null;
	
	/**
	 * startApp runs on the first start and again after every pause, so the intro is shown only
	 * while nothing is on screen yet; a resume keeps the current screen.
	 */
	protected final void startApp() throws MIDletStateChangeException {
		if (display.getCurrent() == null) {
			SoundManager.playIntro();
			IntroCanvas intro = new IntroCanvas(this);
			intro.start();
			display.setCurrent(intro);
		}
	}

	/**
	 * Order matters: strings must exist before the menus and forms read them, and resources are
	 * loaded before the help form asks for sprite 1.
	 */
	public GameMIDlet() {
		display = Display.getDisplay(this);
		strings = new Localizer(System.getProperty("microedition.locale"));
		
		mainMenu = new MainMenu(this, strings);
		
		ResourceLoader res = new ResourceLoader();
		res.loadAll();	// and start loading!

		helpForm = new TextForm(this, strings.get("instructions"),
				ResourceLoader.getSprite(1), strings.get("back"));
	}

	protected final void pauseApp() {}

	/**
	 * The unc flag is ignored; teardown always runs to the end and calls notifyDestroyed.
	 */
	protected final void destroyApp(boolean unc) throws MIDletStateChangeException {
		// "Unhook" the canvas from display
		display = null;

		// Make sure no game is running (if the player has used soft keys to exit)
		if (game != null) stopGame();
		
		// Silence!
		SoundManager.silence();

		// Clean resources, just in case
		ResourceLoader.unloadAll();
		
		// No more midlets for you!
		notifyDestroyed();
	}

	public static final void log(String msg) {
		if (debug) System.out.println(msg);
	}

	/**
	 * The thread is read before stop so the join waits on the thread that was running. An
	 * interrupt only ends the wait early, and game is cleared either way.
	 */
	private final synchronized void stopGame() {
		Thread gameThread = game.thread;
		game.stop();
		
		// Make sure it stopped...
		try {
			gameThread.join();
		} catch (InterruptedException e) {}
		
		game = null;
		
		// Free memory
		System.gc();
	}
	

	/**
	 * showMenu true means a game just ended. Only a score strictly above the stored one for the
	 * current difficulty opens score entry; an equal score goes straight to the menu.
	 */
	public final void resumeOrMenu(boolean showMenu) {
		// Free memory
		System.gc();
		
		// On exiting the game, player may wish to save his score
		if (showMenu) {
			mainMenu.removeGameItems();
			SoundManager.stopAll();
			int finalScore = GameController.getScore();
			if (finalScore > HighScores.getScore(LevelGenerator.difficulty)) {
				ScoreForm scoreEntry = new ScoreForm(this, HighScores.getName(LevelGenerator.difficulty),
						finalScore);
				display.setCurrent(scoreEntry);
				return;
			}
		}
		
		// Otherwise show the main menu with the first item selected
		mainMenu.addLoadItem();
		mainMenu.setSelected(0, true);
		display.setCurrent(mainMenu);
	}


	public final void startGame(byte[] data) {
		// A running game is always stopped first, so two game threads never run at once.
		if (game != null) stopGame();
		
		try {
			game = new PlayCanvas(this, data);
			game.start();
		} catch (Error e) {
			// An Error while building or starting the canvas is printed, and the menu stays, without
			// the game items.
			e.printStackTrace();
			game = null;
			mainMenu.removeGameItems();
			return;
		}
		display.setCurrent(game);
		mainMenu.addGameItems();
	}

	public final void showHighScores() {
		StringBuffer scoreList = new StringBuffer();
		
		// Levels run from 1 to 3, the same values stored as difficulty.
		for (int i = 1; i <= 3; i++) {
			scoreList.append(strings.get("level") + " " + i + ":\n   ");
			int score = HighScores.getScore(i);
			scoreList.append(score);
			scoreList.append(' ');
			scoreList.append(HighScores.getName(i));
			scoreList.append("\n\n");
		}
		TextForm scores = new TextForm(this, strings.get("high_scores"),
				scoreList.toString(), strings.get("back"));
		display.setCurrent(scores);
	}

	public final void saveScore(String name, int score) {
		HighScores.setName(LevelGenerator.difficulty, name);
		HighScores.setScore(LevelGenerator.difficulty, score);

		// Display updated list of high scores
		showHighScores();
	}

	public final void resumeGame() {
		display.setCurrent(game);
		game.needsPaint = true;
		PlayCanvas.requestRepaint();
	}

	public final void showSettings() {
		// The options menu is created on first use only
		if (optionsMenu == null)
			optionsMenu = new SettingsMenu(this, strings);
		display.setCurrent(optionsMenu);
	}

	public final void setOption(String name, boolean state) {
		if (name.equals(strings.get("vibra"))) {
			SettingsStore.setVibraEnabled(state);
			optionsMenu.updateVibra(state);
		} else
			if (name.equals(strings.get("sound"))) {
			SettingsStore.setSoundEnabled(state);
			optionsMenu.updateSound(state);
		} else
			if (name.equals(strings.get("hints"))) {
			SettingsStore.setHintsEnabled(state);
			optionsMenu.updateHints(state);
		}
	}

	public final void showLevels() {
		LevelSelectList levels = new LevelSelectList(this, strings);
		display.setCurrent(levels);
	}

	public final void showInstructions() {
		display.setCurrent(helpForm);
	}

	public final void showAbout() {
		TextForm credits = new TextForm(this, strings.get("about"),
				strings.get("about_text"), strings.get("back"));
		display.setCurrent(credits);
	}

	public final void quitApp() {
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) { e.printStackTrace(); }
	}

	public final void showMainMenu() {
		display.setCurrent(mainMenu);
	}

	/**
	 * Needs an existing game canvas; this reuses it and only resets its state instead of building
	 * a new one.
	 */
	public final void newGame() {	// start a fresh game
		PlayCanvas.saved = true;
		game.needsPaint = true;
		display.setCurrent(game);
		PlayCanvas.requestRepaint();
		game.gameLogic.phase = 8;
	}
}
