/*
 * Builds the application's main menu bar from one table of string rows, menuItems, which
 * createMenus walks row by row. Each row goes through handleMenu, and the row decides the step. It
 * can push a new JMenu onto the menus vector, or add an item or separator to the JMenu on top of
 * that vector. A null row instead folds the top JMenu into the one below it. After the walk only
 * the top-level menus remain, with the Window placeholder swapped for the WindowArranger's menu,
 * and addMenus puts them on the bar in table order. Every item built from the table carries its
 * row's action string as its action command and reports to the single ActionListener given to the
 * constructor.
 */
package com.dorvilix.splus;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SplusMainMenuBar
extends JMenuBar {
    /**
     * Receives the action events of every menu item; newMenuItem reads it when each item is
     * created, so it must be set before the menus are built.
     */
    ActionListener  actionListener;
    /**
     * Supplies the menu that takes the Window slot; only handleWindowsMenu reads it.
     */
    WindowArranger  windowArranger;


    JMenu fileMenu, viewMenu, statsMenu, graphMenu, optionsMenu,
          helpMenu, submenu, submenu2;

    /**
     * Column positions within each five-element row of menuItems. TEST_PROP names a system
     * property and TEST_VAL the exact value it must hold for the row to appear; a null TEST_PROP
     * means the row always appears. The test is checked only for separator and item rows, never
     * for menu header rows.
     */
    private static final int
        NAME_TEXT       = 0,
        MNEMONIC_TEXT   = 1,
        ACTION_TEXT     = 2,
        TEST_PROP       = 3,
        TEST_VAL        = 4;

    /**
     * Holds one inner array per top-level menu, in bar order, and each array's first row is that
     * menu's header. Nesting comes from row order, not array depth, so the rows between a submenu
     * header and its closing null land in that submenu. Top-level menus are never closed, so each
     * array must close exactly what it opens. An extra null would fold the whole menu into the
     * previous top-level one, and an unmatched header would leave a stray bar entry and shift
     * later menus. For example, inside Statistics the null, null after the Counts and Proportions
     * items closes that submenu and then Compare Samples.
     */
    private String[][][] menuItems = {
        { { "File",      "F", null, null, null },
            { "Import Data...",  "I",
                "D:com.dorvilix.splus.dataview.ImportDataDialog", null,
                null },
            { "Export Data...",  "E",
                "D:com.dorvilix.splus.dataview.ExportDataDialog", null,
                null },
            { null,            null, null, null, null },
            { "Transfer File...", "T",
                "D:com.dorvilix.splus.client.TransferFileDialog",
                "splus.client.mode", "true" },
            { null, null, null, "splus.client.mode", "true" },
            { "Save As...","A", "Save As", null, null },
            { "Print...",  "P", "Print", null, null },
            { "Print Setup...",  "U", "PrintSetup", null, null },
            { null, null, null, null, null },
            { "Exit",  "X", "Exit", null, null },
        },
        { { "View", "V", null, null, null },
            { "Commands Window",      "C", "ViewCommandsWindow", null, null },
            { "Objects Summary Window",  "O", "ViewObjectsSummary", null, null },
            { "Report Window",      "R", "ViewReportWindow", null, null },
            { null, null, null, null, null },
            { "New Data Viewer...",   "D", "NewDataViewer", null, null },
            { "New Graph Window", "G", "NewGraphWindow", null, null },
            { null, null, null, null, null },
            { "Zoom Graph", null, null, null, null },
            { "Zoom In", null, "ZoomIn", null, null },
            { "Zoom Out", null, "ZoomOut", null, null },
            { "Zoom to Rectangle", null, "ZoomRect", null, null },
            { "Fit in Window", null, "ZoomWindow", null, null },
            null
        },
        { { "Statistics", "S", null, null, null },
            { "Data Summaries",  "D", null, null, null },
            { "Summary Statistics...",  "S",
                "D:com.dorvilix.splus.statdlg.SummaryStatisticsDialog",
                null, null },
            { "Crosstabulations...",  "C",
                "D:com.dorvilix.splus.statdlg.CrosstabulationsDialog",
                null, null },
            { "Correlations...",  "O",
                "D:com.dorvilix.splus.statdlg.CorrelationsDialog",
                null, null },
            null,
            { "Compare Samples",  "C", null, null, null },
            { "One Sample",  "O", null, null, null },
            { "t Test...",  "T",
                "D:com.dorvilix.splus.statdlg.OneSampleTTestDialog",
                null, null },
            { "Wilcoxon Signed Rank Test...",  "W",
                "D:com.dorvilix.splus.statdlg.OneSampleWilcoxonTestDialog",
                null, null },
            { null, null, null, null, null },
            { "Kolmogorov-Smirnov GOF...",  "K",
                "D:com.dorvilix.splus.statdlg.OneSampleKolmogorovTestDialog",
                null, null },
            { "Chi-square GOF...",  "C",
                "D:com.dorvilix.splus.statdlg.OneSampleChisquareTestDialog",
                null, null },
            null,
            { "Two Samples",  "T", null, null, null },
            { "t Test...",  "T",
                "D:com.dorvilix.splus.statdlg.TwoSampleTTestDialog",
                null, null },
            { "Wilcoxon Signed Rank Test...",  "W",
                "D:com.dorvilix.splus.statdlg.TwoSampleWilcoxonTestDialog",
                null, null },
            { null, null, null, null, null },
            { "Kolmogorov-Smirnov GOF...",  "K",
                "D:com.dorvilix.splus.statdlg.TwoSampleKolmogorovTestDialog",
                null, null },
            null,
            { "k Samples",  "K", null, null, null },
            { "One-way ANOVA...",  "O", 
                "D:com.dorvilix.splus.statdlg.OnewayAnovaDialog", null,
                null },
            { "Kruskal-Wallis Rank Test...",  "K",
                "D:com.dorvilix.splus.statdlg.KruskalTestDialog",
                null, null },
            { "Friedman Rank Test...",  "F",
                "D:com.dorvilix.splus.statdlg.FriedmanTestDialog", null,
                null },
            null,
            { "Counts and Proportions",  "C", null, null, null },
            { "Binomial Test...",  "B",
                "D:com.dorvilix.splus.statdlg.BinomialTestDialog", null,
                null },
            { "Proportions Parameters...",  "P",
                "D:com.dorvilix.splus.statdlg.ProportionsTestDialog",
                null, null },
            { "Fisher's Exact Test...",  "F",
                "D:com.dorvilix.splus.statdlg.FisherTestDialog", null,
                null },
            { "McNemar's Test...",  "M",
                "D:com.dorvilix.splus.statdlg.McnemarTestDialog", null,
                null },
            { "Mantel-Haenszel Test...",  "H",
                "D:com.dorvilix.splus.statdlg.MantelTestDialog", null,
                null },
            { "Chi-square Test...",  "C",
                "D:com.dorvilix.splus.statdlg.PearsonTestDialog", null,
                null },
            null, null,
            { "Power and Sample Size",  "P", null, null, null },
            { "Normal Mean...",  "N",
                "D:com.dorvilix.splus.statdlg.NormalPowerDialog",
                null, null },
            { "Binomial Proportion...",  "B",
               "D:com.dorvilix.splus.statdlg.BinomialPowerDialog",
                null, null },
            null,
            { "Design", "G", null, null, null },
            { "Factorial Design...", "F",
                "D:com.dorvilix.splus.statdlg.FactorialDesignDialog",
                null, null },
            { "Orthogonal Array Design...", "O",
                "D:com.dorvilix.splus.statdlg.OrthogonalArrayDesignDialog",
                null, null },
            { null, null, null, null, null },
            { "Design Plot...", "D",
                "D:com.dorvilix.splus.statdlg.DesignPlotDialog", null,
                null },
            { "Factor Plot...", "P",
                "D:com.dorvilix.splus.statdlg.FactorPlotDialog", null,
                null },
            { "Interaction Plot...", "I",
                  "D:com.dorvilix.splus.statdlg.InteractionPlotDialog",
                  null, null },
            null, { null, null, null, null, null },
            { "Regression",  "R", null, null, null },
            { "Linear...",  "L",
                "D:com.dorvilix.splus.statdlg.LinearRegressionDialog",
                null, null },
            { "Robust MM...",  "M",
                "D:com.dorvilix.splus.statdlg.RobustMMRegressionDialog",
                null, null },
            { "Robust LTS...",  "R",
                "D:com.dorvilix.splus.statdlg.RobustLTSRegressionDialog",
                null, null },
            { "Stepwise...",  "S",
                "D:com.dorvilix.splus.statdlg.StepwiseLinearRegressionDialog",
                null, null },
            { null, null, null, null, null },
            { "Generalized Additive...",  "A",
                "D:com.dorvilix.splus.statdlg.GeneralizedAdditiveModelDialog",
                null, null },
            { "Local (Loess)...",  "C",
                "D:com.dorvilix.splus.statdlg.LocalRegressionDialog",
                null, null },
            { "Nonlinear...",  "N",
                "D:com.dorvilix.splus.statdlg.NonlinearRegressionDialog",
                null, null },
            { null, null, null, null, null },
            { "Generalized Linear...",  "Z",
                "D:com.dorvilix.splus.statdlg.GeneralizedLinearModelDialog",
                null, null },
            { "Log-linear (Poisson)...",  "G",
                "D:com.dorvilix.splus.statdlg.PoissonRegressionDialog",
                null, null },
            { "Logistic...",  "O",
                "D:com.dorvilix.splus.statdlg.LogisticRegressionDialog",
                null, null },
            { "Probit...",  "P",
                "D:com.dorvilix.splus.statdlg.ProbitRegressionDialog",
                null, null },
            null,
            { "ANOVA",  "A", null, null, null },
            { "Fixed Effects...",  "F",
                "D:com.dorvilix.splus.statdlg.AnovaDialog", null, null },
            { "Random Effects...",  "R",
                "D:com.dorvilix.splus.statdlg.RandomAnovaDialog",
                null, null },
            { null, null, null, null, null },
            { "Multiple Comparisons...",  "M",
                "D:com.dorvilix.splus.statdlg.MultipleComparisonsDialog",
                null, null },
            null,
            { "Mixed Effects",  "E", null, null, null },
            { "Linear...",  "L",
                "D:com.dorvilix.splus.statdlg.LinearMixedEffectsDialog",
                null, null },
            { "Nonlinear...",  "N",
                "D:com.dorvilix.splus.statdlg.NonlinearMixedEffectsDialog",
                null, null },
            null,
            { "Generalized Least Squares",  "L", null, null, null },
            { "Linear...",  "L",
                "D:com.dorvilix.splus.statdlg.LinearGlsDialog",
                null, null },
            { "Nonlinear...",  "N",
                "D:com.dorvilix.splus.statdlg.NonlinearGlsDialog",
                null, null },
            null,
            { "Survival",  "U", null, null, null },
            { "Nonparametric Survival...",  "N",
                "D:com.dorvilix.splus.statdlg.NonparametricSurvivalDialog",
                null, null },
            { "Cox Proportional Hazards...",  "C",
                "D:com.dorvilix.splus.statdlg.CoxProportionalHazardsDialog",
                null, null },
            { null, null, null, null, null },
            { "Parametric Survival...",  "P",
                "D:com.dorvilix.splus.statdlg.ParametricSurvivalDialog",
                null, null },
            { "Life Testing...",  "L",
                "D:com.dorvilix.splus.statdlg.LifeTestingDialog",
                null, null },
            null,
            { "Tree",  "T", null, null, null },
            { "Tree Models...",  "M",
                "D:com.dorvilix.splus.statdlg.TreeModelsDialog",
                null, null },
            { "Tree Tools...",  "T",
                "D:com.dorvilix.splus.statdlg.TreeToolsDialog",
                null, null },
            null,
            { "Compare Models...","O",
                "D:com.dorvilix.splus.statdlg.CompareModelsDialog",
                null, null },
            { null, null, null, null, null },
            { "Cluster Analysis", "Y", null, null, null },
            { "K-Means...", "K", 
                "D:com.dorvilix.splus.statdlg.KmeansClusteringDialog",
                null, null },
            { null, null, null, null, null },
            { "Partitioning Around Medoids...", "P",
                "D:com.dorvilix.splus.statdlg.PartitioningAroundMedoidsDialog",
                null, null },
            { "Fuzzy Partitioning...", "F",
                  "D:com.dorvilix.splus.statdlg.FuzzyPartitioningDialog",
                  null, null },
            { null, null, null, null, null },
            { "Agglomerative Hierarchical...", "A",
                "D:com.dorvilix.splus.statdlg.AgglomerativeClusteringDialog",
                null, null },
            { "Divisive Hierarchical...", "D",
                "D:com.dorvilix.splus.statdlg.DivisiveClusteringDialog",
                null, null },
            { null, null, null, null, null },
            { "Monothetic (Binary Variables)...", "M",
                "D:com.dorvilix.splus.statdlg.MonotheticClusteringDialog",
                null, null },
            { null, null, null, null, null },
            { "Compute Dissimilarities...", "C",
                "D:com.dorvilix.splus.statdlg.ComputeDissimilaritiesDialog",
                null, null },
            null,
            { "Multivariate", "M", null, null, null },
            { "Discriminant Analysis...", "D",
                "D:com.dorvilix.splus.statdlg.DiscriminantAnalysisDialog",
                null, null },
            { "Factor Analysis...", "F",
                "D:com.dorvilix.splus.statdlg.FactorAnalysisDialog",
                null, null },
            { "Principal Components...", "P",
                "D:com.dorvilix.splus.statdlg.PrincipalComponentsDialog",
                null, null },
            { null, null, null, null, null },
            { "MANOVA...", "M",
                "D:com.dorvilix.splus.statdlg.ManovaDialog", null, null },
            null,
            { null, null, null, null, null },
            { "Quality Control Charts",  "Q", null, null, null },
            { "Continuous Grouped...",  "G",
                "D:com.dorvilix.splus.statdlg.QualityControlGroupedDialog",
                null, null },
            { "Continuous Ungrouped...",  "U",
                "D:com.dorvilix.splus.statdlg.QualityControlUngroupedDialog",
                null, null },
            { null, null, null, null, null },
            { "Counts and Proportions...",  "P",
                "D:com.dorvilix.splus.statdlg.QualityControlCountsDialog",
                null, null },
            null,
           { "Resample", "S", null, null, null },
            { "Bootstrap...","B",
                "D:com.dorvilix.splus.statdlg.BootstrapInferenceDialog",
                null, null},
            { "Jackknife...","J",
                "D:com.dorvilix.splus.statdlg.JackknifeInferenceDialog",
                null, null},
            null,
            { "Smoothing", "H", null, null, null },
            { "Kernel Smoother...",  "K", 
                "D:com.dorvilix.splus.graphdlg.KernelSmootherDialog",
                null, null },
            { "Loess Smoother...", "L",
                "D:com.dorvilix.splus.graphdlg.LoessSmootherDialog",
                null, null },
            { "Spline Smoother...", "P",
                "D:com.dorvilix.splus.graphdlg.SplineSmootherDialog",
                null, null },
            { "Supersmoother...", "S",
                "D:com.dorvilix.splus.graphdlg.SupersmootherDialog",
                null, null },
            null,
            { "Time Series", "I", null, null, null },
            { "Autocorrelations...", "A",
                "D:com.dorvilix.splus.statdlg.AutocorrelationsDialog",
                null, null },
            { "ARIMA Models...", "M", 
                "D:com.dorvilix.splus.statdlg.ArimaDialog", null, null },
            { "Lag Plot...", "L",
                "D:com.dorvilix.splus.statdlg.LagPlotDialog", null,
                null },
            { "Spectrum Plot...", "S",
                "D:com.dorvilix.splus.statdlg.SpectrumPlotDialog",
                null, null },
            null
        },
        { { "Graph",  "G", null, null, null },
            { "Scatter Plot...",  "S",
                "D:com.dorvilix.splus.graphdlg.ScatterPlotDialog",
                null, null },
            { null, null, null, null, null },
            { "One Variable", "O", null, null, null },
            { "Density Plot...",  "E",
                "D:com.dorvilix.splus.graphdlg.DensityPlotDialog",
                null, null },
            { "Histogram...","H",
                "D:com.dorvilix.splus.graphdlg.HistogramDialog", null,
                null },
            { "QQ Math Plot...",  "Q",
                "D:com.dorvilix.splus.graphdlg.QQMathPlotDialog",
                null, null },
            { null,null, null, null, null },
            { "Bar Chart...","B",
                "D:com.dorvilix.splus.graphdlg.BarChartDialog", null,
                null },
            { "Dot Plot...",  "D",
                "D:com.dorvilix.splus.graphdlg.DotPlotDialog", null,
                null },
            { "Pie Chart...","P",
                "D:com.dorvilix.splus.graphdlg.PieChartDialog", null,
                null },
            null,
            { "Two Variables",  "T", null, null, null },
            { "Box Plot...",  "B",
                "D:com.dorvilix.splus.graphdlg.BoxPlotDialog", null,
                null },
            { "Strip Plot...","S",
                "D:com.dorvilix.splus.graphdlg.StripPlotDialog", null,
                null },
            { "QQ Plot...",  "Q",
                "D:com.dorvilix.splus.graphdlg.QQPlotDialog", null,
                null },
            null,
            { "Three Variables", "H", null, null, null },
            { "Contour Plot...","C", 
                "D:com.dorvilix.splus.graphdlg.ContourPlotDialog",
                null, null },
            { "Level Plot...","L", 
                "D:com.dorvilix.splus.graphdlg.LevelPlotDialog", null,
                null },
            { "Surface Plot...","S",
                "D:com.dorvilix.splus.graphdlg.SurfacePlotDialog",
                null, null },
            { null, null, null, null, null },
            { "Cloud Plot...","P",
                "D:com.dorvilix.splus.graphdlg.CloudPlotDialog", null,
                null },
            null,
            { "Multiple Variables",  "M", null, null, null },
            { "Scatterplot Matrix...","M",
                "D:com.dorvilix.splus.graphdlg.MatrixPlotDialog",
                null, null },
            { "Parallel Plot...","P",
                "D:com.dorvilix.splus.graphdlg.ParallelPlotDialog",
                null, null },
            null,
            { "Time Series", "I", null, null, null },
            { "Line Plot...","L", 
                "D:com.dorvilix.splus.graphdlg.TimeLinePlotDialog",
                null, null },
            { "High-Low Plot...","H", 
                "D:com.dorvilix.splus.graphdlg.TimeHighLowPlotDialog",
                null, null },
            { "Stacked Bar Plot...","S", 
                "D:com.dorvilix.splus.graphdlg.TimeBarPlotDialog",
                null, null },
            null
        },
        { { "Options", "P", null, null, null },
            { "Dialog Options...", "D", 
               "D:com.dorvilix.splus.DialogOptionsDialog", null, null },
            { null, null, null, null, null },
            { "Set Graph Colors...", "C",
                "D:com.dorvilix.splus.graph.GraphColorsDialog", null,
                null },
            { "Graph Options...", "G",
                "D:com.dorvilix.splus.graph.GraphOptionsDialog", null,
                null }
        },
        { { "Window", "W", null, null, null } },
        { { "Help", "H", null, null, null },
            { "Contents", "C", "Help Contents", null, null },
            { "Index", "I", "Index", null, null },
            { "Search...", "S", "Search", null, null },
            { null, null, null, null, null },
            { "About S-PLUS...","A", "Help About", null, null }
        }
    };

    /**
     * Serves as a stack while the table is walked. The last element is the menu being filled, and
     * each element below it is that menu's parent or an earlier top-level menu. Once createMenus
     * finishes it holds only the top-level menus, with element i built from menuItems[i].
     */
    private Vector menus = new Vector();

    private void handleMenu( String[] menuItems, boolean first ) {

        //  null entry closes the current submenu; null name is a separator;
        //  null action opens a new (sub)menu; otherwise it is an item.
        //  Entries with a test property are only shown when it matches.
        //
        if( menuItems != null ) {
            if( menuItems[NAME_TEXT] == null ) {
                // System.getProperty with a default never returns null, so an unset property just
                // fails to match. In the table this keeps the Transfer File item and the separator
                // after it hidden unless splus.client.mode is exactly "true".
                if( menuItems[TEST_PROP] == null
                    ||
                    System.getProperty( 
                            menuItems[TEST_PROP] , "" ).equals(
                            menuItems[TEST_VAL] )
                )
                    addSeparator();
            } else {
                // Header rows skip the TEST_PROP check and are always pushed; the rows that follow
                // go into the new menu until a null row closes it.
                if( menuItems[ACTION_TEXT] == null )
                    addMenu( menuItems[NAME_TEXT],
                        menuItems[MNEMONIC_TEXT], first );
                else
                    if( menuItems[TEST_PROP] == null
                        ||
                        System.getProperty( 
                                menuItems[TEST_PROP] , "" ).equals(
                                menuItems[TEST_VAL] )
                    )
                        addMenuItem( menuItems[NAME_TEXT],
                            menuItems[MNEMONIC_TEXT],
                            menuItems[ACTION_TEXT] );
            }
        } else {
            endMenu();
        }
    }

    /**
     * Walks each top-level array from its header row on, passing first = true only for that
     * header. It then swaps in the window menu when the header is Window. Because each array
     * leaves the stack balanced, the Window menu sits at position index0 when handleWindowsMenu
     * runs, which is why that index can be passed straight through.
     */
    private void createMenus() {
        for( int index0 = 0; index0 < menuItems.length; index0++ ) {
            for( int index1 = 0; index1 < menuItems[index0].length; index1++ )
                handleMenu( menuItems[index0][index1], index1 == 0 );

            // Matches on the header label, so changing the Window row's text would skip the
            // arranger and leave the plain, empty JMenu built from the header on the bar.
            if( menuItems[index0][0][NAME_TEXT].equals( "Window" ) )
                handleWindowsMenu( index0 );
        }
    }

    /**
     * Returns the vector itself, not a copy; after construction it lists the top-level menus in
     * bar order.
     */
    protected Vector getMenus() {
        return menus;
    }

    /**
     * Pushes the new menu without attaching it anywhere. A submenu is added to its parent only
     * when endMenu pops it, and a top-level menu only when addMenus runs. The mnemonic is the
     * first character of menuKey, and a null key sets none.
     */
    protected void addMenu( String name, String menuKey, boolean first ) {
        JMenu menu = new JMenu( name );

        if( menuKey != null ) {
            menu.setMnemonic( menuKey.charAt(0) );
        }
        menus.add( menu );
    }

    /**
     * Pops the top menu and adds it to the menu now below it. Example: with [File, View, Zoom
     * Graph] on the stack, a null row removes Zoom Graph and adds it to View, leaving [File,
     * View].
     */
    protected void endMenu() {
        int indexOfLastSubmenu = menus.size() - 1;

        // With one menu or none on the stack there is no parent, so nothing is popped. This keeps
        // the first top-level menu in place if a null row appears before any submenu is opened.
        if( indexOfLastSubmenu > 0 ) {
            JMenu topmenu, submenu;
            topmenu = (JMenu)menus.get(indexOfLastSubmenu);
            // The post-decrement makes the next read fetch the element that sat just below the
            // removed one, which is its parent.
            menus.remove(indexOfLastSubmenu--);
            submenu = (JMenu)menus.get(indexOfLastSubmenu);
            submenu.add(topmenu);
        }
    }

    /**
     * Adds the item to whichever menu is on top of the stack, so it must follow at least one
     * header row; with an empty vector the get throws. Rows with a null mnemonic, such as the Zoom
     * items, use the two-argument factory and get no mnemonic.
     */
    protected void addMenuItem( String name, String key, String action ) {
        JMenu thisMenu = (JMenu)menus.get( menus.size() - 1 );

        if( key != null ) {
            thisMenu.add(
                newMenuItem( name, key.charAt(0), action ) );
        } else {
            thisMenu.add(
                newMenuItem( name, action ) );
        }
    }

    /**
     * Targets the menu on top of the stack, as addMenuItem does, so a separator row inside an open
     * submenu separates that submenu's items.
     */
    protected void addSeparator() {
        ((JMenu)menus.get( menus.size() - 1 )).addSeparator();
    }

    /**
     * Replaces, rather than adds to, the placeholder built from the Window header row. That row's
     * label and mnemonic are dropped and the arranger's menu takes its position.
     */
    protected void handleWindowsMenu( int index ) {
        menus.set( index, windowArranger.getWindowMenu() );
    }

    /**
     * Runs after createMenus, when only top-level menus remain in the vector, so each becomes one
     * bar entry in table order.
     */
    protected void addMenus() {
        for( int index = 0; index < menus.size(); index++ ) {
            add( (JMenu)menus.get(index) );
        }
    }

    /**
     * Builds nothing and leaves actionListener and windowArranger null; initializeMenus needs
     * windowArranger set before it reaches the Window row.
     */
    protected SplusMainMenuBar() {
    }

    public SplusMainMenuBar( ActionListener actionListener,
        WindowArranger windowArranger ) {
        super();
        this.actionListener = actionListener;
        this.windowArranger = windowArranger;
        // Called last because item creation reads actionListener and the Window row reads
        // windowArranger. Building any earlier would leave items with no listener and dereference
        // a null arranger.
        initializeMenus();
    }

    /**
     * createMenus must run first because it builds and nests the menus; addMenus then attaches
     * whatever is left in the vector.
     */
    protected void initializeMenus() {
        createMenus();
        addMenus();
    }

    /**
     * Item with no mnemonic; the listener receives command as the event's action command.
     */
    public JMenuItem newMenuItem( String title, String command ) {
        JMenuItem menuItem;

        menuItem = new JMenuItem( title );
        menuItem.setActionCommand( command );
        menuItem.addActionListener( actionListener );
        return menuItem;
    }

    /**
     * Creates an item that starts disabled and has no action command set. Swing then reports its
     * title text as the command if it is enabled later.
     */
    public JMenuItem newMenuItem( String title, char mnemonic ) {
        JMenuItem menuItem;

        menuItem = new JMenuItem( title );
        menuItem.setEnabled( false );
        menuItem.addActionListener( actionListener );
        menuItem.setMnemonic( mnemonic );
        return menuItem;
    }

    /**
     * Form used for table rows that have a mnemonic; addMenuItem passes the first character of the
     * row's mnemonic string.
     */
    public JMenuItem newMenuItem( String title, char mnemonic,
        String command ) {
            
        JMenuItem menuItem;

        menuItem = new JMenuItem( title );
        menuItem.setActionCommand( command );
        menuItem.addActionListener( actionListener );
        menuItem.setMnemonic( mnemonic );
        return menuItem;
    }

    /**
     * Same as the three-argument form, with an icon set as well.
     */
    public JMenuItem newMenuItem( String title, char mnemonic,
        String command, Icon icon ) {
            
        JMenuItem menuItem;

        menuItem = new JMenuItem( title );
        menuItem.setActionCommand( command );
        menuItem.addActionListener( actionListener );
        menuItem.setMnemonic( mnemonic );
        menuItem.setIcon( icon );
        return menuItem;
    }
}
