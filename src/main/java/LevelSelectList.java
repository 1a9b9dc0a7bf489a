import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class lets user select one of the available levels. 
 */
public final class LevelSelectList
	extends ListMenu
	implements CommandListener {
	// Attributes
	private GameMIDlet game = null;
	private int level;

	// Commands
	private Command backCommand = new Command(GameMIDlet.strings.get("back"), Command.BACK, 1);
	private Command selectCommand = new Command(GameMIDlet.strings.get("select"), Command.SCREEN, 2);

	/**
	 * While a game is in progress only its level is listed and no select command is offered, so
	 * the difficulty cannot change mid-game.
	 */
	public LevelSelectList(GameMIDlet game, Localizer strings) {
		super((MainMenu.gameItemsAdded) ? strings.get("current_l") : strings.get("select_l"),
				List.IMPLICIT);
		this.game = game;
		
		// Examine last difficulty level
		try {
			// Difficulty is 1 to 3 and list rows are level - 1; if it cannot be read, level 1 is
			// used.
			level = SettingsStore.getDifficulty();
		} catch (Exception e) {
			e.printStackTrace();
			level = 1;
		}
		
		// Add all level numbers if a game hasn't been started yet
		if (!MainMenu.gameItemsAdded) {
			for (int i = 0; i < 3; i++)
				addItem(strings.get("level") + " " + (i + 1), null);
			// Select the current level
			setSelected(level - 1, true);
			// Put a special mark on a selected level
			setChosen(level - 1);
		} else {
			// Only show the current level otherwise
			addItem(strings.get("level") + " " + level, null);
			setChosen(0);
		}
		
		// Change the menu appearance
		setOrigin(62, 23);
		setAlign(1);
		
		// Commands!
		addCommand(backCommand);
		if (!MainMenu.gameItemsAdded)
			addCommand(selectCommand);
	}

	/**
	 * Selection is ignored while a game runs. Row 0 stores level 1, both in settings and in
	 * LevelGenerator.difficulty.
	 */
	public final void commandAction(Command command, Displayable d) {
		// Accept the level?
		if (((command == List.SELECT_COMMAND) || (command == selectCommand)) && (!MainMenu.gameItemsAdded)) {
			// Remember the new level
			int selectedLevel = getSelected() + 1;
			SettingsStore.setDifficulty(selectedLevel);
			LevelGenerator.difficulty = selectedLevel;
			setChosen(selectedLevel - 1);	// mark a currently selected level
			repaint();
		}

		// "Back" command was activated
		if (command == backCommand) game.showMainMenu();
	}
}
