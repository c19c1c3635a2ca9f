/*
 * Runs one query against the current program text and shows the result. Each Execute parses the
 * query field into a Term, builds a fresh program from the source frame with facts treated as
 * rules, resolves the query using the evaluation parameters, and prints the returned
 * interpretation. A failure while parsing or resolving is shown in the error frame, and the
 * results area keeps its previous text.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import wfd.Interpretation;
import wfd.Term;

public class QueryFrame extends JInternalFrame {
  static final int xOffset = 400;
  static final int yOffset = 700;

  Application cont;
  JTextField queryField;
  JTextArea resultsArea;
  JButton executeButton;

  Container contentPane;

  public QueryFrame(Application cont) {
    super("Query ", true, false, false, true);

    this.cont = cont;

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    JPanel pane = new JPanel();
    pane.setLayout(new BorderLayout());

    queryField = new JTextField();

    pane.add(new JLabel(" Query  "), BorderLayout.WEST);
    pane.add(queryField, BorderLayout.CENTER);

    executeButton = new JButton(" Execute ");
    executeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          Term query = Term.parse(queryField.getText());
          Interpretation output =
            cont.pgSourceFrame.createProgram(
                false, true, cont.evParameters.getSemantics(), false, cont.evParameters.useDomains()).
              resolve(query, cont.evParameters);
          resultsArea.setText(output.toString());
        }
        catch (Exception ex) {
          cont.errorFrame.setMessage(ex.getMessage());
          ex.printStackTrace();
        }
      }
    });
    pane.add(executeButton, BorderLayout.EAST);

    resultsArea = new JTextArea();
    // Read-only, so the area only ever shows the latest result.
    resultsArea.setEditable(false);
    JScrollPane scrollp = new JScrollPane(resultsArea);

    contentPane.add(pane, BorderLayout.NORTH);
    contentPane.add(scrollp, BorderLayout.CENTER);
  }
}
