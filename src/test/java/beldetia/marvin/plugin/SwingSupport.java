/*
 * Test helpers that poll for showing windows, collect the texts of a component tree, and press
 * buttons on the event dispatch thread. answerModal brings these together: it runs a blocking call
 * on a second thread while the calling thread finds the modal dialog and presses a button in it.
 */
package beldetia.marvin.plugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds windows and their texts, presses buttons, and answers modal dialogs from another thread.
 */
public final class SwingSupport {

    private SwingSupport() {
    }

    public static Window awaitWindow(Predicate<Window> match) throws InterruptedException {
        // Polls up to 200 times with a 50 ms pause, about ten seconds, and returns the first
        // showing window that matches.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    public static Window awaitWindowWithText(String text) throws InterruptedException {
        return awaitWindow(w -> texts(w).stream().anyMatch(t -> t.contains(text)));
    }

    /** The texts of the labels, buttons and text components in a container, but empty ones. */
    public static List<String> texts(Component c) {
        // Each component adds at most one text of its own, so the remove("") call below drops that
        // text when it is empty.
        List<String> texts = new ArrayList<String>();
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            texts.add(((JLabel) c).getText());
        } else if (c instanceof AbstractButton) {
            texts.add(((AbstractButton) c).getText());
        } else if (c instanceof JTextComponent) {
            texts.add(((JTextComponent) c).getText());
        }
        texts.remove("");
        // Recurses depth-first, so a container's own text comes before the texts of its children.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    public static AbstractButton button(Component c, String text) {
        // Depth-first search that returns the first button whose text equals the given text, or
        // null if there is none.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = button(child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    public static void press(Component window, String text) throws Exception {
        // Runs on the event thread and waits for it. If no button has that text, the failure
        // surfaces from invokeAndWait.
        SwingUtilities.invokeAndWait(() -> button(window, text).doClick());
    }

    /**
     * Runs a call that opens a modal dialog, presses the dialog's button when the dialog shows
     * the expected text, and returns what the call returned.
     */
    public static <T> T answerModal(Callable<T> call, String expectedText, String button) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The call blocks inside the modal dialog on the executor's thread, leaving this
            // thread free to find and answer the dialog.
            Future<T> result = executor.submit(call);
            Window dialog = awaitWindowWithText(expectedText);
            press(dialog, button);
            // Waits at most 10 seconds after the press; a call that is still running then throws
            // TimeoutException, and shutdownNow interrupts it.
            return result.get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    public static void disposeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
