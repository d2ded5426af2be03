/*
 * Holds the settings of one S-PLUS session profile as eleven strings: a profile name plus ten
 * server, display and help options. The XMLElement constructor and writeXML use the same attribute
 * keys, so a profile that is written and read back keeps its values. modifySystemProperties copies
 * the ten options, but not the name, into JVM-wide system properties, so the profile applied last
 * decides what later readers of those properties see.
 */
package com.dorvilix.splus.client;

import com.dorvilix.gdevice.XML;
import com.dorvilix.gdevice.XMLElement;

import java.io.PrintWriter;

/**
 * Manages a single session profile for Splus start up.
 * @see SessionProfileList
 */
public class SessionProfile {

	/**
	 * @label name
	 */
	private String profileName = "";
	/**
	 * @label user name
	 */
	private String userName = "";
	/**
	 * @label server host
	 */
	private String serverHost = "";
	/**
	 * @label server Cwd
	 */
	private String serverCwd = "";
	/**
	 * @label server display
	 */
	private String xserverDisplay = "";
	/**
	 * @label help off
	 */
	private String helpOff = "";
	/**
	 * @label help host
	 */
	private String helpHost = "";

	/**
	 * @label server rmi port
	 */
	private String serverRmiport = "";

	/**
	 * @label server prompt
	 */
	private String serverPrompt = "";

	/**
	 * @label server telnet script
	 */
	private String serverTelnetScript = "";

	/**
	 * @label server session args
	 */
	private String sessionArgs = "";

	/**
	 * Every field keeps its initial empty string, so a new profile never holds null until a setter
	 * stores one.
	 */
	public SessionProfile()
	{
	}

	/**
	 * Fills the fields from a SessionProfile element, such as one produced by writeXML.
	 */
	public SessionProfile(XMLElement elem)
	{
		// The tag test ignores case; a null element or one with any other tag returns early,
		// leaving a blank profile instead of raising an error.
		if (elem == null || ! elem.getTagName().equalsIgnoreCase("SessionProfile"))
			return;

		// Each missing attribute falls back to the empty string, so parsing never leaves a field
		// null.
		profileName = elem.getProperty("NAME", "");
		userName = elem.getProperty("SPLUS.SERVER.USERNAME", "");
		serverHost = elem.getProperty("SPLUS.SERVER.HOST", "");
		serverCwd = elem.getProperty("SPLUS.SERVER.CWD", "");
		xserverDisplay = elem.getProperty("SPLUS.XSERVER.DISPLAY", "");
		helpOff = elem.getProperty("SPLUS.HELP.OFF", "");
		helpHost = elem.getProperty("SPLUS.HELP.HOST", "");
		serverRmiport = elem.getProperty("SPLUS.SERVER.RMIPORT", "");
		serverPrompt = elem.getProperty("SPLUS.SERVER.PROMPT", "");
		serverTelnetScript = elem.getProperty("SPLUS.SERVER.TELNET.SCRIPT", "");
		sessionArgs = elem.getProperty("SPLUS.SERVER.SESSION.ARGS", "");
	}

	public String getProfileName() {
		return profileName;
	}
	/**
	 * The setters store any value, including null. System.setProperty rejects a null value with
	 * NullPointerException, so a null field would make modifySystemProperties fail at that
	 * property.
	 */
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getServerHost() {
		return serverHost;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public String getServerCwd() {
		return serverCwd;
	}
	public void setServerCwd(String serverCwd) {
		this.serverCwd = serverCwd;
	}
	public String getXserverDisplay() {
		return xserverDisplay;
	}
	public void setXserverDisplay(String xserverDisplay) {
		this.xserverDisplay = xserverDisplay;
	}
	public String getHelpOff() {
		return helpOff;
	}
	public void setHelpOff(String helpOff) {
		this.helpOff = helpOff;
	}
	public String getHelpHost() {
		return helpHost;
	}
	public void setHelpHost(String helpHost) {
		this.helpHost = helpHost;
	}
	public String getServerRmiport() {
		return serverRmiport;
	}
	public void setServerRmiport(String serverRmiport) {
		this.serverRmiport = serverRmiport;
	}
	public String getServerPrompt() {
		return serverPrompt;
	}
	public void setServerPrompt(String serverPrompt) {
		this.serverPrompt = serverPrompt;
	}
	public String getServerTelnetScript() {
		return serverTelnetScript;
	}
	public void setServerTelnetScript(String serverTelnetScript) {
		this.serverTelnetScript = serverTelnetScript;
	}

	public String getSessionArgs() {
		return sessionArgs;
	}
	public void setSessionArgs(String sessionArgs) {
		this.sessionArgs = sessionArgs;
	}

	/** Change the relevant System properties. */
	public void modifySystemProperties() {
		// The property names are the lowercase forms of the XML keys. Each call overwrites values
		// shared by the whole JVM, and empty fields are still written as empty strings rather than
		// skipped.
		System.setProperty("splus.server.username", userName);
		System.setProperty("splus.server.host", serverHost);
		System.setProperty("splus.server.cwd", serverCwd);
		System.setProperty("splus.xserver.display", xserverDisplay);
		System.setProperty("splus.help.off", helpOff);
		System.setProperty("splus.help.host", helpHost);
		System.setProperty("splus.server.rmiport", serverRmiport);
		System.setProperty("splus.server.prompt", serverPrompt);
		System.setProperty("splus.server.telnet.script", serverTelnetScript);
		System.setProperty("splus.server.session.args", sessionArgs);
	}

	/** Writes this profile as XML to a PrintWriter. */
	protected void	writeXML(PrintWriter out)
	{
		// The profile is written as a single self-closing element, and every field is passed as an
		// attribute through XML.writeProperty.
		out.print("<SessionProfile");

		// The keys must stay identical to the ones read in the XMLElement constructor, or that
		// value is lost on the next load.
		XML.writeProperty(out, "NAME", profileName);
		XML.writeProperty(out, "SPLUS.SERVER.USERNAME", userName);
		XML.writeProperty(out, "SPLUS.SERVER.HOST", serverHost);
		XML.writeProperty(out, "SPLUS.SERVER.CWD", serverCwd);
		XML.writeProperty(out, "SPLUS.XSERVER.DISPLAY", xserverDisplay);
		XML.writeProperty(out, "SPLUS.HELP.OFF", helpOff);
		XML.writeProperty(out, "SPLUS.HELP.HOST", helpHost);
		XML.writeProperty(out, "SPLUS.SERVER.RMIPORT", serverRmiport);
		XML.writeProperty(out, "SPLUS.SERVER.PROMPT", serverPrompt);
		XML.writeProperty(out, "SPLUS.SERVER.TELNET.SCRIPT", serverTelnetScript);
		XML.writeProperty(out, "SPLUS.SERVER.SESSION.ARGS", sessionArgs);

		// The element is closed and the line is ended, so each profile is on its own line inside
		// the enclosing list.
		out.print("/>");
		out.println();
	}
}
