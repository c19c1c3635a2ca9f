/*
 * Form for one database connection: a name plus connection type, driver, location, username and
 * password, laid out as label and field pairs. load fills the fields from an existing entry, as
 * the database list's Edit button does. Add/Update builds a DatabaseSource from the current text,
 * stores it in the shared registry under the entered name and refreshes the database list.
 */
package gui;

import db.DatabaseSource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * GUI frame for editing and adding database connection settings
 *
 */
public class DatabaseSourceFrame extends JInternalFrame {

    Application cont;

    JTextField nameField;
    JTextField connectionTypeField;
    JTextField driverField;
    JTextField locationField;
    JTextField usernameField;
    JTextField passwordField;

    Container contentPane;
    JPanel pane;
    JButton okButton;

    public DatabaseSourceFrame(final Application cont) {

        // Only iconifiable; the frame cannot be resized, closed or maximized.
        super("Database Connection", false, false, false, true);

        this.cont = cont;

        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Zero rows with two columns, so each label and its field share one row and rows are added
        // as pairs are added.
        pane.setLayout(new GridLayout(0, 2));

        nameField = new JTextField();
        pane.add(new JLabel(" Name"));
        pane.add(nameField);

        connectionTypeField = new JTextField();
        pane.add(new JLabel(" Connection Type "));
        pane.add(connectionTypeField);

        driverField = new JTextField();
        pane.add(new JLabel(" Driver"));
        pane.add(driverField);

        locationField = new JTextField();
        pane.add(new JLabel(" Location"));
        pane.add(locationField);

        usernameField = new JTextField();
        pane.add(new JLabel(" Username"));
        pane.add(usernameField);

        passwordField = new JTextField();
        pane.add(new JLabel(" Password"));
        pane.add(passwordField);

        JPanel southPane = new JPanel();
        southPane.setLayout(new GridLayout(1, 1));

        okButton = new JButton("Add/Update");
        okButton.setSize(250, 50);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String name = nameField.getText();
                // Values are taken exactly as typed, without trimming, and may be empty.
                DatabaseSource settings = new DatabaseSource(
                        connectionTypeField.getText(),
                        driverField.getText(),
                        locationField.getText(),
                        usernameField.getText(),
                        passwordField.getText());
                // Only a nonempty name is stored; a name made only of spaces passes this check
                // because it is not trimmed. An empty name leaves the registry and the list
                // unchanged.
                if (name.length() > 0) {
                    cont.dbRegistry.add(name, settings);
                    cont.dbListFrame.load(cont.dbRegistry);
                }
            }
        });
        southPane.add(okButton);

        contentPane.add(pane, BorderLayout.CENTER);
        contentPane.add(southPane, BorderLayout.SOUTH);

    }

    public Application getApplication() {
        return cont;
    }

    /**
     * A null settings throws NullPointerException at the first getter. The list's Edit button
     * passes the registry's entry for the selected name.
     */
    public void load(String name, DatabaseSource settings) {
        nameField.setText(name);
        connectionTypeField.setText(settings.getConnectionType());
        locationField.setText(settings.getLocation());
        driverField.setText(settings.getDriver());
        usernameField.setText(settings.getUsername());
        passwordField.setText(settings.getPassword());
    }
}
