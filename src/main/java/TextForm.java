/*
 * Builds a read-only screen holding either a plain text body or an instructions page that mixes
 * item pictures loaded from the application's resources with localized captions. Both constructors
 * attach one BACK command labelled with the given text and make the form its own command listener,
 * so leaving the screen always goes back to the midlet's main menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;

/**
 * This class displays a screen with a title, text and one command.
 */
public final class TextForm
	extends Form
	implements CommandListener {

	private GameMIDlet game;

	public TextForm(GameMIDlet midlet, String title, String text, String command) {
		// Build the form
		super(title);
		game = midlet;
		append(text);
		addCommand(new Command(command, Command.BACK, 1));
		setCommandListener(this);
	}
	
	public TextForm(GameMIDlet midlet, String title, AnimatedSprite icon, String command) {
		// Build the instructions form with item pictures
		super(title);
		game = midlet;
		append(GameMIDlet.strings.get("instr_text") + "\n");
		try {
			// If any picture fails to load, the IOException skips every later picture and caption,
			// but the back command is still added after the catch.
			append(new ImageItem("", Image.createImage("/spr/bomb.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_blast"));
			append(GameMIDlet.strings.get("it_bd") + "\n");
			// The spacer is PlayCanvas.width wide and 10 pixels high, adding vertical space after
			// the first item's entry.
			append(new Spacer(PlayCanvas.width, 10));
			append(new ImageItem("", Image.createImage("/spr/color.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_color"));
			append(GameMIDlet.strings.get("it_cd") + "\n");
			append(new ImageItem("", Image.createImage("/spr/jocker.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_jocker"));
			append(GameMIDlet.strings.get("it_jd") + "\n");
			append(new ImageItem("", Image.createImage("/spr/mult.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_mult"));
			append(GameMIDlet.strings.get("it_multd") + "\n");
			append(new ImageItem("", Image.createImage("/spr/skip.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_skip"));
			append(GameMIDlet.strings.get("it_skipd") + "\n");

			append(new ImageItem("", Image.createImage("/spr/mixer.png"), Item.LAYOUT_LEFT, ""));
			append(" " + GameMIDlet.strings.get("it_mixer"));
			append(GameMIDlet.strings.get("it_mixd") + "\n");
			append("  ");
			append(GameMIDlet.strings.get("control") + "\n");
			append(GameMIDlet.strings.get("controld"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		addCommand(new Command(command, Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Any command leads to the main menu; neither c nor d is examined.
	 */
	public final void commandAction(Command c, Displayable d) {
		game.showMainMenu();
	}
}
