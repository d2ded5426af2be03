/*
 * Maps an SGML file name to an index entry: search cuts the name to its stem and asks
 * searchIndexFile, which reads the index named by the INDEXFILE applet parameter, relative to the
 * code base, through IndexStream.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SgmlLink extends Applet {
	private String iSearchTerm = null;
	private int iSearchMode = 0;
	private static final String cIndexFile = "index.txt";
	private static final String cIndexKeyword = "INDEXFILE";
	private static final String cSearchKeyword = "SEARCHTERM";

	public String getAppletInfo() {
		String lCrLf = "\r\n";
		String info = "Name: SgmlLink" + lCrLf +
			"Author: Jane Doe" + lCrLf +
			"(C) 1999 Example Corp, ALL RIGHTS RESERVED";
		return info; }

	public String search(String aFile) {
		String indexFile = getParameter(cIndexKeyword);
		// The argument must contain ".sgm", or indexOf gives -1 and substring throws; for example
		// "ch1.sgm" becomes "ch1" and the search string becomes "/ch1.html".
		String searchFile = aFile.substring(0,aFile.indexOf(".sgm")).trim();
		iSearchTerm = searchFile;
		String retFile = searchIndexFile(indexFile, "/" + searchFile + ".html");
		try {
			URL iURL = new URL(retFile);
			iURL.openConnection(); }
		catch (MalformedURLException moue) { }
		catch (IOException ioe) { }
		return retFile; }

	public void init() {
		String indexBegin = getParameter(cIndexKeyword); }

	public void destroy() {}

	public void paint(Graphics g) {}

	public void start() {}

	public void stop() {}

	private String searchIndexFile(String aInputFileName, String aSearchFor) {
		IndexStream grepStream;
		String anOutputLine = "";
		URL baseURL = getCodeBase();
		try {
			// A malformed URL skips the lookup, and the method returns the empty string.
			URL inputURL = new URL(baseURL, aInputFileName);
			grepStream = new IndexStream(inputURL, aSearchFor);
			anOutputLine = grepStream.iData; }
		catch (MalformedURLException me) { }

		return anOutputLine; } }
