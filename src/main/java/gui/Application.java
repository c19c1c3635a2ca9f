/*
 * Builds the main window: a desktop pane holding the program's internal frames, each given a fixed
 * pixel size and position. The constructor loads the database registry from dbs.xml and creates
 * the evaluation parameters before building any frame, because frames such as the database list
 * read these shared fields while being built. Every frame receives this Application and reaches
 * the other frames and the shared registry through its package-private fields. A frame's
 * constructor therefore cannot use a frame that is created after it. main sets the look and feel,
 * then builds and shows the window.
 */
package gui;

import cs.EvaluationParameters;

import db.DatabaseRegistry;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.UIManager;

/**
 * Top level application
 *
 */
public class Application extends JFrame {

    /** Working path */
    public static String PATH = ".";

    /** Desktop pane */
    private JDesktopPane desktop;

    /** Container */
    Application cont = this;

    /**
     * Package-private so that frames can reach one another through the shared Application
     * reference; for example, the list frame's Edit button calls cont.dbSourceFrame. Each field
     * stays null until its frame is built in the constructor.
     */
    DatabaseListFrame dbListFrame;
    DatabaseSourceFrame dbSourceFrame;
    ProgramToolsFrame pgToolsFrame;
    ProgramSourceFrame pgSourceFrame;
    EvaluationParametersFrame evParametersFrame;
    LFPResultsFrame lfpResultsFrame;
    QueryFrame queryFrame;
    ErrorFrame errorFrame;
    TrainFrame trainFrame;
    ParametersFrame parametersFrame;

    /**
     * The database list's New button replaces this registry outright, so code must read
     * cont.dbRegistry each time rather than keep its own reference.
     */
    DatabaseRegistry dbRegistry;
    EvaluationParameters evParameters;

    /**
     * Main application.
     */
    public Application(String[] args) throws Exception {
        
        super("WFD");

        // Leaves a 35-pixel margin on every side; on a 1920x1080 screen the window is placed at
        // (35, 35) with size 1850x1010.
        int gap = 35;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(gap, gap, screenSize.width - 2*gap, screenSize.height - 2*gap);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });

        desktop = new JDesktopPane();

        // Initialize
        dbRegistry = new DatabaseRegistry();
        // The path is relative to the working directory; any exception propagates out of the
        // constructor and so out of main.
        dbRegistry.load("dbs.xml");
        evParameters = new EvaluationParameters();

        // Program source
        pgSourceFrame = new ProgramSourceFrame(cont);
        pgSourceFrame.setSize(440, 580);
        pgSourceFrame.setLocation(10, 10);
        showFrame(pgSourceFrame);

        // Load the program file given on the command line, if any
        if (args != null && args.length > 0 && args[0] != null) {
            // A path that does not exist is skipped without any message.
            File file = new File(args[0]);
            if (file.exists()) {
                pgSourceFrame.load(file);
            }
        }

        lfpResultsFrame = new LFPResultsFrame(cont);
        lfpResultsFrame.setSize(340, 580);
        lfpResultsFrame.setLocation(470, 10);
        showFrame(lfpResultsFrame);

        // Right
        queryFrame = new QueryFrame(cont);
        queryFrame.setSize(340, 580);
        queryFrame.setLocation(820, 10);
        showFrame(queryFrame);

        // Options, right of the query frame
        pgToolsFrame = new ProgramToolsFrame(cont);
        pgToolsFrame.setLocation(1170, 10);
        showFrame(pgToolsFrame);

        // Bottom
        dbListFrame = new DatabaseListFrame(cont);
        dbListFrame.setSize(350, 220);
        dbListFrame.setLocation(10, 680);
        showFrame(dbListFrame);
        dbListFrame.load(dbRegistry);

        dbSourceFrame = new DatabaseSourceFrame(cont);
        dbSourceFrame.setSize(320, 220);
        dbSourceFrame.setLocation(390, 680);
        showFrame(dbSourceFrame);

        evParametersFrame = new EvaluationParametersFrame(cont);
        evParametersFrame.setSize(450, 220);
        evParametersFrame.setLocation(730, 680);
        showFrame(evParametersFrame);
        evParametersFrame.load(evParameters);

        // Bottom
        errorFrame = new ErrorFrame(cont);
        errorFrame.setSize(800, 100);
        errorFrame.setLocation(10, 600);
        showFrame(errorFrame);

        // Middle
        trainFrame = new TrainFrame(cont);
        trainFrame.setSize(440, 450);
        trainFrame.setLocation(740, 250);
        showFrame(trainFrame);

        // Parameters
        parametersFrame = new ParametersFrame(cont);
        parametersFrame.setSize(420, 300);
        parametersFrame.setLocation(300, 0);
        showFrame(parametersFrame);

        setContentPane(desktop);

        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
    }

    /**
     * Adds the internal frame to the desktop and selects it; a vetoed selection is ignored, and
     * the frame stays shown but unselected.
     */
    protected  void showFrame(JInternalFrame frame) {
        frame.setVisible(true);
        desktop.add(frame);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {}
    }

    /**
     * Main method
     */
    public static void main(String[] args) throws Exception {

        try {
            // Any failure here keeps the default look and feel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) { }

        Application window = new Application(args);
        window.setVisible(true);
    }
}
