/*
 * Builds the main menu list and maps each selected label to a GameMIDlet action. Continue, finish
 * and save game are inserted only while a game is running, and the load entry only once a save
 * exists. Static flags stop either group from being added or removed twice.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends ListMenu
  implements CommandListener
{
  protected static boolean gameItemsAdded = false;
  protected static boolean loadItemAdded = false;
  private GameMIDlet midlet;
  private Localizer localizer;
  private Command selectCommand;

  public MainMenu(GameMIDlet midlet, Localizer localizer)
  {
    super(null, 3);
    this.midlet = midlet;
    this.localizer = localizer;
    addItem(localizer.get("new_game"), null);
    if (SaveManager.hasSavedGame())
    {
      addItem(localizer.get("load_game"), null);
      loadItemAdded = true;
    }
    addItem(localizer.get("high_scores"), null);
    addItem(localizer.get("difficulty"), null);
    addItem(localizer.get("settings"), null);
    addItem(localizer.get("instructions"), null);
    addItem(localizer.get("about"), null);
    setAlign(1);
    addCommand(new Command(localizer.get("exit"), Command.EXIT, 1));
    addCommand(selectCommand = new Command(localizer.get("select"), Command.SCREEN, 2));
  }

  public final void addGameItems()
  {
    if (!gameItemsAdded)
    {
      // The indices assume later items shift down, so the list becomes continue, finish, new game,
      // save game, then the rest.
      insertItem(0, this.localizer.get("continue"), null);
      insertItem(1, this.localizer.get("finish"), null);
      insertItem(3, this.localizer.get("save_game"), null);
      gameItemsAdded = true;
    }
  }

  public final void removeGameItems()
  {
    if (gameItemsAdded)
    {
      // Undoes addGameItems: after two removals at index 0 drop continue and finish, save game
      // sits at index 1.
      removeItem(0);
      removeItem(0);
      removeItem(1);
      gameItemsAdded = false;
    }
  }

  public final void addLoadItem()
  {
    if ((SaveManager.hasSavedGame()) && (!loadItemAdded))
    {
      // With the game items present, index 4 falls right after save game.
      insertItem(4, this.localizer.get("load_game"), null);
      loadItemAdded = true;
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if ((command == List.SELECT_COMMAND) || (command == selectCommand))
    {
      // Items are matched by their localized text, so every label must differ from the others.
      String item = getItem(getSelected());
      if (item.equals(this.localizer.get("new_game")))
        this.midlet.startGame(null);
      else if (item.equals(this.localizer.get("continue")))
        this.midlet.resumeGame();
      else if (item.equals(this.localizer.get("finish")))
        this.midlet.newGame();
      else if (item.equals(this.localizer.get("save_game")))
      {
        SaveManager.saveGame(this.midlet.game);
        PlayCanvas.showSaved = true;
        this.midlet.resumeGame();
      }
      else if (item.equals(this.localizer.get("load_game")))
        this.midlet.startGame(SaveManager.loadGame());
      else if (item.equals(this.localizer.get("high_scores")))
        this.midlet.showHighScores();
      else if (item.equals(this.localizer.get("difficulty")))
        this.midlet.showLevels();
      else if (item.equals(this.localizer.get("settings")))
        this.midlet.showSettings();
      else if (item.equals(this.localizer.get("instructions")))
      {
        this.midlet.showInstructions();
      }
      else if (item.equals(this.localizer.get("about")))
        this.midlet.showAbout();
    }
    else
    {
      // Any command other than select, here the exit command, quits the application.
      this.midlet.quitApp();
    }
  }
}
