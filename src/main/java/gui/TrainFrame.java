/*
 * Swing internal frame that prepares data for training a Program's weights, computes the program's
 * least fixed point and runs training over graphs built from goal predicates. Data comes from
 * three sources, one per tab: a spreadsheet-like ODBC table (File), the program's own training
 * facts (Database), or random interval facts over generated constants (Create). Each path fills
 * shared fields: the Program pg, the least fixed point base, the data interpretation ditp, the
 * predicate sets and graphSet. Disturb and Train then read those fields, so one of the data
 * buttons must run first. Create Graphs also reads the constants that Load Data marked as failed.
 */
package gui;

import cs.Program;

import db.DomainSet;
import db.DynamicFact;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import math.Distance;
import math.Interval;
import math.Sets;

import wfd.Fact;
import wfd.FactSet;
import wfd.Graph;
import wfd.Interpretation;
import wfd.Permutation;
import wfd.Predicate;
import wfd.Term;
import wfd.Tuple;

/**
 * Owns the shared training state for all tabs. Every data button rebuilds pg from the source frame
 * and replaces base, so earlier results are overwritten, not merged.
 */
public class TrainFrame extends JInternalFrame implements ActionListener {
    
    /**
     * Host application that provides the program source, evaluation parameters, weight table,
     * result view and error display used throughout.
     */
    Application cont;
    JTextField constantsField, sdevField, trainingPredsField, iterationsField, lrField;
    JTextField intervalMeanField, intervalSDevField, penaltyField;
    JComboBox penaltyTypeBox;
    JTextField gammaField;
    JComboBox distanceBox;
    JCheckBox splitBox;
    JButton createButton, trainButton, stopButton;
    JButton disturbButton;
    JButton loadButton;
    JButton dbButton;
    Container contentPane;
    JPanel pane;
    JTextField fileName;
    JTabbedPane tabs;
    
    /**
     * Least fixed point of pg with the current weight values, before any data is overlaid;
     * Disturb, Load Data and Create Graphs all clone it.
     */
    Interpretation base;
    FactSet fs;
    /**
     * Program rebuilt by every data button; train and lfp are called on whichever instance was
     * built last.
     */
    Program pg;
    /**
     * Graphs to train on; Train starts one training run per element.
     */
    Set<Graph> graphSet;
    /**
     * Filled by computePredicateSets, except that Create Data sets goalPredicates directly; goal
     * predicates are the ones whose errors are measured and trained.
     */
    Set<Predicate> goalPredicates, trainingPredicates, explicitPredicates;
    Set<Predicate> programPredicates;
    /**
     * First arguments of terms whose LFP value failed Interval.isLeq against the data in Load
     * Data; Create Graphs skips these constants.
     */
    Set<String> failedCons;
    /**
     * Target interpretation for training: base with data values written over it, or base with
     * noise from Disturb.
     */
    Interpretation ditp;
    /**
     * Data values for non-explicit program predicates, keyed by ground term; they are compared
     * with the LFP and not added as facts.
     */
    HashMap<Term,Interval> nonExplicitData;
    /**
     * Holds only the most recently started worker, which is the one stopTrain interrupts.
     */
    SwingWorker worker;
    
    /** Creates a new instance of TrainFrame */
    public TrainFrame(Application cont) {
        // JInternalFrame flags in order resizable, closable, maximizable, iconifiable, so only
        // iconifying is enabled.
        super("Train ",false,false,false,true);
        this.cont = cont;
        
        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        tabs = new JTabbedPane();
        // Source tabs go at the top, the shared training parameters (pane) in the centre and the
        // Disturb/Train/Stop buttons at the bottom.
        contentPane.add(tabs,BorderLayout.NORTH);
        

        ////////// Training Framework Parameters /////////////////
        
        pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        pane.setLayout(new GridLayout(0,2));
        
        //////// File
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        panel.setLayout(new GridLayout(0,2));
        
        // Used by createDBStatement as the ODBC data source name, not as a file path.
        fileName = new JTextField("pm_train_data_ivl_good");
        panel.add(new JLabel(" File"));
        panel.add(fileName);            
        
        // Becomes the bracketed table name in the query, with a trailing dollar sign appended.
        final JTextField sheetName = new JTextField("pm_data");
        panel.add(new JLabel(" Sheet"));
        panel.add(sheetName);
        
        // Every cell value is multiplied by this; for example, 0.1 maps a sheet value of 7 to 0.7.
        final JTextField factor = new JTextField("0.1");
        panel.add(new JLabel(" Value Factor"));
        panel.add(factor);
        
        loadButton = new JButton("Load Data");
        loadButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                
                // Parsed when the button is pressed; a non-numeric entry throws
                // NumberFormatException here, before the try, so the error frame is not updated.
                double vf = Double.parseDouble(factor.getText());
                
                String query = "SELECT * FROM [" + sheetName.getText() + "$];";
                
                try {
                    
                    // The program is recreated on each press, so facts added by an earlier load do
                    // not carry over.
                    pg = cont.pgSourceFrame.createProgram(true,false,cont.evParameters.getSemantics(),
                            true,cont.evParameters.useDomains());
                    
                    // Must run before the column loop, which reads explicitPredicates and
                    // programPredicates.
                    computePredicateSets(pg);
                    
                    // The statement's connection is closed only after all rows have been read,
                    // near the end of this block.
                    Statement smt = createDBStatement();
                    
                    ResultSet rs = smt.executeQuery(query);
                    
                    ResultSetMetaData md = rs.getMetaData();
                              
                    // determine the type of each data column
                    int ncols = md.getColumnCount();
                    // Layout expected: column 1 holds the constant, then pairs of columns give the
                    // low and high bound for one predicate.
                    String[] pnames = new String[md.getColumnCount()];
                    boolean[] explicitCols = new boolean[md.getColumnCount()];
                    for ( int i = 0; i < md.getColumnCount(); i++ ) {
                        
                        String pname = md.getColumnName(i+1);
                        // Drops the last character of every data column name so both columns of a
                        // pair map to the same predicate name; the first column keeps its name.
                        if ( i > 0 ) pname = pname.substring(0,pname.length()-1);
                        
                        pnames[i] = pname; 
                    }
                    
                    // Index 0 is the constant column and stays false; only the first column of
                    // each pair (odd i) is read later.
                    for ( int i = 1; i < md.getColumnCount(); i++ ) {
                        
                        // check if it is treated as an explicit predicate
                        if ( explicitPredicates.contains(new Predicate(pnames[i],1)) )
                            explicitCols[i] = true;
                        else
                            explicitCols[i] = false;
                    }
                    
                    // Reset for each load so values from a previous sheet are not kept.
                    nonExplicitData = new HashMap<Term,Interval>();
                    // store nonexplicit data 

                    // get the remaining constant data
                    while ( rs.next() ) {

                        String c = rs.getString(1);
                        // Reading stops at the first row with an empty constant cell; any rows
                        // after it are ignored.
                        if ( c == null ) break;
                        System.out.println("----------- " + c);
                        // Each row's constant is added to the domain that statistics later
                        // iterates over.
                        pg.getDomainSet().getDomain(null,0).addConstant(c);
                        
                        // store constant data in facts and non-explicit in nonExplicitData
                        for ( int i = 1; i < ncols; i = i + 2 ) {
                                                        
                            // JDBC columns are 1-based, so for i = 1 this reads columns 2 and 3,
                            // for i = 3 columns 4 and 5, and pnames[i] names both.
                            double l = vf*rs.getDouble(i+1);
                            double h = vf*rs.getDouble(i+2);
                                
                            Interval ivl = new Interval(l,h);
                            // An inverted interval is only reported on the console; it is still
                            // stored as read.
                            if ( ivl.isInverse() ) System.out.println("************************ " + ivl);
                            Predicate p = new Predicate(pnames[i],1);
                            
                            // Explicit columns become dynamic facts that feed the LFP; other
                            // columns are kept as comparison data only if the rule set uses the
                            // predicate, and are otherwise dropped.
                            if ( explicitCols[i] )
                                pg.addDynamicFact(new DynamicFact(pnames[i],ivl,new String[]{c}));
                            else if ( programPredicates.contains(p) ){
                                Tuple tpl = new Tuple(new String[]{c});
                                Term gt = new Term(p,tpl);
                                nonExplicitData.put(gt,ivl);
                            }
                        }
                    }
                    // All facts are already added to pg at this point, which the following lfp
                    // call needs.
                    smt.getConnection().close();
                    
                    // compute LFP without error
                    base =  pg.lfp(cont.evParameters,cont.parametersFrame.getWeightNames(),
                            cont.parametersFrame.getWeightValues());
                    
                    // construct disturbed interpreation
                    // i.e., put nonExplcit data to the LFP
                    Interpretation ditp = (Interpretation) base.clone();
                    // Overlays the data on a clone so base keeps the pure LFP values; this clone
                    // is a local and does not replace the ditp field.
                    for ( Map.Entry en : nonExplicitData.entrySet() )
                        ditp.setValue((Term) en.getKey(), (Interval) en.getValue());
                    
                    cont.lfpResultsFrame.showInterpretation(base);
                    
                    // compute unconstrained error
                    Distance dist = Distance.getDistance((String) distanceBox.getSelectedItem());
                    dist.setConstrained(false);
                    // Error between data and LFP over the goal predicates with the penalty term
                    // turned off.
                    System.out.println("ERROR NC " + ditp.distance(dist,base,goalPredicates,true));
                    
                    int cnt = 0;
                    // Rebuilt on every load, replacing the constants found by an earlier load.
                    failedCons = new HashSet<String>();
                    for ( Map.Entry en : nonExplicitData.entrySet() ) {
                        Term t = (Term) en.getKey();
                        Interval d = (Interval) en.getValue();
                        Interval b = base.getValue(t);
                        
                        // A term fails when its LFP value b is not Interval.isLeq the data value
                        // d; its constant is recorded once, since the set ignores duplicates.
                        if ( !Interval.isLeq(b,d) ){
                            cnt++;
                            // Terms here have one argument, so the first argument is the row's
                            // constant.
                            failedCons.add(t.getArguments().toArray()[0]);
                            System.out.println("FAILED   " + t + " : " + d + " " + b);
                        }
                    }
                    
                    System.out.println("FAILED " + cnt);
                    
                } catch ( Exception ex ) { cont.errorFrame.setMessage(ex.getMessage()); ex.printStackTrace(); }
            }
        });
        
        JButton createGraphsButton = new JButton("Create Graphs");
        // Same reading as Load Data, but it skips failed constants, uses the constrained distance,
        // stores ditp in the field and builds the training graph. It reads failedCons, so Load
        // Data must have run first.
        createGraphsButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                
                double vf = Double.parseDouble(factor.getText());
                
                String query = "SELECT * FROM [" + sheetName.getText() + "$];";
                
                try {
                    
                    pg = cont.pgSourceFrame.createProgram(true,false,cont.evParameters.getSemantics(),
                            true,cont.evParameters.useDomains());
                    
                    computePredicateSets(pg);
                    
                    Statement smt = createDBStatement();
                    
                    ResultSet rs = smt.executeQuery(query);
                    
                    ResultSetMetaData md = rs.getMetaData();
                              
                    // determine the type of each data column
                    int ncols = md.getColumnCount();
                    String[] pnames = new String[md.getColumnCount()];
                    boolean[] explicitCols = new boolean[md.getColumnCount()];
                    for ( int i = 0; i < md.getColumnCount(); i++ ) {
                        
                        String pname = md.getColumnName(i+1);
                        if ( i > 0 ) pname = pname.substring(0,pname.length()-1);
                        
                        pnames[i] = pname; 
                    }
                    
                    for ( int i = 1; i < md.getColumnCount(); i++ ) {
                        
                        // check if it is treated as an explicit predicate
                        if ( explicitPredicates.contains(new Predicate(pnames[i],1)) )
                            explicitCols[i] = true;
                        else
                            explicitCols[i] = false;
                    }
                    
                    nonExplicitData = new HashMap<Term,Interval>();
                    // store nonexplicit data 

                    // get the remaining constant data
                    System.out.print("OMITTING: ");
                    // Counts the skipped rows; their constants are printed on one console line.
                    int omit = 0;
                    while ( rs.next() ) {
                        
                        String c = rs.getString(1);
                        if ( c == null ) break;
                        
                        // Skipped constants get no domain entry, no facts and no data terms, so
                        // they drop out of the LFP, the data and the error.
                        if ( failedCons.contains(c) ) {
                            System.out.print(c + " ");
                            omit++;
                            continue;
                        }
                        
                        pg.getDomainSet().getDomain(null,0).addConstant(c);
                        
                        // store constant data in facts and non-explicit in nonExplicitData
                        for ( int i = 1; i < ncols; i = i + 2 ) {
                            
                            double l = vf*rs.getDouble(i+1);
                            double h = vf*rs.getDouble(i+2);
                            
                            Interval ivl = new Interval(l,h);
                            
                            if ( explicitCols[i] )
                                pg.addDynamicFact(new DynamicFact(pnames[i],ivl,new String[]{c}));
                            else { 
                                Tuple tpl = new Tuple(new String[]{c});
                                Term gt = new Term(new Predicate(pnames[i],1),tpl);
                                // Here the program-predicate check applies only to non-explicit
                                // columns; explicit columns always become dynamic facts.
                                if ( programPredicates.contains(gt.getPredicate()) )
                                    nonExplicitData.put(gt,ivl);
                            }
                        }
                    }
                    System.out.println();
                    smt.getConnection().close();
                    
                    // compute LFP without error
                    base =  pg.lfp(cont.evParameters,cont.parametersFrame.getWeightNames(),
                            cont.parametersFrame.getWeightValues());
                    
                    // construct disturbed interpreation
                    // i.e., put nonExplcit data to the LFP
                    ditp = (Interpretation) base.clone();
                    for ( Map.Entry en : nonExplicitData.entrySet() )
                        ditp.setValue((Term) en.getKey(), (Interval) en.getValue());
                  
                    cont.lfpResultsFrame.showInterpretation(base);
                                      
                    Distance dist = Distance.getDistance((String) distanceBox.getSelectedItem());
                    // Constrained distance: the penalty factor comes from penaltyField, and q is 1
                    // for Linear and 2 for Quadratic (combo index plus one).
                    dist.setConstrained(true);
                    dist.setConstrainedParameter(Double.parseDouble(penaltyField.getText()));
                    dist.setQ(penaltyTypeBox.getSelectedIndex() + 1);
                    
                    System.out.println("OMITT    " + omit);
                    System.out.println("ERROR CC " + ditp.distance(dist,base,goalPredicates,true));
                    
                    // construct TG as union of predicate graphs
                    
                    Map<Predicate,Graph> gMap = new HashMap<Predicate,Graph>();
                    // One graph per goal predicate, built from the rule set over the training
                    // predicates with that goal.
                    for ( Predicate p : goalPredicates ) {
                        gMap.put(p,pg.getRuleSet().predicateGraph(trainingPredicates,p));
                    }
                    
                    // Training predicates are removed from the vertices of all graphs, leaving
                    // only helper predicates.
                    Set<Predicate> helpPreds = new HashSet<Predicate>();
                    for ( Graph g : gMap.values() )
                        helpPreds.addAll(g.getVertices());
                    
                    helpPreds = Sets.diff(helpPreds, trainingPredicates);
                   
                    // merge to a single Graph
                    graphSet = new HashSet<Graph>();
                    // All goal graphs are merged into one, so Train starts a single run here
                    // whatever the Split Graph box shows.
                    Set<Graph> gs = new HashSet<Graph>();
                    gs.addAll(gMap.values());
                    graphSet.add(Graph.merge(gs));
                    
                    System.out.println("---------------------------- TG");
                    System.out.println(graphSet.toString());
                    
                } catch ( Exception ex ) { cont.errorFrame.setMessage(ex.getMessage()); ex.printStackTrace();}
            }
        });
        
        panel.add(new Label(""));
        panel.add(loadButton);
        panel.add(new Label(""));
        panel.add(createGraphsButton);
        
        tabs.addTab("File",panel);      
        
        JPanel dbPanel = new JPanel();
        dbPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        dbPanel.setLayout(new GridLayout(0,2));
        tabs.addTab("Database",dbPanel);
        
        dbButton = new JButton("Data");
        // Builds the data from the program's own training facts instead of an external table, then
        // builds the merged training graph.
        dbButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                try {
                    
                    // computePredicateSets reads trainingPredsField before this handler rewrites
                    // it below.
                    pg = cont.pgSourceFrame.createProgram(true,false,cont.evParameters.getSemantics(), true,cont.evParameters.useDomains());
                    computePredicateSets(pg);
                                    
                    // compute LFP without error
                    base =  pg.lfp(cont.evParameters,cont.parametersFrame.getWeightNames(),cont.parametersFrame.getWeightValues());
                    
                    // construct disturbed interpreation
                    Interpretation ditp = (Interpretation) base.clone();
                    // Each dynamic fact may stand for many ground facts, which pg.expand produces
                    // below.
                    Set<DynamicFact> dfacts = pg.getTrainDynamicFacts();
                    nonExplicitData = new HashMap<Term,Interval>();
                    Set<Predicate> resetPreds = new HashSet<Predicate>();
                    // resetPreds makes the reset happen only for the first fact seen of each
                    // predicate, so later facts of the same predicate add to it instead of wiping
                    // it.
                    for ( DynamicFact df : dfacts ) {

                        Predicate p = df.getPredicate();
                        // The predicate is reset to its default, once, before the expanded facts
                        // are written, so LFP values for it do not mix with the data. The LFP drops
                        // the default of a predicate whose every tuple it sets, so it is put back.
                        if ( resetPreds.add(p) ) {
                            ditp.resetToDefault(p);
                            ditp.setDefaultValue(p,pg.getDomainSet().defaultValue(p));
                        }
                        // Each expanded ground fact is combined with the current value of its
                        // tuple.
                        Set<Fact> facts = pg.expand(df);
                        for ( Fact f : facts ) {
                            Interval l = f.getValue();
                            Interval curr = ditp.getValue(p,f.getArguments());
                            // When several facts hit the same tuple, Interval.max combines them,
                            // so the stored value does not depend on the order of the facts.
                            Interval maxIvl = Interval.max(curr,l);
                            ditp.setValue(p,f.getArguments(),maxIvl);
                            // Keeps the combined value so nonExplicitData matches what was written
                            // into ditp.
                            nonExplicitData.put(new Term(p,f.getArguments()),maxIvl);
                        }
                    }

                    // Publishes the local interpretation to the field, which statistics and Train
                    // read.
                    TrainFrame.this.ditp = ditp;
                    
                    // Compares base with the data just stored in ditp for every domain constant
                    // and goal predicate.
                    statistics(base,pg.getDomainSet());
                    
                    cont.lfpResultsFrame.showInterpretation(base);
                    
                    Map<Predicate,Graph> gMap = new HashMap<Predicate,Graph>();
                    for ( Predicate p : goalPredicates ) {
                        gMap.put(p,pg.getRuleSet().predicateGraph(trainingPredicates,p));
                    }
                    
                    Set<Predicate> helpPreds = new HashSet<Predicate>();
                    for ( Graph g : gMap.values() )
                        helpPreds.addAll(g.getVertices());
                    
                    helpPreds = Sets.diff(helpPreds, trainingPredicates);
                   
                    // merge to a single Graph
                    graphSet = new HashSet<Graph>();
                    Set<Graph> gs = new HashSet<Graph>();
                    gs.addAll(gMap.values());
                    graphSet.add(Graph.merge(gs));
                    
                    System.out.println("---------------------------- TG");
                    System.out.println(graphSet.toString());
                    
                    // Builds a comma-separated "name/arity" list of all program predicates, for
                    // example "A/1,B/2".
                    String ps = "";
                    for ( Predicate p : programPredicates )
                        ps = ps + p.getName() + "/" + p.getArity() + ",";
                    // Removes the trailing comma; an empty predicate set leaves the text empty.
                    if ( ps.length() > 0 ) ps = ps.substring(0,ps.length()-1);
                    // The rewritten list takes effect only the next time computePredicateSets
                    // runs, not in this press.
                    trainingPredsField.setText(ps);
                    
                } catch ( Exception ex ) { ex.printStackTrace();}
            }
        });
        
        dbPanel.add(new Label(""));
        dbPanel.add(dbButton);
        
        JPanel createPanel = new JPanel();
        createPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        createPanel.setLayout(new GridLayout(0,2));
        tabs.addTab("Create",createPanel);      

        // Number of generated constants; each explicit predicate gets one fact per index tuple
        // from Permutation over this count.
        constantsField = new JTextField("25");
        createPanel.add(new JLabel(" No of. Constants "));
        createPanel.add(constantsField);
        
        sdevField = new JTextField("0");
        createPanel.add(new JLabel(" Standard Deviation " ));
        createPanel.add(sdevField);

        intervalMeanField = new JTextField("0");
        createPanel.add(new JLabel(" Interval Size Mean "));
        createPanel.add(intervalMeanField);
        
        intervalSDevField = new JTextField("0");
        createPanel.add(new JLabel(" Interval Size Std. Deviation "));
        createPanel.add(intervalSDevField);
        
        // Comma-separated name/arity tokens; a token without a slash or with a non-numeric arity
        // throws while being parsed.
        trainingPredsField = new JTextField("ELECTRONIC/1,JAZZ/1,ROCK/1,CINEMATIC_STYLE/1,PERCUSSIVE/1,TECHNO/1," + 
                "ORCHESTRAL/1,NEWS/1,MODERN/1,FAST/1,GUITAR/1,HARD_ROCK/1,HEAVY/1,ACTION_GROUP/1"); 
        
        pane.add(new JLabel(" Training Preds "));
        pane.add(trainingPredsField);
        
        splitBox = new JCheckBox();
        pane.add(new JLabel(" Split Graph "));
        pane.add(splitBox);
        
        // The same selected distance is used for the console errors, statistics and training.
        distanceBox = new JComboBox(Distance.getDistanceNames());
        pane.add(new JLabel(" Distance "));
        pane.add(distanceBox);
        
        gammaField = new JTextField("1");
        pane.add(new JLabel(" Gamma " ));
        pane.add(gammaField);
        
        // An empty penalty field makes startTrain use the unconstrained distance; statistics and
        // Create Graphs still parse it as a number.
        penaltyField = new JTextField("5");
        pane.add(new JLabel(" Penalty Factor"));
        pane.add(penaltyField);
        
        // The selected index plus one gives the q passed to Distance.setQ.
        penaltyTypeBox = new JComboBox(new String[]{"Linear","Quadratic"});
        // The frame's own actionPerformed does nothing, so the choice is read only when a distance
        // is built.
        penaltyTypeBox.addActionListener(this);
        pane.add(new JLabel(" Penalty Function "));
        pane.add(penaltyTypeBox);
        
        // Learning rate and iteration limit are parsed only when training starts.
        lrField = new JTextField("0.001");
        pane.add(new JLabel(" Learning Rate "));
        pane.add(lrField);
        
        iterationsField = new JTextField("50");
        pane.add(new JLabel(" Max. Iterations "));
        pane.add(iterationsField);
        
        createButton = new JButton("Create Data");
        createButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                
                int cn;
                
                try {
                    // Starts from a new program so generated constants and facts from an earlier
                    // press are discarded.
                    pg = cont.pgSourceFrame.createProgram(true,false,cont.evParameters.getSemantics(),true,cont.evParameters.useDomains());
                    
                    cn = Integer.parseInt(constantsField.getText());
                    
                    // create the dynamic facts set with the new DynamicFact interpretation facts
                    String[] c = new String[cn];
                    // Constants are named "$c$0" to "$c$" plus (cn-1) and added to the same domain
                    // that statistics reads.
                    for ( int s = 0; s < cn; s++ ) {
                        c[s] = "$c$" + s;
                        pg.getDomainSet().getDomain(null,0).addConstant(c[s]);
                    }
                    
                    String[] subConst;
                    Set<Predicate> explicitPreds = pg.getExplicitPredicates();
                    // Seeds the Gaussian generator used for interval lengths from the clock; the
                    // centres come from Math.random.
                    Random r = new Random(System.currentTimeMillis());
                    Interval ivl;
                    double centre, length, imean = Double.parseDouble(intervalMeanField.getText()),
                    isdev = Double.parseDouble(intervalSDevField.getText());
                    
                    // Only explicit predicates get generated facts; derived predicates get their
                    // values from the LFP.
                    for ( Predicate pred : explicitPreds ) {
                        
                        // compute all subsets of consts of size pred.arity
                        Permutation perm = new Permutation(pred.getArity(),cn);
                        
                        // Permutation yields 1-based indices, hence the minus one when mapping to
                        // the constants array.
                        while ( perm.hasNext() ) {
                            
                            int[] ps = perm.next();
                            subConst = new String[pred.getArity()];
                            for ( int i = 0; i < ps.length; i++ ) {
                                subConst[i] = c[ps[i]-1];
                            }
                            
                            // Centre is uniform in [0,1) and length is a Gaussian draw floored at
                            // 0, with the interval clipped to [0,1]. For example, centre 0.9 and
                            // length 0.4 give [0.7, 1.0].
                            centre = Math.random();
                            length = Math.max(0,imean + isdev*r.nextGaussian());
                            ivl = new Interval(Math.max(0,centre - length/2),Math.min(1,centre + length/2));                           
                            
                            pg.addDynamicFact(new DynamicFact(pred.getName(),ivl,subConst));    
                        }
                    }
                    
                    // compute LFP with derived atoms set to default interval
                    base = pg.lfp(cont.evParameters,cont.parametersFrame.getWeightNames(),cont.parametersFrame.getWeightValues());
                    
                    // constrct training graph
                    Set<Predicate> trPreds = new HashSet<Predicate>();
                    // Same name/arity parsing as computePredicateSets, but the result is not
                    // filtered to the program's predicates.
                    StringTokenizer tkz = new StringTokenizer(trainingPredsField.getText(),",");
                    while (tkz.hasMoreTokens()) {
                        String token = tkz.nextToken().trim();
                        int pos = token.indexOf("/");
                        String name = token.substring(0,pos).trim();
                        int arity = Integer.parseInt(token.substring(pos+1).trim());
                        
                        trPreds.add(new Predicate(name,arity));
                    }
                    
                   // construct a graph from each goal predicate
                    Map<Predicate,Graph> gMap = new HashMap<Predicate,Graph>();
                    // Goal predicates here are all listed predicates that are not explicit,
                    // replacing any set computePredicateSets stored earlier.
                    goalPredicates = Sets.diff(trPreds, pg.getExplicitPredicates());
                    for ( Predicate p : goalPredicates ) {
                        System.out.println("Training predicate " + p);
                        Graph pGraph = pg.getRuleSet().predicateGraph(trPreds,p);
                        System.out.println("Training predicate graph " + pGraph);
                        gMap.put(p,pGraph);
                    }
                   
                    // Helper predicates are graph vertices outside the training list; they decide
                    // which goal graphs are merged in split mode.
                    Set<Predicate> helpPreds = new HashSet<Predicate>();
                    for ( Graph g : gMap.values() )
                        helpPreds.addAll(g.getVertices());
                    
                    helpPreds = Sets.diff(helpPreds, trPreds);
                   
                    graphSet = new HashSet<Graph>();
                    // Split mode merges, for each helper predicate, all graphs containing it. With
                    // G1{A,h}, G2{B,h}, G3{C} and helper h the result is {merge(G1,G2), G3}, so
                    // Train starts two runs.
                    if ( splitBox.isSelected() ) {
                        // keep separate graphs, merging those that share a help predicate
                        graphSet.addAll(gMap.values());
                        
                        // get a graph conmponent per help predicate
                        for ( Predicate p : helpPreds ) {
                            
                            // Graphs are collected first and removed afterwards, so the loop over
                            // graphSet is not changed while it runs.
                            Set<Graph> gsb = new HashSet<Graph>();
                            for ( Graph g : graphSet )
                                if ( g.getVertices().contains(p) ) gsb.add(g);
                            
                            for ( Graph gi : gsb ) graphSet.remove(gi);
                            
                            // The merged graph replaces its parts, so a later helper predicate can
                            // merge it again with other graphs.
                            Graph gi = Graph.merge(gsb);
                            graphSet.add(gi);
                        }
                    } else {
                        // merge to a single Graph
                        Set<Graph> gs = new HashSet<Graph>();
                        gs.addAll(gMap.values());
                        graphSet.add(Graph.merge(gs));
                    }
                    
                    System.out.println("---------------------------- TG");
                    System.out.println(graphSet.toString());
                    
                    // The view shows the LFP of the generated facts; no ditp is set here, so
                    // Disturb must run before Train.
                    cont.lfpResultsFrame.showInterpretation(base);
                    
                } catch ( Exception ex ) {
                    cont.errorFrame.setMessage(ex.getMessage());
                    ex.printStackTrace();
                }
                    
                
            }
        });
        
        disturbButton = new JButton("Disturb");
        disturbButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                // Needs base from one of the data buttons; the noise is applied to a clone, so
                // base itself is unchanged.
                ditp = (Interpretation) base.clone();
                // Only goal-predicate values are disturbed, with the standard deviation from the
                // Create tab.
                ditp.disturb(goalPredicates,Double.parseDouble(sdevField.getText()));
            }
        });
        
        trainButton = new JButton("Train");
        trainButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                // Starts one worker per graph; the worker field ends up holding the last one
                // started.
                for ( Graph g : graphSet )
                    startTrain(ditp,g,goalPredicates);
            }
        });
        
        stopButton = new JButton("Stop");
        stopButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                // Affects only the worker stored last in the worker field.
                stopTrain();
            }
        });
        
        contentPane.add(pane,BorderLayout.CENTER);
        
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(0,1));

        createPanel.add(new JLabel(""));
        createPanel.add(createButton);
        
        p.add(disturbButton);
        p.add(trainButton);
        p.add(stopButton);
        
        contentPane.add(p,BorderLayout.SOUTH);
    }
    
    /**
     * Parameters are captured as finals so the worker body uses the values from the moment Train
     * was pressed, even if the fields change afterwards.
     */
    private void startTrain(final Interpretation ditp, final Graph trainGraph, final Set<Predicate> goalPreds) {
    
        System.out.println("Training " + trainGraph);
        
        // construct holds the training work; it runs once start is called below.
        worker = new SwingWorker() {
            
            @Override
            public Object construct() {
       
                // determine error measure
                Distance dist = Distance.getDistance((String) distanceBox.getSelectedItem());
                // An empty penalty field selects the unconstrained distance; otherwise the penalty
                // factor and q (1 for Linear, 2 for Quadratic) are set, and gamma is passed as the
                // upper parameter in both cases.
                String fv = penaltyField.getText();
                if ( fv == null || fv.length() <= 0 ) {
                    dist.setUpperParameter(Double.parseDouble(gammaField.getText()));
                    dist.setConstrained(false);
                } else {
                    dist.setConstrained(true);
                    dist.setConstrainedParameter(Double.parseDouble(penaltyField.getText()));
                    dist.setQ(penaltyTypeBox.getSelectedIndex() + 1);
                    dist.setUpperParameter(Double.parseDouble(gammaField.getText()));
                }

                // Set Parameters
                int maxIt = Integer.parseInt(iterationsField.getText());
                try {
                    
                    // An invalid learning rate or an exception from pg.train is shown in the error
                    // frame, and the final values are then left as they were.
                    double lr = Double.parseDouble(lrField.getText());
                    // Train
                    HashMap weights = pg.train(cont.evParameters,trainGraph,goalPreds,ditp,
                            dist,cont.parametersFrame.getWeightNames(),cont.parametersFrame.getInitialValues(),lr,maxIt);

                    // The learned weights go into the parameters frame, where the statistics step
                    // below reads them back.
                    cont.parametersFrame.setFinalValues(weights);

                } catch (Exception ex ) {
                    cont.errorFrame.setMessage(ex.getMessage());
                    ex.printStackTrace();
                }
                
                // After data loaded through the File or Database tab, the LFP is recomputed with
                // the trained weights and compared with the data.
                if ( tabs.getSelectedIndex() == 0 || tabs.getSelectedIndex() == 1 ) {
                
                    try {
                        // Uses the final weight values, so the statistics show the error after
                        // training rather than at the initial values.
                        Interpretation gInt =  pg.lfp(cont.evParameters,cont.parametersFrame.getWeightNames(),
                                cont.parametersFrame.getFinalValues());

                        statistics(gInt,pg.getDomainSet());
                    } catch ( Exception ex ) { ex.printStackTrace(); }
                }
                
                return null;
            }
        };
        
        worker.start();
    }
    
    private void stopTrain() {
        // Fails if Stop is pressed before any training has started, because worker is still unset.
        worker.interrupt();
    }
    
    /**
     * For each constant of the domain and each goal predicate, compares lfp with ditp, then prints
     * the constrained and unconstrained distances. It needs ditp and goalPredicates to be set.
     */
    private void statistics(Interpretation lfp, DomainSet domSet) throws Exception {
        
        // Only constants of this domain are checked, so every goal predicate is read with a
        // one-argument tuple.
        String[] constants = domSet.getDomain(null,0).getConstants();
        
        // compute number of totally failed
        int cF = 0, cnt = 0, cZ = 0;
        // cnt counts every pair checked; for example, 10 constants and 3 goal predicates give 30.
        for ( int s = 0; s < constants.length; s++ ) {
            String c = constants[s];
            Tuple tpl = new Tuple(new String[]{c});
            
            // go by the goal predicates
            for ( Predicate p : goalPredicates ) {
                cnt++;
                Interval lfpValue = lfp.getValue(p,tpl);
                Interval dataValue = ditp.getValue(p,tpl);
                // Counts as a failure when the LFP value is not Interval.isLeq the data value;
                // otherwise it is a zero case when the LFP gives the zero interval but the data
                // does not.
                if ( Interval.isLeq(lfpValue,dataValue) ) {
                    if ( lfpValue.equals(Interval.ZERO_INTERVAL) && !dataValue.equals(Interval.ZERO_INTERVAL) ) {
                        System.out.println("****** " + c + " : " + dataValue + " " + lfpValue);
                        cZ++;
                    }
                } else {
                    System.out.println("FAILED " + c + " : " + dataValue + " " + lfpValue);
                    cF++;
                }
            }
        }
        System.out.println("TOTALLY FAILED : " + cF + " / " + cnt);
        System.out.println("TOTALLY ZEROSS : " + cZ + " / " + cnt);
        System.out.println("DOMAIN SIZE " + domSet.getDomain(null,0).size());
        // print error at the LFP
        Distance dist = Distance.getDistance((String) distanceBox.getSelectedItem());
        // Distance settings are rebuilt from the current fields, so they can differ from the ones
        // used in training if the fields were edited.
        dist.setConstrained(true);
        dist.setConstrainedParameter(Double.parseDouble(penaltyField.getText()));
        dist.setQ(penaltyTypeBox.getSelectedIndex() + 1);
        dist.setUpperParameter(Double.parseDouble(gammaField.getText()));
        System.out.println("DISTANCE CC " + lfp.distance(dist,ditp,goalPredicates,true));
        
        // The same distance object is reused with the penalty turned off to print the
        // unconstrained error.
        dist.setConstrained(false);
        System.out.println("DISTANCE NC " + lfp.distance(dist,ditp,goalPredicates,true));
    }

    /**
     * Registered on the penalty type box, but a selection change triggers nothing; the box is read
     * only when a distance is built.
     */
    public void actionPerformed(ActionEvent e) {
        
    }
    
    /**
     * Parses the training predicate list, then derives the explicit, program, training and goal
     * predicate sets that the data buttons use.
     */
    private void computePredicateSets(Program pgm) {
        
        // predicates appearing into the training section 
        trainingPredicates = new HashSet<Predicate>();
        // Each token must be "name/arity"; one without a slash or with a bad arity throws to the
        // calling handler.
        StringTokenizer tkz = new StringTokenizer(trainingPredsField.getText(),",");
        while (tkz.hasMoreTokens()) {
            String token = tkz.nextToken().trim();
            int pos = token.indexOf("/");
            String name = token.substring(0,pos).trim();
            int arity = Integer.parseInt(token.substring(pos+1).trim());
            
            trainingPredicates.add(new Predicate(name,arity));
        }
        
        // the explicit predicates determined by the program
        explicitPredicates = pgm.getExplicitPredicates();
        
        // predicates appearing in the program's rule set
        programPredicates = pgm.getRuleSet().getPredicateBase();
        
        // exclude from trainingPredicates the ones that aren't program predicates
        trainingPredicates = Sets.diff(trainingPredicates,
                Sets.diff(trainingPredicates, programPredicates));

        // goal predicates are the training predicates that are not explicit
        goalPredicates = Sets.diff(trainingPredicates,explicitPredicates);

        // Prints the four predicate sets so the split between training and goal predicates can be
        // checked on the console.
        System.out.println("EXPLI PREDS " + explicitPredicates);
        System.out.println("TRAIN PREDS " + trainingPredicates);
        System.out.println("PROGR PREDS " + programPredicates);
        System.out.println("GOALL PREDS " + goalPredicates);

    }
    
    /**
     * Returns a statement on a new connection; callers close it through smt.getConnection() after
     * reading.
     */
    private Statement createDBStatement() throws Exception {
        // Loads the JDBC-ODBC bridge driver by class name, so this fails with
        // ClassNotFoundException on a runtime that lacks it.
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        
        // The File tab's name is used as the ODBC data source name, with empty user and password.
        Connection con = DriverManager.getConnection("jdbc:odbc:" + fileName.getText() + "","","");
        
        return con.createStatement();
    }
}
