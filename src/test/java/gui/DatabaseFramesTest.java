/*
 * Drives the database frames and database-backed programs through the running GUI, against an H2
 * file database built once per class. The songs table feeds both facts and a domain through a
 * query bound to a connection registered as music. Each test that needs it registers that
 * connection first, then loads the shared program into the editor. Results are read back from the
 * LFP results, query and error frames, and one test counts open H2 sessions to check that repeated
 * evaluation leaves none behind.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cs.EvaluationParameters;
import db.DatabaseSource;
import db.DomainSet;
import db.DynamicFact;
import db.FuzzyfierSet;
import db.QuerySet;
import utils.IO;

/**
 * The Databases, Database Connection and Options frames, and programs whose facts and domains
 * come from a database (H2 here, through the same DatabaseSource path as PostgreSQL).
 */
public class DatabaseFramesTest extends GuiTestSupport {

    /**
     * The genre column names each fact's predicate and the title column gives its argument. fast
     * gives 1 above 200 and tempo / 200 otherwise, so 90 gives 0.45 and 180 gives 0.9. The 0.5
     * after the call is the value a NULL tempo gets. The rule then gives dance(storm) 0.9 × 0.9 =
     * 0.81.
     */
    static final String SONGS = "%DB_QUERIES\nsongs[music:./target/songs] = SELECT title, genre, tempo FROM song\n"
        + "%DOMAINS\nTitles = <songs:title>\n%PREDICATES\njazz[Titles]\nrock[Titles]\ndance[Titles]\n"
        + "%FUZZIFIERS\nfast(x) = { x > 200 : 1 | x / 200 }\n"
        + "%FACTS\n<songs:genre>(<songs:title>) = fast(<songs:tempo>) 0.5\n"
        + "%RULES\n0.9: dance(_X) :- rock(_X)\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createDatabase() throws Exception {
        // A file database under target, at the path that the programs' query lines name.
        try (Connection c = DriverManager.getConnection("jdbc:h2:./target/songs", "sa", "");
             Statement st = c.createStatement()) {
            // Dropping the table first lets every run start from the same three rows.
            st.execute("DROP TABLE IF EXISTS song");
            st.execute("CREATE TABLE song (title VARCHAR(40), genre VARCHAR(20), tempo INTEGER)");
            // quiet has a NULL tempo, which lets the tests check the fact's default value.
            st.execute("INSERT INTO song VALUES ('blue', 'jazz', 90), ('storm', 'rock', 180), ('quiet', 'jazz', NULL)");
        }
    }

    /**
     * Registers the connection under music, the name the SONGS query line refers to, then loads
     * SONGS into the editor on the event thread.
     */
    void useSongs() throws Exception {
        app.dbRegistry.add("music", new DatabaseSource("h2", "org.h2.Driver", "", "sa", ""));
        onEdt(() -> app.pgSourceFrame.programArea.setText(SONGS));
    }

    @Test
    public void registryButtonsEditAndStoreTheEntries() throws Exception {
        DatabaseListFrame list = app.dbListFrame;
        DatabaseSourceFrame source = app.dbSourceFrame;
        click(list, "New");
        // New empties the registry, so the list starts with no entries.
        assertEquals(0, list.getList().getModel().getSize());

        onEdt(() -> {
            source.nameField.setText("music");
            source.connectionTypeField.setText("h2");
            source.driverField.setText("org.h2.Driver");
            source.usernameField.setText("sa");
        });
        click(source, "Add/Update");
        onEdt(() -> source.nameField.setText("other"));
        click(source, "Add/Update");
        onEdt(() -> source.nameField.setText(""));
        // An empty name is not added, as the check of the registry names below shows.
        click(source, "Add/Update");
        assertArrayEquals(new String[]{"music", "other"}, app.dbRegistry.getDatabaseNames());
        // Add/Update with an existing name replaces that entry's fields instead of adding a third
        // entry.
        onEdt(() -> { source.nameField.setText("other"); source.driverField.setText("x.Driver"); });
        click(source, "Add/Update");
        assertEquals("x.Driver", app.dbRegistry.get("other").getDriver());
        assertEquals(2, list.getList().getModel().getSize());

        onEdt(() -> list.getList().setSelectedValue("music", false));
        // Clearing the field first shows that Edit, not leftover text, fills it.
        onEdt(() -> source.nameField.setText(""));
        click(list, "Edit");
        assertEquals("music", source.nameField.getText());
        assertEquals("org.h2.Driver", source.driverField.getText());

        File saved = new File(tmp.getRoot(), "saved.xml");
        // Save As writes the registry and binds the file, so the later Save writes there without a
        // chooser.
        clickChoosing(list, "Save As", saved);
        onEdt(() -> list.getList().setSelectedValue("other", false));
        click(list, "Delete");
        assertArrayEquals(new String[]{"music"}, app.dbRegistry.getDatabaseNames());
        click(list, "Save");
        assertTrue(IO.fileToString(saved).contains("music"));
        assertTrue(!IO.fileToString(saved).contains("other"));

        click(list, "New");
        // Load after New restores only what the Save wrote, so other, deleted before it, does not
        // return.
        clickChoosing(list, "Load", saved);
        assertEquals(1, list.getList().getModel().getSize());
        assertEquals("h2:org.h2.Driver::sa:", app.dbRegistry.get("music").toString());
    }

    @Test
    public void optionsOpenProgramLoadsTheEditor() throws Exception {
        File program = tmp.newFile("options.txt");
        IO.stringToFile("%FACTS\nq(z) = 1\n", program);
        clickChoosing(app.pgToolsFrame, "Open Program", program);
        assertEquals("%FACTS\nq(z) = 1\n", app.pgSourceFrame.programArea.getText());
    }

    @Test
    public void factsComeFromTheDatabase() throws Exception {
        useSongs();
        click(app.lfpResultsFrame, "Compute");
        assertEquals("0 error(s).\n\n", app.errorFrame.message.getText());
        String lfp = app.lfpResultsFrame.resultsArea.getText();
        // fast(90) = 0.45, and the NULL tempo of quiet gives the fact's default 0.5.
        assertTrue(lfp, lfp.contains("jazz(blue) = 0.45\njazz(quiet) = 0.5\n"));
        // storm is rock with tempo 180, so fast gives 180 / 200 = 0.9.
        assertTrue(lfp, lfp.contains("rock(storm) = 0.9\n"));

        onEdt(() -> app.queryFrame.queryField.setText("dance(_X)"));
        click(app.queryFrame, " Execute ");
        // The rule weight 0.9 times rock(storm) 0.9 gives 0.81.
        assertTrue(app.queryFrame.resultsArea.getText().startsWith("dance(storm) = 0.81\n"));

        app.dbRegistry.delete("music");
        click(app.lfpResultsFrame, "Compute");
        // Once the connection is gone, Compute reports its name as undefined.
        assertTrue(app.errorFrame.message.getText().contains("Database connection 'music' is undefined."));
    }

    @Test
    public void domainsComeFromTheDatabase() throws Exception {
        useSongs();
        onEdt(() -> app.evParametersFrame.domainsBox.setSelected(true));
        // Set rebuilds the parameters with domains on, and Compute reads them when pressed.
        click(app.evParametersFrame, "Set");
        click(app.lfpResultsFrame, "Compute");
        String lfp = app.lfpResultsFrame.resultsArea.getText();
        // With domains, dance appears for every title: blue and quiet are not rock and get [0,
        // 0.9], while storm keeps 0.81.
        assertTrue(lfp, lfp.startsWith("dance(blue) = [0, 0.9]\ndance(quiet) = [0, 0.9]\ndance(storm) = 0.81\n"));
        // Titles holds the three titles of the table.
        assertEquals(3, app.pgSourceFrame.createProgram(true, false, app.evParameters.getSemantics(), false, true)
            .getDomainSet().getByName("Titles").size());

        onEdt(() -> app.queryFrame.queryField.setText("dance(storm)"));
        click(app.queryFrame, " Execute ");
        assertTrue(app.queryFrame.resultsArea.getText().startsWith("dance(storm) = 0.81\n"));
    }

    /**
     * The count includes the session this method opens itself, and every call includes that one,
     * so two counts compare evenly.
     */
    static int sessions() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:./target/songs", "sa", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void queriesWithAConstantKeepTheirClausesAndCloseTheirConnections() throws Exception {
        useSongs();
        onEdt(() -> app.pgSourceFrame.programArea.setText("%DB_QUERIES\n"
            + "sorted[music:./target/songs] = SELECT title, tempo FROM song ORDER BY tempo\n"
            + "%FACTS\nfast(<sorted:title>) = 0.7\n"));
        int before = sessions();
        for (int i = 0; i < 3; i++) {
            onEdt(() -> app.queryFrame.queryField.setText("fast(storm)"));
            click(app.queryFrame, " Execute ");
            assertTrue(app.queryFrame.resultsArea.getText().startsWith("fast(storm) = 0.7\n"));
            click(app.lfpResultsFrame, "Compute");
        }
        // Equal counts show that the three rounds of Execute and Compute closed every connection
        // they opened.
        assertEquals(before, sessions());

        // The query's own condition still holds beside the constant's.
        EvaluationParameters ev = new EvaluationParameters();
        QuerySet queries = new QuerySet(app.dbRegistry);
        // The query's own condition is an OR of two tempo tests.
        queries.parseQuery("either[music:./target/songs] = SELECT title FROM song WHERE tempo > 100 OR tempo < 95");
        DynamicFact fact = queries.parseFact(new FuzzyfierSet(), "loud(<either:title>) = 1", ev.getSemantics());
        // quiet has a NULL tempo, so neither test holds, and binding argument 0 to quiet yields no
        // fact.
        assertEquals(Collections.emptySet(), queries.expandDynamicFact(fact, false, Collections.singletonMap(0, "quiet"),
            new DomainSet(false, ev.getSemantics(), queries)));
        // blue has tempo 90, which is below 95, so it yields exactly one fact.
        assertEquals(1, queries.expandDynamicFact(fact, false, Collections.singletonMap(0, "blue"),
            new DomainSet(false, ev.getSemantics(), queries)).size());
    }
}
