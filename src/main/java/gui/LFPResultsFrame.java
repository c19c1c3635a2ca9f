package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import wfd.Interpretation;

/**
 * Computes the least fixpoint of the program currently in the editor and shows it. The train frame
 * shows the fixpoints it computes here too.
 */
public class LFPResultsFrame extends JInternalFrame {
  Application cont;
  JTextArea resultsArea;
  JButton computeButton;

  Container contentPane;

  public LFPResultsFrame(Application cont) {
    super("LFP results", true, false, false, true);

    this.cont = cont;

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    computeButton = new JButton("Compute");
    computeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Facts are expanded into the fact set that the fixpoint starts from.
          showInterpretation(
            cont.pgSourceFrame.createProgram(
                true, false, cont.evParameters.getSemantics(), false, cont.evParameters.useDomains()).
              lfp(cont.evParameters));
        }
        catch (Exception ex) {
          cont.errorFrame.setMessage(ex.getMessage());
          ex.printStackTrace();
        }
      }
    });

    resultsArea = new JTextArea();
    resultsArea.setEditable(false);

    contentPane.add(computeButton, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(resultsArea), BorderLayout.CENTER);
  }

  public void showInterpretation(Interpretation interpretation) {
    resultsArea.setText(interpretation.toString());
  }
}
