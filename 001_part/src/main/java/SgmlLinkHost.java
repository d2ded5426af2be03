import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

// Example host for SgmlLink. It stands in for the browser that runs the applet in a help page: an
// AppletStub that gives the INDEXFILE parameter and the code base the index file resolves against.
// Each name after the first two arguments is searched as a help page's script would, e.g.
// java SgmlLinkHost 001_part/example index.txt summary.sgml
public class SgmlLinkHost implements AppletStub {
	private URL iCodeBase;
	private String iIndexFile;

	SgmlLinkHost(URL aCodeBase, String aIndexFile) {
		iCodeBase = aCodeBase;
		iIndexFile = aIndexFile; }

	public boolean isActive() {
		return true; }

	public URL getDocumentBase() {
		return iCodeBase; }

	public URL getCodeBase() {
		return iCodeBase; }

	public String getParameter(String aName) {
		return aName.equalsIgnoreCase("INDEXFILE") ? iIndexFile : null; }

	public AppletContext getAppletContext() {
		return null; }

	public void appletResize(int aWidth, int aHeight) {}

	public static void main(String[] args) throws Exception {
		SgmlLink link = new SgmlLink();
		link.setStub(new SgmlLinkHost(new File(args[0]).toURI().toURL(), args[1]));
		link.init();
		for (int i = 2; i < args.length; i++)
			System.out.println(args[i] + " -> \"" + link.search(args[i]) + "\""); } }
