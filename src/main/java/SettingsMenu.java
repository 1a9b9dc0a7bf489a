import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Three toggle items. Indexes 0, 1 and 2 must stay in step with the setItem calls and the switch
 * in commandAction.
 */
public final class SettingsMenu extends ListMenu implements CommandListener {
	private GameMIDlet midlet;
	private Localizer strings;
	private String soundLabel, vibraLabel, hintsLabel;
	private Command selectCommand;
	
	public
	SettingsMenu(GameMIDlet midlet, Localizer strs) {
		super(strs.get("settings"), 3);
		this.midlet = midlet;
		this.strings = strs;
		
		// Item 0 shows isSoundEnabled, item 1 isVibraEnabled and item 2 isHintsEnabled.
		// commandAction reads the same getters in the same order.
		String onOff = onOffText( SettingsStore.isSoundEnabled() ) ;
		
			soundLabel = strs.get("sound");
		addItem(soundLabel + "  " + onOff, null);
		
		onOff = onOffText( SettingsStore.isVibraEnabled() ) ;
		
			vibraLabel = strs.get("vibra");
		addItem(vibraLabel + "  " + onOff, null);
		
		onOff = onOffText( SettingsStore.isHintsEnabled() ) ; 
		
			hintsLabel = strs.get("hints");
		addItem(hintsLabel + "  " + onOff, null);
		
		setOrigin(62, 7);
		addCommand(new Command(strs.get("back"), Command.BACK, 1));
		addCommand(selectCommand = new Command(strs.get("select"), Command.SCREEN, 2));
	}
	
	final 
	String onOffText(boolean present) {
		if (present)
			return strings.get("on");
		
		return strings.get("off");
	}
	
	final 
	void updateSound(boolean value) {
		String onOff = onOffText(value);
		
		setItem(0, soundLabel + "  " + onOff, null);
	}
	
	final
	void updateVibra(boolean value) {
		String onOff = onOffText(value);
		
		setItem(1, vibraLabel + "  " + onOff, null);
	}
	
	final
	void updateHints(boolean value) {
		String onOff = onOffText(value);
		
		setItem(2, hintsLabel + "  " + onOff, null);
	}
	
	public final
	void commandAction(Command cmd, Displayable disp) {
		// Both selection and selectCommand toggle the focused item. Any other command returns to the
		// main menu.
		if (cmd == List.SELECT_COMMAND || cmd == selectCommand) {
			
			//get the index of the selected (focused) item
			int index = getSelected();
			switch (index) {
				case 0 : {
					boolean value = SettingsStore.isSoundEnabled() ;
					// The option is keyed by its label text. The value written is the inverse of
					// the one just read.
					midlet.setOption(soundLabel, !value);
					updateSound(!value);
					
					// value is the old setting: switching sound off stops all sound, and switching
					// it on plays the intro.
					if (value) {
						SoundManager.stopAll();
					} else {
						SoundManager.playIntro();
					}
					
					break;
				}
				case 1 : {
					boolean value = SettingsStore.isVibraEnabled() ;
					midlet.setOption(vibraLabel, !value);
					updateVibra(!value);
					break;
				}
				case 2 : {
					boolean value = SettingsStore.isHintsEnabled() ;
					midlet.setOption(hintsLabel, !value);
					updateHints(!value);
					break;
				}
			}
			
			repaint(); // display the changes
			return;
		}
		midlet.showMainMenu();
	}
}
