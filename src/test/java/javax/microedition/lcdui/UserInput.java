package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Test helper: acts on a screen as the user of the phone would. MicroEmulator keeps a screen's
 * commands and listener package-private, so this helper lives in its package.
 */
public final class UserInput {

    private UserInput() {
    }

    /** Presses the command with this label on the screen. */
    public static void press(Displayable screen, String label) {
        Vector commands = screen.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                screen.getCommandListener().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Moves to the entry of an implicit list and presses FIRE on it. */
    public static void select(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                list.keyPressed(Display.getKeyCode(Canvas.FIRE));
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle());
    }

    /** Picks the entry of a choice group on a form, which tells the form's listener. */
    public static void choose(ChoiceGroup group, String entry) {
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(entry)) {
                group.setSelectedIndex(i, true);
                group.notifyStateChanged();
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + group.getLabel());
    }

    /** Activates an item's default command, as pressing FIRE on a link does. */
    public static void click(Item item) {
        item.select();
    }
}
