/*
 * Shows messages in a read-only scrolling text area and restores the frame from its icon before
 * each setMessage. One setMessage replaces the whole text, the other appends a list of messages,
 * and clear empties the area.
 */
package gui;

import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * After running evaluation, shows errors and warnings
 *
 */
public class ErrorFrame extends JInternalFrame {

    Application cont;

    JTextArea message;

    public ErrorFrame(Application cont) {

        super("Errors", true, false, false, true);

        this.cont = cont;

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridLayout(0, 1));

        message = new JTextArea();
        message.setEditable(false);

        contentPane.add(new JScrollPane(message));
    }

    public void setMessage(String msg) {
        try {
            if (isIcon()) setIcon(false);
        } catch (PropertyVetoException f) {
            f.printStackTrace();
        }
        message.setText(msg);
    }

    /**
     * Appends rather than replaces: each message is followed by seps newlines, so seps 2 leaves a
     * blank line between messages. Call clear first for a fresh list.
     */
    public void setMessage(Vector<String> msgs, int seps) {
        try {
            if (isIcon()) setIcon(false);
        } catch (PropertyVetoException f) {
            f.printStackTrace();
        }
        String sep = "";
        for (int i = 0; i < seps; i++) sep = sep + "\n";
        for (int j = 0; j < msgs.size(); j++) {
            message.append(msgs.get(j) + sep);
        }
    }

    public void clear() {
        message.setText("");
    }
}
