/*
 * Shows a small fixed frame at offset (10, 10) with an Open Program button. The button loads the
 * chosen file into the program source frame, and any failure is shown in the error frame and
 * printed.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;

public class ProgramToolsFrame extends JInternalFrame {
  static final int xOffset = 10;
  static final int yOffset = 10;
  private Application cont;
  private JList list;
  private JButton openButton;
  private JButton deleteButton;
  private String[] dbs = null;

  public ProgramToolsFrame(Application cont) {
    // The title is "Options", and the last flag makes the frame iconifiable.
    super("Options", false, false, false, true);

    this.cont = cont;

    setSize(150, 70);
    setLocation(xOffset, yOffset);

    Container contentPane = getContentPane();

    contentPane.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1, 2));

    openButton = new JButton("Open Program");
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showOpenDialog(ProgramToolsFrame.this)
            == JFileChooser.APPROVE_OPTION) {
          try {
            // Replaces the editor text and binds Save to this file. Read errors go to the Errors
            // frame.
            cont.pgSourceFrame.load(fileChooser.getSelectedFile());
          }
          catch (Exception ex) {
            cont.errorFrame.setMessage(ex.getMessage());
            ex.printStackTrace();
          }
        }
      }
    });
    panel.add(openButton);

    contentPane.add(panel, BorderLayout.CENTER);
  }
}
