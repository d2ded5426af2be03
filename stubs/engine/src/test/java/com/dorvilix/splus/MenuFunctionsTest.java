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
 * sends a dialog's call: File > Import Data, a graph dialog's plot, File > Export Data. Shares the
 * engine of SplusSessionImplTest (one engine per JVM).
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
}
