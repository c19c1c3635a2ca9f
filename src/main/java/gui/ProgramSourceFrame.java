/*
 * Provides the program text editor and the single place where that text is parsed into a Program.
 * New, Open, Save and Save As keep the text, currentFile and the title in step, and currentFile
 * being null means Save asks for a file first. An UndoManager records every document edit, and
 * undo, redo, cut, copy and paste are bound to control keys through the editor's input and action
 * maps. Other frames call createProgram to get a freshly parsed program, which also resets and
 * refills the error frame.
 */
package gui;

import cs.Program;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import utils.IO;

import wfd.semantics.Semantics;

public class ProgramSourceFrame extends JInternalFrame {
  Application cont;
  LineNumberedPaper programArea;
  JButton parseButton;
  JButton newButton;
  JButton openButton;
  JButton saveButton;
  JButton saveAsButton;

  Container contentPane;
  JPanel pane;

  /**
   * Null means the text is not bound to any file, and Save then behaves like Save As.
   */
  File currentFile;

  public ProgramSourceFrame(Application cont) {
    super("Program", true, false, false, true);

    this.cont = cont;

    currentFile = null;

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    pane = new JPanel();
    pane.setLayout(new GridLayout(1, 0));

    newButton = new JButton("New");
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        programArea.setText("");
        setTitle("Program: ");
        currentFile = null;
      }
    });

    openButton = new JButton("Open");
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showOpenDialog(ProgramSourceFrame.this)
            == JFileChooser.APPROVE_OPTION) {
          try {
            load(fileChooser.getSelectedFile());
          }
          catch (Exception ex) {
            cont.errorFrame.setMessage(ex.getMessage());
            ex.printStackTrace();
          }
        }
      }
    });

    saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // With a bound file, the text is written straight to it and no dialog opens.
        if (currentFile != null) {
          try {
            IO.stringToFile(programArea.getText(), currentFile);
          }
          catch (Exception ex) {
            cont.errorFrame.setMessage(ex.getMessage());
            ex.printStackTrace();
          }
        }
        else {
          JFileChooser fileChooser = new JFileChooser();
          if (fileChooser.showSaveDialog(ProgramSourceFrame.this)
              == JFileChooser.APPROVE_OPTION) {
            // The file is bound before the write, so it stays bound even if the write fails.
            currentFile = fileChooser.getSelectedFile();
            try {
              IO.stringToFile(programArea.getText(), currentFile);
              setTitle("Program: " + currentFile.getName());
            }
            catch (Exception ex) {
              cont.errorFrame.setMessage(ex.getMessage());
              ex.printStackTrace();
            }
          }
        }
      }
    });

    saveAsButton = new JButton("Save As");
    saveAsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showSaveDialog(ProgramSourceFrame.this)
            == JFileChooser.APPROVE_OPTION) {
          currentFile = fileChooser.getSelectedFile();
          try {
            IO.stringToFile(programArea.getText(), currentFile);
            setTitle("Program: " + currentFile.getName());
          }
          catch (Exception ex) {
            cont.errorFrame.setMessage(ex.getMessage());
            ex.printStackTrace();
          }
        }
      }
    });

    pane.add(newButton);
    pane.add(openButton);
    pane.add(saveButton);
    pane.add(saveAsButton);

    programArea = new LineNumberedPaper(10, 10);

    // Every edit to the document is recorded here, including the text replacement done by load and
    // New, so those can be undone as well.
    final UndoManager undo = new UndoManager();
    programArea.getDocument().addUndoableEditListener(new UndoableEditListener() {
      public void undoableEditHappened(UndoableEditEvent e) {
        undo.addEdit(e.getEdit());
      }
    });

    programArea.getActionMap().put("Undo", new AbstractAction("Undo") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // canUndo is checked first, and the exception catch swallows any remaining failure so that
        // a key press never reaches the user as an error.
        try { if (undo.canUndo()) undo.undo(); } 
        catch (CannotUndoException ex) { /*nothing*/ }
      }
    });

     programArea.getActionMap().put("Redo", new AbstractAction("Redo") {
      @Override
      public void actionPerformed(ActionEvent e) {
        try { if (undo.canRedo()) undo.redo(); } 
        catch (CannotRedoException ex) { /*nothing*/ }
      }
    });

    // Key strokes map to action names in the input map, and the action map below maps those names
    // to the actions that run.
    programArea.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
    programArea.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
    programArea.getInputMap().put(KeyStroke.getKeyStroke("ctrl X"), TransferHandler.getCutAction().getValue(Action.NAME));
    programArea.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), TransferHandler.getCopyAction().getValue(Action.NAME));
    programArea.getInputMap().put(KeyStroke.getKeyStroke("ctrl V"), TransferHandler.getPasteAction().getValue(Action.NAME));
    ActionMap am = programArea.getActionMap();
    // The TransferHandler actions are stored under their own names, matching the names the ctrl X,
    // C and V strokes were given.
    am.put(TransferHandler.getCutAction().getValue(Action.NAME),TransferHandler.getCutAction());
    am.put(TransferHandler.getCopyAction().getValue(Action.NAME),TransferHandler.getCopyAction());
    am.put(TransferHandler.getPasteAction().getValue(Action.NAME),TransferHandler.getPasteAction());

    JScrollPane scrollp = new JScrollPane(programArea);

    parseButton = new JButton("Parse");
    parseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Parameters are not allowed here, so a source with parameters reports errors; the
        // parameters frame parses with them allowed.
        createProgram(
          false, false, cont.evParameters.getSemantics(), false, cont.evParameters.useDomains());
      }
    });

    contentPane.add(pane, BorderLayout.NORTH);
    contentPane.add(scrollp, BorderLayout.CENTER);
    contentPane.add(parseButton, BorderLayout.SOUTH);

    // Default initial file.
    try {
      // The path is resolved against the working directory. If the file cannot be read, the trace
      // is printed and the editor stays empty.
      load(new File("__t2.txt"));
     }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Gives access to the shared application state that the frames use to reach each other.
   */
  public Application getApplication() { return cont; }

  /**
   * The file is read first, so a failed read leaves the text, the file and the title as they were.
   */
  public void load (File file) throws Exception {
    String text = IO.fileToString(file);
    currentFile = file;
    setTitle("Program: " + file.getName());
    programArea.setText(text);
  }

  public Program createProgram(
      boolean expanded, boolean factsAsRules, Semantics semantics, boolean allowParameters, boolean useDomains) {
    // A new Program is built on each call from the current text, so results always reflect the
    // editor as it is now.
    Program program = new Program(
        cont.dbRegistry, expanded, factsAsRules, semantics, allowParameters, useDomains);

    // Clear previous errors.
    cont.errorFrame.clear();

    Vector errors = new Vector();
    boolean ok = program.parse(programArea.getText(), errors);
    // The error count is always written, so a clean parse shows "0 error(s)."
    cont.errorFrame.setMessage(errors.size() + " error(s).\n\n");
    if (!ok) {
      cont.errorFrame.setMessage(errors, 2);
    }

    // The program is returned even when parsing failed, and callers go on to use it.
    return program;
  }
}
