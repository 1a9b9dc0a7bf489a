/*
 * Builds a form that shows the achieved score and an editable name field prefilled with the given
 * name, and its only command hands the typed name and the stored score to the MIDlet's saveScore.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ScoreForm extends Form implements CommandListener {
	private TextField nameField;
	private GameMIDlet game;
	private int score;
	
	public ScoreForm(GameMIDlet midlet, String name, int sc) {
		super(GameMIDlet.strings.get("congrat"));
		
		game = midlet;
		score = sc;
		
		append(GameMIDlet.strings.get("hs_title") + '\n' + "   " + sc);
		
		// The field accepts at most 8 characters of any kind.
		nameField = new TextField(GameMIDlet.strings.get("hs_name"), name, 8, TextField.ANY);
		append(nameField);
		
		addCommand(new Command(GameMIDlet.strings.get("save"), Command.CANCEL, 1));
		
		setCommandListener(this);
		
	}
	
	public final void commandAction(Command command, Displayable disp) {
		game.saveScore(nameField.getString(), score);
	}
}
