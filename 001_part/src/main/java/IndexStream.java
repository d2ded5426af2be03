import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class IndexStream {
	private URL iInputURL;
	private int iIndex;
	String iData;

	private static final String cIncludeDirective = "include";

	public IndexStream(URL aURL, String aInput) {
		iInputURL = aURL;
		iIndex = 0;
		iData = new String();
		grepStream(aInput); }

	public void grepStream(String aInput) {
		String token;
		BufferedReader input;
		InputStream stream = null;
		boolean found = false;
		try {
			stream = iInputURL.openStream();
			input = new BufferedReader(new InputStreamReader(stream));
			token = input.readLine();
			// Scanning stops after the first line that contains a match, so later lines and their
			// includes are not read.
			while (token != null && !found) {
				found = grepLine(token,aInput);
				int i = token.indexOf(" "); // we attempt to extract and parse the include directive
				String token0 = token.substring(0, Math.max(i, 0));
				String includedFile = null;
				try {
					includedFile = token.substring(i + 1).trim(); }
				catch (IndexOutOfBoundsException ioobe) {
					token=""; }
				// The directive word matches in any case, and the path resolves relative to the
				// file that names it.
				if (token0.equalsIgnoreCase(cIncludeDirective)) {
					try {
						URL anURL = new URL(iInputURL, includedFile);
						IndexStream included = new IndexStream(anURL, aInput);
						if (included.iData.length() > 0) {
							found = true;
							iData = included.iData; } }
					catch (MalformedURLException e) {
						return; } }
				token=input.readLine(); }
			input.close();
			stream.close(); }
		catch (IOException ioe) {
			// if there are any errors reading from the file
			// we return without updating iData
		}
		catch (Exception e) {
			// Any other exception ends the scan and keeps whatever match iData already holds.
		}
		finally {
			if (stream != null) {
				try {
					stream.close(); }
				catch (IOException ce) {
				} } } }

	public boolean grepLine(String aLine, String aFindString) {
		// each line is of the form: desc~~~index
		// we split the line on '~' and search every token
		// for one ending with aFindString
		StringTokenizer st = new StringTokenizer(aLine,"~~~");
		boolean found = false;
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			// If several tokens match, the last one is kept in iData.
			if (tmp.endsWith(aFindString)) {
				found = true;
				iData = tmp; } }
		return found; } }
