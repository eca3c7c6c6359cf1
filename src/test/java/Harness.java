import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the client as a user does and reads what its windows show.
 */
class Harness {
    static Messenger app;

    /** Writes IMconfig.txt into dir, one line each. */
    static void config(File dir, String... lines) throws Exception {
        try (PrintWriter w = new PrintWriter(new File(dir, "IMconfig.txt"))) {
            for (String line : lines)
                w.println(line);
        }
    }

    /** The client of user alice, nick Alice, against the backend at port, from the folder the tests run in. */
    static Messenger start(String password, int port, String sid) throws Exception {
        config(new File("."), "alice", "Alice", password, "localhost", "127.0.0.1", "" + port, sid);
        return launch();
    }

    /** Runs Messenger.main, which never returns, and waits for its window. */
    static Messenger launch() {
        Thread main = new Thread(() -> Messenger.main(new String[0]));
        main.setDaemon(true);
        main.start();
        waitFor("the main window", () -> {
            for (Frame f : Frame.getFrames())
                // a frame still in its constructor counts as showing, so wait for its list too
                if (f instanceof Messenger && f.isShowing() && ((Messenger) f).list != null)
                    app = (Messenger) f;
            return app != null;
        });
        return app;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static List<String> rows() {
        return Arrays.asList(app.list.getItems());
    }

    static void waitForRows(boolean present, String... rows) {
        waitFor((present ? "rows " : "no rows ") + Arrays.toString(rows), () -> {
            boolean all = true;
            for (String row : rows)
                all &= rows().contains(row) == present;
            return all;
        });
    }

    /** Chooses the menu item as the user does. */
    static void menu(String command) {
        MenuBar bar = app.getMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            Menu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                MenuItem item = menu.getItem(i);
                if (command.equals(item.getActionCommand())) {
                    EventQueue.invokeLater(() -> app.actionPerformed(
                            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
                    return;
                }
            }
        }
        fail("no menu item " + command);
    }

    /** Selects that row of the contact list as a click does; null clears the selection. */
    static void select(String row) throws Exception {
        EventQueue.invokeAndWait(() -> {
            int index = rows().indexOf(row);
            if (index < 0)
                app.list.deselect(app.list.getSelectedIndex());
            else
                app.list.select(index);
            app.list.itemStateChanged(new ItemEvent(app.list, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED));
        });
    }

    /** Waits for the message box of that title, reads its text and presses OK. */
    static String dialog(String title) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    found[0] = (Dialog) w;
            return found[0] != null;
        });
        // a box hidden before its modal loop has begun leaves the thread that showed it waiting
        waitFor("dialog " + title + " to wait for OK", Harness::boxWaits);
        String text = ((Label) find(found[0], Label.class).get(0)).getText();
        press(found[0], "   OK   ");
        return text;
    }

    /** True once a thread that showed a MessageBox waits in the box's modal loop. */
    static boolean boxWaits() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean inLoop = false;
            for (StackTraceElement frame : stack) {
                inLoop |= frame.getClassName().equals("java.awt.WaitDispatchSupport") && frame.getMethodName().equals("enter");
                if (inLoop && frame.getClassName().equals("MessageBox"))
                    return true;
            }
        }
        return false;
    }

    /** The shown window of that title, or one holding that button when the title is null. */
    static MsgChat window(String title, String button) {
        MsgChat[] found = new MsgChat[1];
        waitFor("window " + title + " " + button, () -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof MsgChat && f.isShowing() && (title == null || title.equals(f.getTitle()))
                        && (button == null || button(f, button) != null))
                    found[0] = (MsgChat) f;
            return found[0] != null;
        });
        return found[0];
    }

    static <T> List<Component> find(Container c, Class<T> type) {
        List<Component> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                list.add(child);
            if (child instanceof Container)
                list.addAll(find((Container) child, type));
        }
        return list;
    }

    static Button button(Container c, String label) {
        for (Component b : find(c, Button.class))
            if (label.equals(((Button) b).getLabel()))
                return (Button) b;
        return null;
    }

    /** Presses the button as a click does. */
    static void press(Container c, String label) {
        Button b = button(c, label);
        EventQueue.invokeLater(() -> {
            for (ActionListener l : b.getActionListeners())
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
        });
    }

    static TextField field(Container c, int index) {
        return (TextField) find(c, TextField.class).get(index);
    }

    /** Types the line into the chat window and presses the button. */
    static void say(MsgChat chat, String line, String button) {
        field(chat, 0).setText(line);
        press(chat, button);
    }

    /** The transcript's lines as { head, head colour, text, text colour }. */
    static List<String[]> transcript(MsgChat chat) {
        return new ArrayList<>(((ChatTextArea) find(chat, ChatTextArea.class).get(0)).lines);
    }

    static void waitForLine(MsgChat chat, String head, String text) {
        waitFor("line " + head + " " + text, () -> line(chat, head, text) != null);
    }

    static String[] line(MsgChat chat, String head, String text) {
        for (String[] line : transcript(chat))
            if (line[0].equals(head) && line[2].equals(text))
                return line;
        return null;
    }
}
