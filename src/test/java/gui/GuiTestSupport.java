package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;

/**
 * Builds the Application as main does and presses its buttons on the event thread.
 */
public abstract class GuiTestSupport {

    protected Application app;

    @Before
    public void startApplication() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                app = new Application(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Runs the code on the event thread and waits for it. */
    protected static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /** Presses the button with the given text inside the container. */
    protected static void click(Container container, String text) throws Exception {
        AbstractButton button = find(container, AbstractButton.class, text);
        onEdt(button::doClick);
    }

    /** Presses the button, and approves the file chooser it opens with the given file. */
    protected static void clickChoosing(Container container, String text, File file) throws Exception {
        Thread chooser = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                    if (fc != null) {
                        SwingUtilities.invokeLater(() -> {
                            fc.setSelectedFile(file);
                            fc.approveSelection();
                        });
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        chooser.start();
        click(container, text);
        chooser.join();
    }

    /** Finds the first component of the type (with the text, for a button) under the container. */
    protected static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
