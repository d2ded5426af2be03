/*
 * Lets a remote session show or edit script text on this client machine. Each call writes the
 * script to a temporary file, runs an external program on that file, and deletes the file
 * afterwards. page() runs on its own thread and returns at once. edit() blocks until the program
 * exits, then reads the file back. On Windows and Mac the text is given CRLF line endings, and the
 * program is the one the user names in a dialog. That choice is kept in static fields shared by
 * all instances, and it is cleared when a run fails so the next call asks again.
 */
package com.dorvilix.splus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class SplusClientEditorImpl extends java.rmi.server.UnicastRemoteObject 
                                   implements SplusClientEditor 
{
    /**
     * Program names picked in the dialogs; they stay set across calls and instances until
     * setPager/setEditor clears them.
     */
    private static String localPager=null;
    private static String localEditor=null;
    
    public SplusClientEditorImpl() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Exports on an anonymous port (0) with the session-bound client and server socket factories,
     * instead of the default sockets the no-argument constructor uses.
     */
    public SplusClientEditorImpl(SplusSession session) throws java.rmi.RemoteException {
        super(0, new SplusSSLClientSocketFactory(),
                 new SplusSSLServerSocketFactory(session));
    }
   
    public void page(final String pager, final String originalScript) throws java.rmi.RemoteException {
        
        // Runs the work on a new thread, so the remote caller does not wait for the pager to exit.
        Runnable r = new Runnable() {
                public void run() {
                String actualPager = pager;
                File sfile = null;
                FileOutputStream sfos = null;
                try {
                    sfile= File.createTempFile("S_pager", null);
                    
                    sfos = new FileOutputStream(sfile);
                    // Reads the os.name of this JVM, lowercased; "windows" anywhere or a "mac"
                    // prefix selects CRLF conversion and the dialog-chosen pager.
                    final String serverOS = System.getProperty("os.name", "unknown").toLowerCase();

                       /***************************************************
                        * Page and fix not supported in net://
                        * localEditor tries to work around this
                        ***************************************************/
                    if ( (serverOS.indexOf("windows") >= 0) ||
                         (serverOS.startsWith("mac")) )
                               sfos.write(unix2Dos(originalScript).getBytes());
                    else
                              sfos.write(originalScript.getBytes());
                    sfos.flush();
                    sfos.close();
                    
                    if ( (serverOS.indexOf("windows") >= 0) ||
                         (serverOS.startsWith("mac")) ) {
                         // A null result means the user cancelled the dialog; the early return
                         // still reaches the finally block, which deletes the temp file.
                         actualPager = pager();
                         if (actualPager == null)
                             return;
                    }
                    
                    // waitFor keeps the temp file in place until the pager process exits.
                    Runtime.getRuntime().exec(command(actualPager, sfile)).waitFor();
                    sfile.delete();
                    
                } catch (Exception e) {
                    // Clearing the cached pager makes the next page() call prompt again instead of
                    // reusing a program that just failed.
                    setPager(null);
                    report("Failure running pager, \"" + actualPager + "\".\n" + "Try a different pager.");
                } finally {
                    if (sfos != null) try { sfos.close(); } catch (IOException ignored) {}
                    if (sfile != null) sfile.delete();
                }
            }
        };
        Thread runnerThread;
        runnerThread=new Thread(r);
        runnerThread.start();
    }

        
    /**
     * Writes the script to a temporary file, opens it in the given editor
     * (or one chosen by the user on Windows and Mac) and returns the edited
     * text, or the original script if editing fails.
     */
    public String edit(String editor, String originalScript) throws java.rmi.RemoteException {
         
         String actualEdit = editor;
         File efile = null;
         FileOutputStream efos = null;
         FileInputStream efis = null;
         try {
             efile= File.createTempFile("S_edit",null);
    
             efos = new FileOutputStream(efile);
             final String serverOS = System.getProperty("os.name", "unknown").toLowerCase();
                      /***************************************************
                       * Page and fix not supported in net://
                       * localEditor tries to work around this
                       ***************************************************/
                      if ( (serverOS.indexOf("windows") >= 0) ||
                           (serverOS.startsWith("mac")) ) {
                             efos.write(unix2Dos(originalScript).getBytes());
                      } else {
                             efos.write(originalScript.getBytes());
                      }
              efos.flush();
              efos.close();
          
                      if ( (serverOS.indexOf("windows") >= 0) ||
                           (serverOS.startsWith("mac")) ) {
                          actualEdit = editor();
                          if (actualEdit == null)
                              return originalScript;
                      }
              
                      // Blocks until the editor process exits, so the file holds the user's saved
                      // changes when it is read back.
                      Runtime.getRuntime().exec(command(actualEdit, efile)).waitFor();
              
                      efis = new FileInputStream(efile);
                      String editedScript = new String();
                      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                      byte[] buffer = new byte[4096];
                      int howMany = 0;
                      // Copies the file in 4096-byte chunks until read returns -1;
                      // bytes.toString() decodes with the platform default charset, matching the
                      // getBytes() used to write it.
                      while (howMany != -1) {
                              howMany = efis.read(buffer, 0, buffer.length);
                      if (howMany != -1)
                            bytes.write(buffer, 0, howMany);
                      }
              // On Windows and Mac the returned text keeps the CRLF endings written by unix2Dos.
              editedScript = bytes.toString();
              efis.close();
                      
                      efile.delete();
              return editedScript;
          
          } catch (Exception e) {
              setEditor(null);
              report("Failure running  editor, \"" + actualEdit + "\"." + 
                     "\n" + "Try another editor.");
          } finally {
              if (efos != null) try { efos.close(); } catch (IOException ignored) {}
              if (efis != null) try { efis.close(); } catch (IOException ignored) {}
              if (efile != null) efile.delete();
          }
                  // Reached only after a failure, because the success path returns inside the try;
                  // the caller then gets its script back unchanged.
                  return originalScript;
        }
        
    
    /**
     * A cmd that names an existing file is used as one argument, so a path with spaces stays
     * whole; otherwise it is split on whitespace. For example, "vi -R" gives {"vi", "-R", path},
     * with the file's absolute path always added last.
     */
    private static String[] command(String cmd, File file) {
        if (new File(cmd).isFile())
            return new String[] { cmd, file.getAbsolutePath() };
        StringTokenizer st = new StringTokenizer(cmd);
        String[] args = new String[st.countTokens() + 1];
        int i = 0;
        while (st.hasMoreTokens())
            args[i++] = st.nextToken();
        args[i] = file.getAbsolutePath();
        return args;
    }

    //-
    // private unix2Dos
    //
    private String unix2Dos(String s) {
        
        // Replaces each "\n" with "\r\n". For "a\nb", the newline at 1 gives "a\r\n", and the
        // search from 2 finds none, so "b" is added. An empty string skips the loop and returns
        // "".
        String fixed = new String();
	int retPos = 0;
	int lastRetPos = 0;
	while (retPos < s.length()) {
	    retPos = s.indexOf("\n", lastRetPos);
	    if (retPos == -1) {
	        fixed += s.substring(lastRetPos, s.length());
 	        break;
	    }
	    fixed += s.substring(lastRetPos, retPos) + "\r\n";
	    lastRetPos = retPos + 1;
        }
        
        return fixed;
    }
    
    /**
     * Prompts only when nothing is cached. An empty entry shows an error and asks again, while
     * Cancel returns null and ends the loop.
     */
    private String pager() {
        if (localPager == null) {
            boolean checkAgain=true;
            while (checkAgain) {
                localPager=(String) JOptionPane.showInputDialog(null, 
                    "Please specify pager application:", "Set Pager",
                     JOptionPane.QUESTION_MESSAGE, null, null,
                     "notepad.exe");
        	if (localPager != null && localPager.length() <= 0) {
			JOptionPane.showMessageDialog(null, "A pager application must be specified to use \n"+
                                                            "page() in client/server mode.",
                                                            "No Pager Specified", JOptionPane.ERROR_MESSAGE);
		} else {
			checkAgain=false;
		}
            }
        }
        return localPager;
    }
    
    /**
     * Same prompt loop as pager(), with its own cached field and messages.
     */
    private String editor() {
        if (localEditor == null) {
            boolean checkAgain=true;
            while (checkAgain) {
                localEditor=(String) JOptionPane.showInputDialog(null, 
                    "Please specify editor application:", "Set Editor",
                     JOptionPane.QUESTION_MESSAGE, null, null,
                     "notepad.exe");
		if (localEditor != null && localEditor.length() <= 0) {
			JOptionPane.showMessageDialog(null, "An editor application must be specified to use \n"+
                                                            "fix() in client/server mode.",
                                                            "No Editor Specified", JOptionPane.ERROR_MESSAGE);
		} else {
			checkAgain=false;
		}
            }
        }
        return localEditor;
    }
    
    public void setPager(String newPager) {
        localPager=newPager;
    }

    public void setEditor(String newEditor) {
        localEditor=newEditor;
    }
            

    public void report(String errorMsg) {
        JOptionPane.showMessageDialog(null, errorMsg, "Client Error", JOptionPane.WARNING_MESSAGE);
    }

}
