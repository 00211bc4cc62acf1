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
        screen.getCommandListener().commandAction(command(screen.getCommands(), label, screen.getTitle()), screen);
    }

    /** Presses the command with this label on the item, as its menu on the device does. */
    public static void press(Item item, String label) {
        item.getItemCommandListener().commandAction(command(item.commands, label, "the item"), item);
    }

    private static Command command(Vector commands, String label, String where) {
        for (int i = 0; i < commands.size(); i++)
            if (((Command) commands.elementAt(i)).getLabel().equals(label))
                return (Command) commands.elementAt(i);
        throw new AssertionError("no command " + label + " on " + where);
    }

    /** The index of the entry in a list or choice group, or -1. */
    public static int indexOf(Choice choice, String entry) {
        for (int i = 0; i < choice.size(); i++)
            if (choice.getString(i).equals(entry))
                return i;
        return -1;
    }

    private static int entry(Choice choice, String entry) {
        int index = indexOf(choice, entry);
        if (index < 0)
            throw new AssertionError("no entry " + entry);
        return index;
    }

    /** Moves to the entry of an implicit list and presses FIRE on it. */
    public static void select(List list, String entry) {
        list.setSelectedIndex(entry(list, entry), true);
        list.keyPressed(Display.getKeyCode(Canvas.FIRE));
    }

    /** Picks the entry of a choice group on a form, which tells the form's listener. */
    public static void choose(ChoiceGroup group, String entry) {
        group.setSelectedIndex(entry(group, entry), true);
        group.notifyStateChanged();
    }

    /** Activates an item's default command, as pressing FIRE on a link does. */
    public static void click(Item item) {
        item.select();
    }
}
