/*
 * Keeps one shared JavaHelp help set and broker in static fields, loading help sets from a web
 * host or, when no host is set, from the class path or local files. A constructor sets the host
 * and path used to build URLs and creates the table of added help sets. createJavaHelp or
 * setMainHelpSet must load the main help set before addHelpSet merges sub help sets into it. The
 * open, display, close and focus methods act on the broker, so it must be created first.
 */
package com.dorvilix.splus;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

public class ExtHelpManager {
	
    /**
     * Screen position, (50,50), applied whenever help is shown or sized here.
     */
    static Point defaultLocation;
        
    static HelpSet mainHS=null;
    static HelpBroker mainHB = null;
    /**
     * Maps each file name given to addHelpSet to its loaded help set. It is created only by a
     * constructor, so one must run before help sets are added or removed.
     */
    static public Hashtable helpsetTable;

    static String host=null;
    /**
     * Path segment after the host in help set URLs; it stays "shome" unless a constructor gets a
     * non-null path.
     */
    static String link="shome";

    static {
        defaultLocation = new Point(50,50);
    }
    
    private static ThreadGroup topicThread = new ThreadGroup("splusTopic");
    public ExtHelpManager(String site, String path) {
	host=site;
        if (path!=null) link=path;
        // Each construction replaces the shared table, dropping the records of help sets added
        // earlier.
        helpsetTable= new Hashtable();
    }
    public ExtHelpManager(String site) {
        this(site,null);
    }
    public ExtHelpManager() {
	this((String)null, (String)null);
    }

    private static void setDefaultHelpBroker()
    {
       mainHB = new DefaultHelpBroker();
    }

    private static void setHelpTopic(String namespace, String topicId, boolean displayHelp) 
		   throws ExceptionInInitializerError, javax.help.HelpSetException,
			  MalformedURLException
    {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        URL helpsetURL = null;
        if (host!=null) {
            String baseURL="http://"+host+"/"+link;
	    helpsetURL = new URL(baseURL+"/splus/lib/javahelp/"+namespace);
	    mainHS = new HelpSet(null, helpsetURL);
        } else {
	    helpsetURL = HelpSet.findHelpSet(loader,namespace);
	    mainHS = new HelpSet(loader,helpsetURL);
        }

	if (mainHB==null) setDefaultHelpBroker();
	mainHB.setHelpSet(mainHS);

	if (topicId != null)
	    mainHB.setCurrentID(topicId);

	mainHB.setViewDisplayed(true);

	if (displayHelp) {
	    mainHB.setDisplayed(true);
	    mainHB.setLocation(defaultLocation);
	}
    }

    public static void createJavaHelp(String namespace, String topicId, boolean displayHelp) throws ExceptionInInitializerError, javax.help.HelpSetException,java.net.MalformedURLException
    {
	// Always starts from a fresh broker, so any earlier broker's window state is dropped.
	setDefaultHelpBroker();
        setHelpTopic(namespace,topicId,displayHelp);
    }
    public static void createJhelp() throws ExceptionInInitializerError, javax.help.HelpSetException,MalformedURLException {
        setDefaultHelpBroker();
    }

    public static void setMainHelpSet(String namespace) throws ExceptionInInitializerError, javax.help.HelpSetException,MalformedURLException {
        setHelpTopic(namespace,null,false);
    }

    public static void createJhelp(String namespace) throws javax.help.HelpSetException,MalformedURLException {
	createJavaHelp(namespace,null,false);
    }
    /**
     * Same as the one-argument form, then sizes the new broker to width by height and places it at
     * defaultLocation.
     */
    public static void createJhelp(String namespace,int width,int height) throws javax.help.HelpSetException,MalformedURLException {
	createJavaHelp(namespace,null,false);
	Dimension d = new Dimension();
	d.width=width;
	d.height=height;
	mainHB.setSize(d);
	mainHB.setLocation(defaultLocation);
    }
    public static void addHelpSet(String dir, String file) throws javax.help.HelpSetException,MalformedURLException 
    {
        // With a host, the help set is loaded from a URL and added without the duplicate check
        // below, so adding the same file again replaces its table entry.
        if (host!=null) {
	    URL helpsetURL=null;
            if(dir.toLowerCase().startsWith("http://") || dir.toLowerCase().startsWith("file:")) {
                helpsetURL = new URL(dir+file);
            } else {
	        String baseURL="http://"+host+"/"+link+"/";
                helpsetURL = new URL(baseURL+dir+file);
            }
            HelpSet hs=new HelpSet(null,helpsetURL);
	    mainHS.add(hs);
	    helpsetTable.put(file,hs);
            return;
        }
	// Locally, a file already in the table is skipped, so adding it again does nothing.
	if (helpsetTable.get(file)!=null) return;
	File tryFile=new File(dir+file);
	if (dir!=null && !tryFile.exists()) {
	    System.err.println("Could not find "+dir+file);
	    return;
        }
	URL helpsetURL;
	// Without a dir, the system class loader looks up the file name. With a dir, a file: URL is
	// built by joining dir and file directly, so dir needs its trailing separator: dir "/h/" with
	// file "a.hs" gives file:/h/a.hs.
	if (dir==null) {
	    helpsetURL = javax.help.HelpSet.findHelpSet(ClassLoader.getSystemClassLoader(),file);
	} else {
	    String s = "file:";
	    s = s+dir;
	    s = s+file;
            helpsetURL = new URL(s);
	    // Append the help set directory to the class path
	    String cp = System.getProperty("java.class.path");
	    System.setProperty("java.class.path",cp+CLASS_PATH_SEPARATOR+dir);
	    cp = System.getProperty("java.class.path");
	}
	if (helpsetURL!=null) {
	    HelpSet hs=new HelpSet(null,helpsetURL);
	    mainHS.add(hs);
	    helpsetTable.put(file,hs);
	} else System.err.println("Could not find "+dir+file);
    }
    /**
     * Removes the help set stored under the file name used in addHelpSet. A missing entry or
     * failed removal is reported on standard error only when no host is set, and a found entry is
     * dropped from the table either way.
     */
    public static void removeHelpSet(String file) {
	HelpSet hs = (HelpSet)helpsetTable.get(file);
	if (hs==null) {
	    if (host!=null) return;
	    System.err.println("Could not find HelpSet for "+file);
	    return;
	}
	boolean val = mainHS.remove(hs);
	if (!val && host==null) 
	    System.err.println("Warning: could not remove HelpSet "+hs);
	helpsetTable.remove(file);
    }

    public static void openJhelp(){
	mainHB.setDisplayed(true);
    }

    /**
     * Switches to the TOC, Index or Search view when cat names one exactly; any other value, or
     * null, just shows the window.
     */
    public static void openJhelp(String cat){
	if(cat!=null) {
	    if(cat.equals("TOC"))
		mainHB.setCurrentView("TOC");
	    else if(cat.equals("Index"))
		mainHB.setCurrentView("Index");
	    else if(cat.equals("Search"))
		mainHB.setCurrentView("Search");
	}
	mainHB.setDisplayed(true);
    }

    public static void displayJhelp(String id) {
	if(id != null)
	    mainHB.setCurrentID(id);
	Dimension d = mainHB.getSize();
	mainHB.setSize(d);
	mainHB.setDisplayed(true);
    } 

    /**
     * Reports whether the help window is showing, not whether it has keyboard focus.
     */
    public static boolean hasFocus()  {
	return mainHB.isDisplayed();
    }

    public static void closeJhelp(){
	mainHB.setDisplayed(false);
    }

    private static final String CLASS_PATH_SEPARATOR = File.pathSeparator; 
}
