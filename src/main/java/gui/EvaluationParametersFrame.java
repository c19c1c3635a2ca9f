/*
 * Lets the user pick the evaluation parameters from lists of registered names, type an accuracy
 * and tick domain use. On Set, it builds a new EvaluationParameters object into the application.
 * Each list is filled from its class's name registry and read back through the matching lookup by
 * name, while load goes the other way and selects entries by the toString of a given parameter
 * set. The LFP results frame reads the application's parameters only when its Compute button is
 * pressed, so a Set changes later computations and nothing already shown.
 */
package gui;

import cs.EvaluationParameters;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import math.norms.SNorm;
import math.norms.TNorm;
import math.norms.WeightedConjunction;

import wfd.semantics.Semantics;

/**
 * GUI frame for choosing the evaluation parameters that Parse, Compute, Execute and Train read.
 */
public class EvaluationParametersFrame extends JInternalFrame {

    /**
     * Application whose errorFrame receives messages and whose evParameters field Set replaces.
     */
    Application cont;

    JComboBox tnormBox;
    JComboBox snormBox;
    JComboBox weightedConjunctionBox;
    JComboBox semanticsBox;
    JTextField accuracyField;
    JCheckBox domainsBox;
    JButton setButton;

    public EvaluationParametersFrame(final Application cont) {

        // In order: not resizable, not closable, not maximizable, but iconifiable.
        super("Evaluation Parameters", false, false, false, true);

        this.cont = cont;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Zero rows with two columns lets the grid grow one row per label and control pair, so
        // each label must be added right before its control.
        pane.setLayout(new GridLayout(0, 2));

        tnormBox = new JComboBox(TNorm.getNormNames());
        pane.add(new JLabel(" Propagation T-norm"));
        pane.add(tnormBox);

        snormBox = new JComboBox(SNorm.getNormNames());
        pane.add(new JLabel(" Disjunction S-norm"));
        pane.add(snormBox);

        weightedConjunctionBox = new JComboBox(WeightedConjunction.getWeightedConjunctionNames());
        pane.add(new JLabel(" Weighted Conjunction"));
        pane.add(weightedConjunctionBox);

        semanticsBox = new JComboBox(Semantics.getSemanticsNames());
        pane.add(new JLabel(" Semantics"));
        pane.add(semanticsBox);

        // Free text, checked only when Set is pressed.
        accuracyField = new JTextField();
        pane.add(new JLabel(" Accuracy"));
        pane.add(accuracyField);

        domainsBox = new JCheckBox();
        pane.add(new JLabel(" Use Domains"));
        pane.add(domainsBox);

        setButton = new JButton("Set");
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                double accuracy;
                try {
                    // Any text that parseDouble rejects, an empty field included, ends the action
                    // here.
                    accuracy = Double.parseDouble(accuracyField.getText());
                } catch (NumberFormatException f) {
                    cont.errorFrame.setMessage("Not a valid accuracy '" + accuracyField.getText() + "'.");
                    // Returning before the constructor call leaves the previous parameters object
                    // in place, so a bad accuracy changes none of the other choices either.
                    return;
                }
                // A new object replaces the old one instead of being changed in place, so code
                // still holding the earlier reference keeps the old values.
                cont.evParameters = new EvaluationParameters(
                        TNorm.getNorm((String) tnormBox.getSelectedItem()),
                        SNorm.getNorm((String) snormBox.getSelectedItem()),
                        WeightedConjunction.getWeightedConjunction(
                                (String) weightedConjunctionBox.getSelectedItem()),
                        accuracy,
                        Semantics.getSemantics((String) semanticsBox.getSelectedItem()),
                        domainsBox.isSelected());
            }
        });

        contentPane.add(pane, BorderLayout.CENTER);
        contentPane.add(setButton, BorderLayout.SOUTH);
    }

    /**
     * Shows the given parameters; each object's toString is its registry name.
     */
    public void load(EvaluationParameters parameters) {
        // Selection goes by name, so an entry is found only when toString equals a name from the
        // registry that filled the list.
        tnormBox.setSelectedItem(parameters.getTNorm().toString());
        snormBox.setSelectedItem(parameters.getSNorm().toString());
        weightedConjunctionBox.setSelectedItem(parameters.getWeightedConjunction().toString());
        semanticsBox.setSelectedItem(parameters.getSemantics().toString());
        accuracyField.setText(String.valueOf(parameters.getAccuracy()));
        domainsBox.setSelected(parameters.useDomains());
    }
}
