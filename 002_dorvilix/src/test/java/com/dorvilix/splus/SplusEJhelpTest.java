/*
 * Drives SplusEJhelp through a pipe, the way lines arrive on its standard input. The test adds a
 * help set with one command and removes it with another, checking ExtHelpManager's table and
 * combined map after each. Input is read on a separate thread, and waitFor polls until the table
 * reflects each command.
 */
package com.dorvilix.splus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.StringWriter;

import org.junit.Test;

public class SplusEJhelpTest {
	/**
	 * Polls up to 100 times at 100 ms intervals, about ten seconds, and returns whether the key
	 * reached the wanted state.
	 */
	private static boolean waitFor(String key, boolean present) throws InterruptedException {
		for (int i = 0; i < 100 && ExtHelpManager.helpsetTable.containsKey(key) != present; i++)
			Thread.sleep(100);
		return ExtHelpManager.helpsetTable.containsKey(key) == present;
	}

	@Test public void stdinLinesAddAndRemoveAHelpSet() throws Exception {
		PipedWriter in = new PipedWriter();
		final SplusEJhelp jh = new SplusEJhelp(new PipedReader(in), new StringWriter());
		Thread reader = new Thread() {
			public void run() {
				try { jh.readingInput(); } catch (Exception e) {}
			}
		};
		// A daemon thread cannot keep the JVM alive while it is still blocked reading the pipe.
		reader.setDaemon(true);
		reader.start();
		String dir = new File("../shome/splus/lib/javahelp/menu").getAbsolutePath() + "/";
		// Arguments are delimited by ampersands: the help set's directory, with a trailing slash,
		// and then its file name.
		in.write("addHelpset &" + dir + "& &menu.hs&\n");
		in.flush();
		assertTrue(waitFor("menu.hs", true));
		assertTrue(ExtHelpManager.mainHS.getCombinedMap().isValidID("menu", ExtHelpManager.mainHS));
		in.write("removeHelpset &menu.hs&\n");
		in.flush();
		assertTrue(waitFor("menu.hs", false));
		// After removal, the menu ID is no longer valid in the main help set's combined map.
		assertFalse(ExtHelpManager.mainHS.getCombinedMap().isValidID("menu", ExtHelpManager.mainHS));
	}
}
