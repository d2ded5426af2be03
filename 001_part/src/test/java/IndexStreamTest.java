/*
 * Tests IndexStream against index files written to a temporary folder. One test checks that an
 * entry is found inside a file pulled in by an "include" line whose path is given relative to the
 * including index's folder, matched by the tail of its URL. The other checks that a name absent
 * from the index leaves iData as an empty string.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexStreamTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	private URL write(String name, String text) throws IOException {
		File f = new File(dir.getRoot(), name);
		// Creates any missing parent folders, as for stat/index.txt, since FileWriter does not
		// create them.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.toURI().toURL(); }

	@Test public void findsEntryInIncludedFile() throws IOException {
		URL index = write("index.txt", "top~~~http://localhost/help/top.html\n"
			+ "include stat/index.txt\n"
			+ "Graph Options~~~http://localhost/help/graph_options.html\n");
		write("stat/index.txt", "Summary Statistics~~~http://localhost/help/stat/summary.html\n");
		assertEquals("http://localhost/help/stat/summary.html",
			new IndexStream(index, "/summary.html").iData); }

	@Test public void missingNameGivesEmptyString() throws IOException {
		URL index = write("index.txt", "Getting Started~~~http://localhost/help/top.html\n");
		assertEquals("", new IndexStream(index, "/nothere.html").iData); } }
