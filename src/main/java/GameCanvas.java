import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Base class for all game canvasses (interactive screens).
 * Keeps a list of items and maps keys to soft-key commands.
 */
public abstract class GameCanvas extends Canvas {
	// GUI item types
	final static int TEXT		= 0,
					 IMAGE 		= 1;
	protected int originY;		// draw items at (x, y)
	protected int originX;
	protected String title;
	
	
	protected int pageIndex;
	protected int anchor;
	protected int scrollOffset;
	protected int itemSpacing;
	protected int lineGap;
	/**
	 * Static, so each newly built canvas overwrites the size for every reader.
	 */
	public static int width, height;
	protected int selected;

	// Offscreen buffer when the device lacks double-buffering
	protected Image buffer = null;

	// Graphics state
	protected Image icon;	// title icon
	protected Vector items;	// list elements
	protected Font titleFont;
	protected Font bodyFont;
	protected Font smallFont;
	
	// Associate commands and softkeys
	protected Command leftCommand;
	protected Command rightCommand;


	/**
	 * Create a screen with given title, using the default font.
	 * 
	 * @param tt	screen title
	 */
	public GameCanvas(String tt) {
		width = getWidth();
		height = getHeight();
		icon = null;
		rightCommand = leftCommand = null;
		items = new Vector();
		selected = 0;
		Font defFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// All three fonts start out as the same large bold system font; the buffer is only created
		// when the device does not double-buffer.
		smallFont = bodyFont = titleFont = defFont;
		
		// Double-buffering
		if (!isDoubleBuffered())
			buffer = Image.createImage(width, height);

		// Set the parameters and display the list
		setTitle(tt);
	}


	/** Handle key events. */
	protected final synchronized void keyPressed(int keyCode) {
		// Keypad digits move or act directly. The raw codes below reach commandAction even when
		// the matching command is null, so commandAction must accept null.
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				handleAction(Canvas.UP);
				return;
				
			case Canvas.KEY_NUM4:
				handleAction(Canvas.LEFT);
				return;
				
			case Canvas.KEY_NUM5:
				handleSecondary();
				return;
	
			case Canvas.KEY_NUM6:
				handleAction(Canvas.RIGHT);
				return;
				
			case Canvas.KEY_NUM8:
				handleAction(Canvas.DOWN);
				return;

			case -1: case -6:
				commandAction(leftCommand, this);
				return;
				
			case -4: case -7:
				commandAction(rightCommand, this);
				return;
		}

		// Map device-specific soft key names
		String keyname = getKeyName(keyCode);
		// Key names differ between devices, so several spellings are tried; a later match
		// overrides an earlier one, and * and # act as the left and right soft keys too.
		int softkey = -1;
		// Unique key names
		if (keyname.indexOf("Softkey 1") >= 0)
			softkey = 0;
		if (keyname.indexOf("Softkey 4") >= 0)
			softkey = 1;
		if (keyname.indexOf("Left softkey") >= 0)
			softkey = 0;
		if (keyname.indexOf("Right softkey") >= 0)
			softkey = 1;
		if (keyname.indexOf("Send") >= 0)
			softkey = 1;
		if (keyname.indexOf("*") >= 0)
			softkey = 0;
		if (keyname.indexOf("#") >= 0)
			softkey = 1;
		if (keyname.indexOf("Left Soft Key") >= 0)
			softkey = 0;
		if (keyname.indexOf("Right Soft Key") >= 0)
			softkey = 1;
		if (keyname.indexOf("SOFT1") >= 0)
			softkey = 0;
		if (keyname.indexOf("SOFT2") >= 0)
			softkey = 1;
		switch (softkey) {
			case 0:	if (leftCommand != null)
						commandAction(leftCommand, this);
					return;
			case 1:	if (rightCommand != null)
						commandAction(rightCommand, this);
					return;
		}

		// Standard keys
		int action = -1;
		// An unmapped key code makes getGameAction throw; the key is then ignored.
		try { action = getGameAction(keyCode); }
		catch (IllegalArgumentException e2) { return; }

		switch (action) {
		case Canvas.UP:
			handleAction(Canvas.UP);
			break;
		case Canvas.DOWN:
			handleAction(Canvas.DOWN);
			break;
		// The left and right game actions fire the soft-key commands, while keypad 4 and 6 go to
		// handleAction.
		case Canvas.LEFT:
			commandAction(leftCommand, this);
			break;
		case RIGHT:
			commandAction(rightCommand, this);
			break;
		case Canvas.FIRE:
			handleSecondary();
			break;
		}
	}

	/**
	 * A held key repeats the press, synchronized the same way.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}


	/** Add a command to the list. */
	public final void addCommand(Command c) {
		// Figure out which softkey button to use
		if (c.getCommandType() == Command.EXIT) {
			// An EXIT command always takes the left slot, replacing what was there. Others fill
			// left, then right; a third is dropped with only a message.
			leftCommand = c;
			repaintAll();
			return;
		}
		
		// all others
		if (leftCommand == null)
			leftCommand = c;
		else if (rightCommand == null)
			rightCommand = c;
		else System.out.println("All softkey slots are busy!");
		repaintAll();
	}
	/** Command listeners are not used; commands go to commandAction directly. */
	public final void setCommandListener(CommandListener l) { ; }
	/** Set new list coordinates. */
	public final void setOrigin(int top, int left) {
		originY = top;
		originX = left;
	}
	// Figure out type of item on given position
	protected final int itemType(int idx) {
		// Items are told apart by class name, so only String and Image are recognized; any other
		// type gives -1, and itemWidth then returns -1.
		Object item = items.elementAt(idx);
		String itemClass = item.getClass().getName();
		if (itemClass.indexOf("Image") >= 0)
			return IMAGE;
		else if (itemClass.indexOf("String") >= 0)
			return TEXT;
		else return -1;
	}
	// Figure out width of item on given position
	protected final int itemWidth(int idx) {
		int width = -1;	
		
		switch (itemType(idx)) {
			case TEXT:
				width = bodyFont.stringWidth((String) items.elementAt(idx));
				break;
			case IMAGE:
				width = ((Image) items.elementAt(idx)).getWidth();
				break;
		}
		return width;
	}

	// Load title icon
	protected final void loadIcon(String imgName) {
		
		try {
			icon = ResourceLoader.loadSprite(imgName);
		} catch (IOException e) { e.printStackTrace(); }
	}

	/** Change the title font. */
	public final void setTitleFont(int face, int style, int size) {
		this.titleFont = Font.getFont(face, style, size);
		repaintAll();
	}

	/** Change the body font. */
	public final void setBodyFont(int face, int style, int size) {
		this.bodyFont = Font.getFont(face, style, size);
		repaintAll();
	}

	/** Change the small font. */
	public final void setSmallFont(int face, int style, int size) {
		this.smallFont = Font.getFont(face, style, size);
		repaintAll();
	}

	/** Change the list title. */
	public final void setTitle(String tt) {
		title = tt;
		repaintAll();
	}

	/** Add a new item to the list. */	
	public final void addItem(String str, Image img) {
		
		// When both are given they become two separate entries, string first.
		if (str != null) {
			items.addElement(str);
			repaintAll();
		}
		if (img != null) {
			items.addElement(img);
			repaintAll();
		}
	}

	/** Remove an item from the list. */
	public final void removeItem(int idx) {
		
		// A bad index is only logged; the list is left as it was.
		if ((idx < 0) || (idx >= items.size())) {
			System.err.println("Invalid item number: " + idx);
			return;
		}
		items.removeElementAt(idx);
		repaintAll();
	}

	/** Insert a list item into first (str) and second (img) place. */
	public final void insertItem(int idx, String str, Image img) {
		
		if ((idx < 0) || (idx > items.size())) {
			System.err.println("Invalid item number: " + idx);
			return;
		}

		// idx may equal the size, which appends. When both are given, the image ends up at idx and
		// the string right after it.
		if (str != null) {
			items.insertElementAt(str, idx);
			repaintAll();
		}
		if (img != null) {
			items.insertElementAt(img, idx);
			repaintAll();
		}
	}

	/** Replaces an item at list's (idx). */
	public final void setItem(int idx, String str, Image img) {
		
		if ((idx < 0) || (idx >= items.size())) {
			System.err.println("Invalid item number: " + idx);
			return;
		}
		
		// When both are given, the image overwrites the string at the same index.
		if (str != null) {
			items.setElementAt(str, idx);
			repaintAll();
		}
		if (img != null) {
			items.setElementAt(img, idx);
			repaintAll();
		}
	}

	// Handle a command
	abstract void commandAction(Command command, Displayable displayable);

	abstract void repaintAll();
	abstract void handleAction(int action);
	abstract void handleSecondary();
}
