/*
 * Lists the database names held in the Application's shared registry and lets the user create,
 * load, save, edit and delete entries. Each button handler acts on cont.dbRegistry and then calls
 * load, which rebuilds the list model in place from the registry's names. Edit passes the selected
 * name and its settings to the database source frame. Selection changes enable or disable Edit and
 * Delete. registryFile remembers where Save writes, and Load and Save As update it.
 */
package gui;

import db.DatabaseRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI window for managing  database descriptions.
 *
 */
public class DatabaseListFrame extends JInternalFrame implements ListSelectionListener {

    private Application cont;

    private JList list;

    private JButton newButton;
    private JButton loadButton;
    private JButton saveButton;
    private JButton saveAsButton;

    private JButton editButton;
    private JButton deleteButton;

    private DatabaseListModel listModel;

    private String[] dbs = null;

    /** The file the registry was last read from or saved to; Application reads dbs.xml at start. */
    private File registryFile = new File("dbs.xml");

    public DatabaseListFrame(Application cont) {

        // Title, then not resizable, not closable and not maximizable, but iconifiable.
        super("Databases", false, false, false, true);

        this.cont = cont;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel northPane = new JPanel();
        northPane.setLayout(new GridLayout(1, 0));

        newButton = new JButton("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Replaces the shared registry with an empty one. registryFile is left unchanged,
                // so a later Save writes the empty registry over the last file.
                cont.dbRegistry = new DatabaseRegistry();
                cont.dbListFrame.load(cont.dbRegistry);
            }
        });
        northPane.add(newButton);

        loadButton = new JButton("Load");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setFileFilter(new FileExtensionFilter(new String[]{"xml"}));
                if (fc.showOpenDialog(DatabaseListFrame.this) ==
                        JFileChooser.APPROVE_OPTION) {
                    try {
                        cont.dbRegistry.load(fc.getSelectedFile());
                        // Set only after the load call returns, so a failed load keeps the
                        // previous target for Save; the error is only printed.
                        registryFile = fc.getSelectedFile();
                        cont.dbListFrame.load(cont.dbRegistry);
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            }
        });
        northPane.add(loadButton);

        saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes to dbs.xml until Load or Save As has chosen another file.
                cont.dbRegistry.save(registryFile);
            }
        });
        northPane.add(saveButton);

        saveAsButton = new JButton("Save As");
        saveAsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setFileFilter(new FileExtensionFilter(new String[]{"xml"}));
                if (fc.showSaveDialog(DatabaseListFrame.this) ==
                        JFileChooser.APPROVE_OPTION) {
                    registryFile = fc.getSelectedFile();
                    cont.dbRegistry.save(registryFile);
                }
            }
        });
        northPane.add(saveAsButton);

        JPanel southPane = new JPanel();
        southPane.setLayout(new GridLayout(1, 2));

        editButton = new JButton("Edit");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // getSelectedValue returns null when nothing is selected. Any exception here,
                    // including a veto of restoring the frame from its icon, is printed and not
                    // rethrown.
                    String sel = (String)list.getSelectedValue();
                    cont.dbSourceFrame.load(sel, cont.dbRegistry.get(sel));
                    // Restores the source frame if it was minimized, so the loaded fields can be
                    // seen.
                    cont.dbSourceFrame.setIcon(false);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        });
        southPane.add(editButton);

        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The list is rebuilt from the registry afterwards so the deleted name disappears.
                cont.dbRegistry.delete((String)list.getSelectedValue());
                load(cont.dbRegistry);
            }
        });
        southPane.add(deleteButton);

        // Reads cont.dbRegistry at construction time, which is why Application creates the
        // registry before this frame.
        listModel = new DatabaseListModel(cont.dbRegistry);

        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection keeps Edit and Delete to one name at a time; index 0 preselects the
        // first database.
        list.setSelectedIndex(0);
        list.setSize(250, 165);
        list.addListSelectionListener(this);
        JScrollPane listScrollPane = new JScrollPane(list);

        contentPane.add(northPane, BorderLayout.NORTH);
        contentPane.add(listScrollPane, BorderLayout.CENTER);
        contentPane.add(southPane, BorderLayout.SOUTH);
    }

    public String getSelected() {
        return (String)list.getSelectedValue();
    }

    /**
     * Holds a copy of the registry's names in a Vector; the list shows later registry changes only
     * after recalc is called.
     */
    public class DatabaseListModel extends AbstractListModel {

        Vector files;

        public DatabaseListModel(DatabaseRegistry registry) {
            recalc(registry);
        }

        public void recalc(DatabaseRegistry registry) {
            try {
                // If fetching the names throws, files keeps its previous contents and the error is
                // only printed.
                String[] names = registry.getDatabaseNames();
                files = new Vector();
                for (int i = 0; i < names.length; i++) files.add(names[i]);
                // Notifies the JList so that it repaints the range starting at index 0.
                fireContentsChanged(this, 0, files.size());
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
        public int getSize() {
            return files.size();
        }
        public Object getElementAt(int i) {
            return files.elementAt(i);
        }
    }

    /**
     * Recalculates the existing model instead of installing a new one, so the JList and its
     * selection listener stay as they are.
     */
    public void load(DatabaseRegistry registry) {
        ((DatabaseListModel)getList().getModel()).recalc(registry);
    }

    public JList getList() {
        return list;
    }

    /**
     * Skips intermediate events while the selection is still being adjusted. Edit and Delete are
     * enabled exactly when an item is selected; an index of -1 means none is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (list.getSelectedIndex() == -1)  {
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            }
            else {
                deleteButton.setEnabled(true);
                editButton.setEnabled(true);
            }
        }
    }

}
