/*
 * Presses the buttons of the program editor, LFP results, query and evaluation parameters frames
 * and checks the text they show or write. Each test starts from a freshly built Application, so
 * the expected fixpoints and line numbers follow from the program loaded at start. File dialogs
 * are answered by the helper that approves a chooser with a temporary file.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.IO;

/**
 * The jobs of the Program, LFP results, Query and Evaluation Parameters frames on the example
 * program __t2.txt, which the editor loads at start.
 */
public class ProgramFramesTest extends GuiTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startShowsAllFramesAndLoadsTheGivenProgram() throws Exception {
        File program = tmp.newFile("given.txt");
        IO.stringToFile("%FACTS\nq(a) = 0.3\n", program);
        onEdt(() -> {
            try {
                // Replaces the setup's application with one given a program path, which the editor
                // loads in place of the example.
                app = new Application(new String[]{program.getPath()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<String> titles = new ArrayList<>();
        for (JInternalFrame f : ((javax.swing.JDesktopPane) app.getContentPane()).getAllFrames()) {
            titles.add(f.getTitle().trim());
        }
        // Titles are trimmed and the check is for containment, so further frames would not fail
        // it.
        assertTrue(titles.containsAll(Arrays.asList("Program: given.txt", "LFP results", "Query",
            "Databases", "Database Connection", "Evaluation Parameters", "Errors", "Train", "Parametrs")));
        assertEquals("%FACTS\nq(a) = 0.3\n", app.pgSourceFrame.programArea.getText());
    }

    @Test
    public void programFrameNewOpenSaveSaveAsAndUndo() throws Exception {
        ProgramSourceFrame frame = app.pgSourceFrame;
        click(frame, "New");
        assertEquals("", frame.programArea.getText());

        // Save with no bound file asks for one.
        File first = tmp.newFile("first.txt");
        onEdt(() -> frame.programArea.setText("%FACTS\nq(a) = 0.1\n"));
        // With no file bound, Save opens a chooser, and the title then names the chosen file.
        clickChoosing(frame, "Save", first);
        assertEquals("%FACTS\nq(a) = 0.1\n", IO.fileToString(first));
        assertEquals("Program: first.txt", frame.getTitle());

        // Save then writes the bound file without asking.
        onEdt(() -> frame.programArea.append("q(b) = 0.2\n"));
        // The file is now bound, so Save writes without a chooser and a plain click is enough.
        click(frame, "Save");
        assertEquals("%FACTS\nq(a) = 0.1\nq(b) = 0.2\n", IO.fileToString(first));

        File second = new File(tmp.getRoot(), "second.txt");
        clickChoosing(frame, "Save As", second);
        // Save As writes the same text to the new file and rebinds the title to it.
        assertEquals(IO.fileToString(first), IO.fileToString(second));
        assertEquals("Program: second.txt", frame.getTitle());

        click(frame, "New");
        clickChoosing(frame, "Open", first);
        assertEquals("%FACTS\nq(a) = 0.1\nq(b) = 0.2\n", frame.programArea.getText());

        // A file that cannot be read leaves the editor on the file it had, and Save writes there.
        File missing = new File(tmp.getRoot(), "missing.txt");
        clickChoosing(frame, "Open", missing);
        // The error names the unreadable file.
        assertTrue(app.errorFrame.message.getText().contains("missing.txt"));
        assertEquals("Program: first.txt", frame.getTitle());
        click(frame, "Save");
        // Save went to first.txt, so the unreadable choice never became the bound file.
        assertTrue(!missing.exists());

        // Ctrl+Z takes back the last edit.
        onEdt(() -> {
            frame.programArea.append("q(c) = 0.3\n");
            // The undo action is found through the control Z key binding and run directly, on the
            // event thread like the edit.
            Object key = frame.programArea.getInputMap().get(KeyStroke.getKeyStroke("control Z"));
            frame.programArea.getActionMap().get(key).actionPerformed(null);
        });
        // Only the appended line is taken back.
        assertEquals("%FACTS\nq(a) = 0.1\nq(b) = 0.2\n", frame.programArea.getText());
    }

    @Test
    public void parseCountsErrorsAndNamesTheFaultyLine() throws Exception {
        click(app.pgSourceFrame, "Parse");
        assertEquals("0 error(s).\n\n", app.errorFrame.message.getText());

        onEdt(() -> app.pgSourceFrame.programArea.append("p(_X) q(_X)\n"));
        click(app.pgSourceFrame, "Parse");
        String errors = app.errorFrame.message.getText();
        assertTrue(errors, errors.startsWith("1 error(s)."));
        assertTrue(errors, errors.contains("Line 10 < p(_X) q(_X) > : Syntax : \nMissing ':-' from rule definition."));
    }

    @Test
    public void computeShowsTheFixpointOfTheExample() throws Exception {
        click(app.lfpResultsFrame, "Compute");
        // Default parameters apply, since each test gets a fresh Application.
        assertEquals("p(a) = 0.64\np(b) = [0.24, 0.48]\nq(a) = 0.8\nq(b) = [0.3, 0.6]\n"
            + "r(a) = 0.5\nr(b) = 0.9\ns(a) = 0.5\ns(b) = [0.3, 0.6]\n",
            app.lfpResultsFrame.resultsArea.getText());
    }

    @Test
    public void queryAnswersEachConstantAsComputeDoes() throws Exception {
        onEdt(() -> app.queryFrame.queryField.setText("p(_X)"));
        click(app.queryFrame, " Execute ");
        // The variable query answers with the same p lines as Compute.
        assertEquals("p(a) = 0.64\np(b) = [0.24, 0.48]\n", app.queryFrame.resultsArea.getText());

        onEdt(() -> app.queryFrame.queryField.setText("p(b)"));
        click(app.queryFrame, " Execute ");
        String answer = app.queryFrame.resultsArea.getText();
        assertTrue(answer, answer.startsWith("p(b) = [0.24, 0.48]\n"));
        // A constant argument limits the answer to that tuple.
        assertTrue(answer, !answer.contains("p(a)"));
    }

    @Test
    public void evaluationParametersSetChangesComputeAndRefuseBadAccuracy() throws Exception {
        EvaluationParametersFrame frame = app.evParametersFrame;
        onEdt(() -> frame.tnormBox.setSelectedItem("Min"));
        click(frame, "Set");
        assertEquals("Min", app.evParameters.getTNorm().toString());
        click(app.lfpResultsFrame, "Compute");
        // Under Min, p(a) becomes 0.8 where the default parameters gave 0.64, and p(b) becomes
        // [0.3, 0.6].
        assertTrue(app.lfpResultsFrame.resultsArea.getText().startsWith("p(a) = 0.8\np(b) = [0.3, 0.6]\n"));

        Object before = app.evParameters;
        onEdt(() -> frame.accuracyField.setText("abc"));
        click(frame, "Set");
        // The same object remains, so the failed Set replaced nothing.
        assertSame(before, app.evParameters);
        assertEquals("Not a valid accuracy 'abc'.", app.errorFrame.message.getText());
    }
}
