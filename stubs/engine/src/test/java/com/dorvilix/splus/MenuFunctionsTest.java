package com.dorvilix.splus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine stand-in's menu package (R/menu) through the pipe session, as the Report window path
 * sends a dialog's call: File > Import Data, a graph dialog's plot, File > Export Data, statistics
 * dialogs. Shares the engine of SplusSessionImplTest (one engine per JVM).
 */
public class MenuFunctionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        SplusSessionImplTest.start();
        SplusSessionImplTest.session.evalDataQuery("library(menu);invisible(NULL)");   // as SplusGui starts
    }

    static SplusDataResult dialogCommand(String command) throws Exception {
        return SplusSessionImplTest.session.evalDataQuery(command, true, false, true, true, true);
    }

    static String path(File f) {
        return f.getAbsolutePath().replace("\\", "/");
    }

    @Test
    public void importPlotAndExportData() throws Exception {
        File csv = tmp.newFile("people.csv");
        Files.write(csv.toPath(), "name,height\nann,1.6\nbob,1.8\ncid,1.7\n".getBytes(StandardCharsets.UTF_8));
        SplusDataResult r = dialogCommand("menuImportData(file = \"" + path(csv)
            + "\", type = \"ASCII\", save.name = \"people\", delimiter = \",\", filter = \"height > 1.65\")\n");
        assertFalse(r.getError(), r.hasError());
        assertTrue(r.getOutput(), r.getOutput().contains("Call:\nmenuImportData(file = ")
            && r.getOutput().contains("people: 2 rows, 2 columns"));
        assertArrayEquals(new String[] {"bob", "cid"},
            SplusSessionImplTest.session.evalDataQuery("as.character(people$name)").getStringData());

        File pdf = tmp.newFile("hist.pdf");
        r = dialogCommand("pdf(\"" + path(pdf) + "\"); menuHistogram(data = people, xColumn = \"height\","
            + " type = \"Count\", binMethod = \"Sturges\"); invisible(dev.off())\n");
        assertFalse(r.getError(), r.hasError());
        String drawn = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue("a page was drawn", drawn.contains("/Type /Page\n") || drawn.contains("/Type /Page "));

        File out = new File(tmp.getRoot(), "out.csv");
        r = dialogCommand("menuExportData(data = people, file = \"" + path(out)
            + "\", type = \"ASCII\", rowNames = F, quote = F, delimiter = \",\")\n");
        assertFalse(r.getError(), r.hasError());
        assertEquals("name,height\nbob,1.8\ncid,1.7\n",
            new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importRefusesAFormatThisEngineCannotRead() throws Exception {
        SplusDataResult r = dialogCommand("menuImportData(file = \"x.xls\", type = \"EXCEL\", save.name = \"x\")\n");
        assertTrue(r.hasError());
        assertTrue(r.getError(), r.getError().contains("ASCII (text) files only"));
    }

    static String query(String expression) throws Exception {
        return SplusSessionImplTest.session.evalDataQuery(expression).getStringData()[0];
    }

    /** Statistics dialogs' calls, as the dialogs build them, computed as R's own functions compute them. */
    @Test
    public void statisticsDialogsComputeTheirResults() throws Exception {
        SplusSessionImplTest.session.evalDataQuery("sdata <- data.frame(h = c(5.1, 4.9, 6.2, 5.8, 6, 5.5, 6.7, 5,"
            + " 6.3, 5.7), w = c(2.1, 1.8, 3, 2.6, 2.9, 2.2, 3.4, 1.9, 2.8, 2.5), g = factor(rep(c(\"a\", \"b\"), 5)))");
        SplusDataResult r = dialogCommand("fit <- menuLm(data = sdata, na.omit.p = T, formula = w ~ h, print.short.p = F,"
            + " print.long.p = T, print.anova.p = F, print.correlation.p = F)\n");
        assertFalse(r.getError(), r.hasError());
        assertTrue(r.getOutput(), r.getOutput().contains("Multiple R-squared:  "
            + query("format(summary(lm(w ~ h, sdata))$r.squared, digits = 4)")) && !r.getOutput().contains("menuLm"));
        assertEquals("TRUE", query("as.character(all.equal(coef(fit), coef(lm(w ~ h, sdata))))"));

        r = dialogCommand("tt <- menuTTest2(data = sdata, x = h, y = g, groups.p = T, t.paired = \"Two-sample t\","
            + " var.equal = F, mu = 0, alternative = \"two.sided\", conf.level = 0.95, print.object.p = T)\n");
        assertTrue(r.getOutput(), r.getOutput().contains("t = " + query("format(t.test(h ~ g, sdata)$statistic, digits = 5)")));
        assertEquals("TRUE", query("as.character(all.equal(tt$p.value, t.test(h ~ g, sdata)$p.value))"));

        r = dialogCommand("menuNormalPower(compute.what = \"Sample Size\", sample.type = \"One Sample\", alpha = list(0.05),"
            + " power = list(0.8), mean1.null = list(0), mean1.alt = list(0.5), sd1 = list(1), test.type = \"two.sided\","
            + " print.results = T)\n");
        assertTrue(r.getOutput(), r.getOutput().matches("(?s).*0\\.8 +32\n"));   // ((qnorm(0.975) + qnorm(0.8)) / 0.5)^2 = 31.4

        // Cox Proportional Hazards and Spectrum Plot with their dialogs' defaults
        SplusSessionImplTest.session.evalDataQuery("sdata$t <- c(4, 7.5, 2, 9, 3.2, 6, 1.5, 8, 5, 2.5);"
            + " sdata$s <- c(1, 0, 1, 1, 0, 1, 1, 0, 1, 1)");
        r = dialogCommand("cfit <- menuCoxph(data = sdata, na.omit.p = T, formula = Surv(t, s) ~ h, eps = 0.0001, iter = 10,"
            + " singular.ok = T, method = \"efron\", robust = F, print.short = F, print.long = T, plot.fit = F, curve.type = \"aalen\","
            + " individual = F, plot.conf.int = T, conf.int = 0.95, conf.type = \"log\", col = list(1), lty = list(1), lwd = list(1),"
            + " log = F, xaxs = \"standard\", xscale = 1, yscale = 1, predict.p = F, se.fit = F, type = \"lp\")\n");
        assertFalse(r.getError(), r.hasError());
        assertEquals("TRUE", query("as.character(all.equal(coef(cfit), coef(survival::coxph(survival::Surv(t, s) ~ h, sdata,"
            + " eps = 1e-4, iter.max = 10))))"));
        r = dialogCommand("pdf(NULL); menuSpectrum(data = sdata, variable = \"w\", na.omit.p = T, method = \"Periodogram\", spans = 1,"
            + " pad = 0, taper = 0.1, detrend = T, demean = F, frequency = 1); invisible(dev.off())\n");
        assertFalse(r.getError(), r.hasError());

        r = dialogCommand("menuLm(data = sdata, na.omit.p = T, formula = w ~ nothere)\n");
        assertTrue(r.getError(), r.hasError() && r.getError().contains("object 'nothere' not found"));
    }
}
