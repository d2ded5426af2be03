/*
 * Runs XMLTransformUtilities.createReport on one small XML document, with an XSLT stylesheet
 * written to temporary files, then checks the output file for each report type. HTML comes from a
 * plain stylesheet, and PDF and RTF come from one shared XSL-FO stylesheet.
 */
package com.dorvilix.splus.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTransformUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String XML = "<report><title>Mean of x</title><value>4.25</value></report>";

    private static final String HTML_XSL =
        "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='html'/>"
        + "<xsl:template match='/report'><html><body><h1><xsl:value-of select='title'/></h1>"
        + "<p><xsl:value-of select='value'/></p></body></html></xsl:template></xsl:stylesheet>";

    /**
     * Produces an XSL-FO document: one A4 page master and a flow with two blocks that hold the
     * title and the value; the PDF and RTF tests share it.
     */
    private static final String FO_XSL =
        "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
        + " xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
        + "<xsl:template match='/report'><fo:root><fo:layout-master-set>"
        + "<fo:simple-page-master master-name='A4' page-height='29.7cm' page-width='21cm' margin='2cm'>"
        + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
        + "<fo:page-sequence master-reference='A4'><fo:flow flow-name='xsl-region-body'>"
        + "<fo:block><xsl:value-of select='title'/></fo:block><fo:block><xsl:value-of select='value'/></fo:block>"
        + "</fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

    private String file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    /**
     * Output is decoded as ISO-8859-1, which maps every byte to one character, so the binary PDF
     * can be searched as text.
     */
    private String report(String xsl, int type, String out) throws Exception {
        String outPath = new File(tmp.getRoot(), out).getAbsolutePath();
        // The input and stylesheet names are built from the output name, so each call makes its
        // own pair of files.
        XMLTransformUtilities.createReport(file("in-" + out + ".xml", XML), file(out + ".xsl", xsl), outPath, type);
        return new String(Files.readAllBytes(new File(outPath).toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void htmlReportHoldsTheTransformedData() throws Exception {
        String html = report(HTML_XSL, XMLTransformUtilities.XSL_HTML, "r.html");
        assertTrue(html, html.contains("<h1>Mean of x</h1>") && html.contains("<p>4.25</p>"));
    }

    @Test
    public void pdfReportIsAPdfDocumentWithAPage() throws Exception {
        String pdf = report(FO_XSL, XMLTransformUtilities.XSL_FO_PDF, "r.pdf");
        assertTrue(pdf.startsWith("%PDF-"));
        // The space or newline after /Page keeps a match on /Pages from counting as a page.
        assertTrue(pdf.contains("/Type /Page\n") || pdf.contains("/Type /Page "));
        assertTrue(pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void rtfReportHoldsTheText() throws Exception {
        String rtf = report(FO_XSL, XMLTransformUtilities.XSL_FO_RTF, "r.rtf");
        // An RTF document opens with {\rtf1 and ends with its closing brace.
        assertTrue(rtf, rtf.startsWith("{\\rtf1"));
        assertTrue(rtf, rtf.contains("Mean of x") && rtf.contains("4.25"));
        assertTrue(rtf, rtf.trim().endsWith("}"));
    }
}
