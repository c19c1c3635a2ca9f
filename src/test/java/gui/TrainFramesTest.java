/*
 * Drives the training windows from JUnit through the shared app of GuiTestSupport: each test puts
 * a program in the program area, pulls its weights into the Parameters table, then loads, reads or
 * creates training data and trains. The helpers assume an order: getParameters fills the table,
 * and only then can setWeights type into its rows. Training runs in the background, so the tests
 * poll the Final column instead of reading it straight after the click.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.table.TableModel;

import org.junit.Test;

import utils.IO;

/**
 * The Parameters frame and the Train frame's File, Database and Create tabs on the example
 * train.txt, whose data were made with w1 = 0.8 and w2 = 0.5.
 */
public class TrainFramesTest extends GuiTestSupport {

    /**
     * Replaces the whole program text and presses Get Parameters; the tests then expect one table
     * row per weight of that program.
     */
    void getParameters(String program) throws Exception {
        onEdt(() -> app.pgSourceFrame.programArea.setText(program));
        click(app.parametersFrame, "Get Parameters");
    }

    /** Types the Value and Initial columns, row by row, and presses Set. */
    void setWeights(String... valueAndInitial) throws Exception {
        onEdt(() -> {
            TableModel m = app.parametersFrame.table.getModel();
            // Needs two strings per row, Value then Initial, or the array index runs past the end.
            // For example, ("0.8", "0.2", "0.5", "0.2") gives w1 Value 0.8 and Initial 0.2, and w2
            // Value 0.5 and Initial 0.2.
            for (int i = 0; i < m.getRowCount(); i++) {
                m.setValueAt(valueAndInitial[2 * i], i, 1);
                m.setValueAt(valueAndInitial[2 * i + 1], i, 2);
            }
        });
        click(app.parametersFrame, "Set");
    }

    /** Presses Train and waits for its background run to hand the weights to the Final column. */
    double[] train(String iterations, String rate) throws Exception {
        onEdt(() -> {
            app.trainFrame.iterationsField.setText(iterations);
            app.trainFrame.lrField.setText(rate);
        });
        click(app.trainFrame, "Train");
        // Polls at most 600 times at 100 ms, about 60 s, until the first Final value is nonzero; a
        // run that truly ends with w1 at 0 waits the full time and returns the zeros.
        for (int i = 0; i < 600 && app.parametersFrame.getFinalValues()[0] == 0; i++) Thread.sleep(100);
        return app.parametersFrame.getFinalValues();
    }

    String cell(int row, int column) {
        // Concatenating with "" turns a null cell into "null" rather than throwing, and a number
        // into its text.
        return app.parametersFrame.table.getModel().getValueAt(row, column) + "";
    }

    @Test
    public void parametersFrameListsCopiesAndChecksTheWeights() throws Exception {
        getParameters(IO.fileToString(new File("train.txt")));
        // Column 0 holds the weight's label as the program writes it, so the second weight shows
        // as "w2/0.5"; column 1 holds its Value.
        assertEquals("w1", cell(0, 0));
        assertEquals("1", cell(0, 1));
        assertEquals("w2/0.5", cell(1, 0));
        assertEquals("0.5", cell(1, 1));

        onEdt(() -> app.parametersFrame.table.getModel().setValueAt("0.3", 0, 1));
        // Copy Values to Initial moves column 1 into column 2, so the edited 0.3 shows up as w1's
        // Initial.
        click(app.parametersFrame, "Copy Values to Initial");
        assertEquals("0.3", cell(0, 2));
        onEdt(() -> {
            app.parametersFrame.table.getModel().setValueAt("0.3", 0, 3);
            app.parametersFrame.table.getModel().setValueAt("0.7", 1, 3);
        });
        // Copy Final to Values moves column 3 into column 1, giving 0.3 and 0.7, which Set then
        // turns into the weight values.
        click(app.parametersFrame, "Copy Final to Values");
        assertEquals("0.7", cell(1, 1));
        click(app.parametersFrame, "Set");
        assertEquals(0.3, app.parametersFrame.getWeightValues()[0], 0);
        assertEquals(0.7, app.parametersFrame.getWeightValues()[1], 0);

        onEdt(() -> app.parametersFrame.table.getModel().setValueAt("x", 1, 1));
        // A Value that is not a number makes Set report the row's label in the error frame.
        click(app.parametersFrame, "Set");
        assertEquals("Not a valid weight w2/0.5", app.errorFrame.message.getText());
    }

    @Test
    public void fileTabLoadsTheSheetAndTrains() throws Exception {
        getParameters(IO.fileToString(new File("train.txt")));
        setWeights("0.2", "0.2", "0.2", "0.2");
        click(app.trainFrame, "Load Data");
        // Load Data prints the sheet's facts to the results area; HARD_ROCK(s3) comes from the
        // sheet.
        assertTrue(app.lfpResultsFrame.resultsArea.getText().contains("HARD_ROCK(s3) = 0.2\n"));
        assertEquals(0, app.trainFrame.failedCons.size());
        click(app.trainFrame, "Create Graphs");
        assertEquals(1, app.trainFrame.graphSet.size());
        // Create Graphs builds a single graph, and the sheet's value for HARD_ROCK(s5) is held as
        // the interval [0.2, 0.3].
        assertEquals("[0.2, 0.3]", app.trainFrame.ditp.getValue(wfd.Term.parse("HARD_ROCK(s5)")).toString());
        double[] w = train("100", "0.1");
        // Starting both weights at 0.2, training must move w1 into (0.5, 0.9) and bring w2 within
        // 0.01 of 0.5.
        assertTrue(w[0] > 0.5 && w[0] < 0.9);
        assertEquals(0.5, w[1], 0.01);
    }

    @Test
    public void databaseTabReadsTheTrainingFactsAndTrains() throws Exception {
        // The facts for s1 and s2 go before the rules of train.txt and the training facts after
        // them, so Data on tab 1 reads them from the program.
        getParameters("%FACTS\nROCK(s1) = 0.8\nHEAVY(s1) = 0.6\nROCK(s2) = 0.4\nHEAVY(s2) = 0.9\n"
            + IO.fileToString(new File("train.txt"))
            + "%TRAIN_FACTS\nHARD_ROCK(s1) = 0.48\nHARD_ROCK(s2) = 0.32\nFAST(s1) = 0.4\nFAST(s2) = 0.2\n");
        setWeights("0.2", "0.2", "0.2", "0.2");
        onEdt(() -> app.trainFrame.tabs.setSelectedIndex(1));
        click(app.trainFrame, "Data");
        // The training fact 0.48 is read back as the interval [0.48, 1].
        assertEquals("[0.48, 1]", app.trainFrame.ditp.getValue(wfd.Term.parse("HARD_ROCK(s1)")).toString());
        double[] w = train("100", "0.1");
        assertTrue(w[0] > 0.5 && w[0] < 0.9);
        assertTrue(w[1] > 0.4);
    }

    @Test
    public void createTabMakesDataAndTrainsTowardItsWeights() throws Exception {
        getParameters(IO.fileToString(new File("train.txt")));
        setWeights("0.8", "0.2", "0.5", "0.2");
        onEdt(() -> {
            // Tab 2 creates data for four unary predicates over 10 constants from the Values 0.8
            // and 0.5, while training starts from Initial 0.2.
            app.trainFrame.tabs.setSelectedIndex(2);
            app.trainFrame.trainingPredsField.setText("ROCK/1,HEAVY/1,HARD_ROCK/1,FAST/1");
            app.trainFrame.constantsField.setText("10");
        });
        click(app.trainFrame, "Create Data");
        // Created facts use generated constants such as $c$9.
        assertTrue(app.lfpResultsFrame.resultsArea.getText().contains("HARD_ROCK($c$9)"));
        click(app.trainFrame, "Disturb");
        double[] w = train("100", "0.1");
        assertTrue(w[0] > 0.5);
        assertTrue(w[1] > 0.3);
    }

    @Test
    public void stopEndsALongTraining() throws Exception {
        getParameters(IO.fileToString(new File("train.txt")));
        setWeights("0.8", "0.2", "0.5", "0.2");
        onEdt(() -> app.trainFrame.trainingPredsField.setText("ROCK/1,HEAVY/1,HARD_ROCK/1,FAST/1"));
        click(app.trainFrame, "Create Data");
        // Disturb uses this standard deviation on the created data.
        onEdt(() -> app.trainFrame.sdevField.setText("0.1"));
        click(app.trainFrame, "Disturb");
        onEdt(() -> {
            // 100000 iterations at rate 0.00001 keep the run going past the one-second sleep, so
            // Stop interrupts it midway.
            app.trainFrame.iterationsField.setText("100000");
            app.trainFrame.lrField.setText("0.00001");
        });
        click(app.trainFrame, "Train");
        Thread.sleep(1000);
        click(app.trainFrame, "Stop");
        // Polls up to 10 s; the assertions check that a stopped run still hands its weights to the
        // Final column.
        for (int i = 0; i < 100 && app.parametersFrame.getFinalValues()[0] == 0; i++) Thread.sleep(100);
        assertTrue(app.parametersFrame.getFinalValues()[0] > 0);
        assertTrue(cell(0, 3).length() > 0);
    }
}
