package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text input on the display in place of the canvas. OK posts 58 {text, target}; OK and cancel
 * both give the display back to the canvas.
 */
public final class BuildingScreen extends TextBox implements CommandListener {
    private final Object target;
    private final Command ok;

    public BuildingScreen(final String title, final String text, final int maxLength, final int constraints, final Object target) {
        super(title, text, maxLength, constraints);
        this.target = target;
        this.ok = new Command(StringTable.get(5), Command.OK, 1);
        this.addCommand(this.ok);
        this.addCommand(new Command(StringTable.get(6), Command.CANCEL, 1));
        this.setCommandListener(this);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.ok) {
            MessageBus.post(new Message((short) 58, new Object[] { this.getString(), this.target }));
        }
        MessageBus.setScreen(null);
    }
}
