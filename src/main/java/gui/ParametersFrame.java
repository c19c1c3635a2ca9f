/*
 * Shows a four-column table of the parameters found in the program source and turns the user's
 * edits into arrays that other frames read. Get Parameters parses the source with parameters
 * allowed and fills one row per parameter, the two copy buttons move values between columns, and
 * Set parses the Value and Initial columns into the weight arrays. setFinalValues writes results
 * back into the Final column, locating each row through indexMap, which Get Parameters fills. Set
 * must run before setFinalValues, because finalValues is only allocated by Set.
 */
package gui;

import cs.Program;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ParametersFrame extends JInternalFrame implements ActionListener {
  Application cont;

  JButton getButton;
  JButton setButton;

  JTable table;

  Container contentPane;
  JPanel pane;

  /**
   * Row snapshot given to the table model. Every button copies edited cells from the model back
   * into it before calling setDataVector, since the model holds its own copy of the cells.
   */
  Object data[][];

  String[] columnNames = {"Name", "Value", "Initial", "Final"};
  String[] weightNames;
  double[] weightValues;
  double[] initialValues;
  double[] finalValues;

  /**
   * Maps each parameter name to its row in data. Entries are added on every Get but never removed.
   */
  private HashMap<String, Integer> indexMap;

  public ParametersFrame(Application cont) {
    super("Parametrs ", false, false, false, true);

    this.cont = cont;

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    data = new Object[0][];
    DefaultTableModel model = new DefaultTableModel(data, columnNames);
    table = new JTable(model);

    indexMap = new HashMap<>();

    getButton = new JButton("Get Parameters");
    getButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The fourth argument is true, so the parse accepts parameters, unlike the Parse button
          // in the source frame.
          Program program =
            cont.pgSourceFrame.createProgram(
              false, false, cont.evParameters.getSemantics(), true, cont.evParameters.useDomains());

          String[] parameterNames = program.getOrderedParameters();
          data = new Object[parameterNames.length][4];
          for (int i = 0; i < parameterNames.length; i++) {
            data[i][0] = parameterNames[i];

            // The default value is the text after the first slash: "w/0.5" gives "0.5". Both "w"
            // (pos -1) and "/0.5" (pos 0) keep the default "1".
            int pos = parameterNames[i].indexOf("/");
            String value = "1"; // default value.
            if (pos > 0)
              value = parameterNames[i].substring(pos + 1);
            data[i][1] = value;
            data[i][2] = value;
            data[i][3] = "";

            indexMap.put(parameterNames[i], i);
          }

          ((DefaultTableModel)table.getModel()).setDataVector(data, columnNames);
        }
        catch (Exception exception) {
          cont.errorFrame.setMessage(exception.getMessage());
          exception.printStackTrace();
        }
      }
    });


    JButton copyValuesButton = new JButton("Copy Values to Initial");
    copyValuesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        // Edits made in the table live only in the model, so Value is read from there and written
        // to both Value and Initial before the table is rebuilt.
        for (int i = 0; i < data.length; i++) {
          data[i][1] = model.getValueAt(i, 1) + "";
          data[i][2] = model.getValueAt(i, 1) + "";
        }

        ((DefaultTableModel)table.getModel()).setDataVector(data, columnNames);
      }
    });

    JButton copyFinalButton = new JButton("Copy Final to Values");
    copyFinalButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        // Final becomes the new Value. Initial and Final are re-read from the model so that edits
        // to them survive the rebuild.
        for (int i = 0; i < data.length; i++) {
          data[i][1] = model.getValueAt(i, 3) + "";
          data[i][2] = model.getValueAt(i, 2) + "";
          data[i][3] = model.getValueAt(i, 3) + "";
        }
        ((DefaultTableModel)table.getModel()).setDataVector(data, columnNames);
      }
    });


    setButton = new JButton("Set");
    setButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        // All four arrays are reallocated with one slot per row, so finalValues starts at zeros
        // until setFinalValues fills it.
        weightNames = new String[model.getRowCount()];
        weightValues = new double[weightNames.length];
        initialValues = new double[weightNames.length];
        finalValues = new double[weightNames.length];

        for (int i = 0; i < weightNames.length; i++) {
          weightNames[i] = model.getValueAt(i, 0) + "";
          try {
            weightValues[i] = Double.parseDouble(model.getValueAt(i, 1) + "");
            data[i][1] = model.getValueAt(i, 1) + "";
            // A value outside [0, 1] only reports a message. The value is still stored and the
            // loop goes on.
            if (weightValues[i] < 0 || weightValues[i] > 1) {
              cont.errorFrame.setMessage(
                  "Not a valid weight " + model.getValueAt(i, 0));
            }

            initialValues[i] = Double.parseDouble(model.getValueAt(i, 2) + "");
            data[i][2] = model.getValueAt(i, 2) + "";
            if (initialValues[i] < 0 || initialValues[i] > 1) {
              cont.errorFrame.setMessage(
                  "Not a valid weight " + model.getValueAt(i, 0));
            }
          }
          catch (NumberFormatException ex) {
            cont.errorFrame.setMessage(
                "Not a valid weight " + model.getValueAt(i, 0));
            // The first cell that does not parse stops the loop, leaving later rows at zero in the
            // arrays.
            return;
          }
        }
      }
    });

    contentPane.add(getButton, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(table), BorderLayout.CENTER);

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(0, 1));
    panel.add(copyValuesButton);
    panel.add(copyFinalButton);
    panel.add(setButton);
    contentPane.add(panel, BorderLayout.SOUTH);
  }

  /**
   * The weight getters return null until Set has been pressed once.
   */
  public String[] getWeightNames() {
    return weightNames;
  }

  public double[] getWeightValues() {
    return weightValues;
  }

  public double[] getInitialValues() {
    return initialValues;
  }

  public double[] getFinalValues() {
    return finalValues;
  }

  public void setFinalValues(HashMap<String, Double> finalValues) {
    for (Map.Entry<String, Double> entry : finalValues.entrySet()) {
      // Every key must be a name from the latest Get Parameters, otherwise the index lookup finds
      // no row.
      data[indexMap.get(entry.getKey())][3] = entry.getValue() + "";
      this.finalValues[indexMap.get(entry.getKey())] = entry.getValue();
    }

    ((DefaultTableModel)table.getModel()).setDataVector(data, columnNames);
  }

  public void actionPerformed(ActionEvent e) {
  // Nothing.
  }
}
