package com.dorvilix.splus.eclipse.editors.spluseditor.context.intellisense;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;

import java.rmi.RemoteException;
import java.util.LinkedList;

/**
 * This class is the helper/brain behind the IntelliSense popups.  It gets
 * the information using valid SPlus queries and puts them in the correct
 * data structure for later retrieval by the IntelliSense window.
 * This runs in its own thread, periodically getting the
 * symbols that SPlus knows, since they could have changed
 * (like an autoload loading something into the workspace).  It waits
 * 30sec after a failed refresh and 5min after a successful one.
 */
public class SplusIntelliSenseHelper extends Thread {
    /**
     * Created on first use and emptied at the start of each successful refresh. The same trie
     * object serves every lookup.
     */
    private SplusIntelliSenseTrie trie = null;
    private DefaultConnection conn = null;

    /**
     * Constructs and initializes the trie thread.
     */
    public SplusIntelliSenseHelper (DefaultConnection conn) {
        // The connection is used by the background refresh and also by callers of
        // getFunctionArgList.
        super ("SplusIntelliSenseHelper-TrieBuilder");
        this.conn = conn;
    }

    /**
     * Periodically calls buildTrie ()
     */
    public void run () {
        // The first refresh waits 10 seconds after start. An interrupt here or in the loop only
        // cuts the current wait short, because the loop has no exit.
        try { Thread.sleep (10000); } catch (InterruptedException ie) { ie.printStackTrace (); }
        for (;;) {
            // A true result waits 5 minutes before the next refresh; a false one retries after 30
            // seconds.
            boolean forceComplete = buildTrie ();
            try {
                if (forceComplete) {
                    Thread.sleep (300000); // 5min
                } else {
                    Thread.sleep (30000); // 30 secs
                }
            } catch (InterruptedException ie) { ie.printStackTrace (); }
        }
    }

    /**
     * Get the trie where we are or are going to store the list of
     * known functions.
     */
    private synchronized SplusIntelliSenseTrie getTrie () { if (trie == null) trie = new SplusIntelliSenseTrie (); return trie; }

    private static String QUERY_FOR_FUNCTIONS =
        "unlist(lapply(search(), "+
        "function(sp) objects(sp, classes=\"function\")))";

    /**
     * Build the Trie that is used for auto-searching.
     * @return true  --> the function list was refreshed.
     *         false --> the query failed and the list may not be up to date.
     */
    private boolean buildTrie () {
        try {
            // The query runs before the reset, so if it throws, the previous list stays in the
            // trie and can still be used.
            SplusDataResult splusData = conn.doDataQuery (QUERY_FOR_FUNCTIONS);
            getTrie ().reset ();

            // An empty result adds nothing but still counts as a successful refresh, which leaves
            // the trie empty.
            String[] stringData = splusData.getStringData ();
            /* The first entry is skipped */
            for (int i=1; i<stringData.length; i++) {
                getTrie ().add (stringData[i]);
            }
            return true;
        } catch (SplusIncompleteExpressionException eieie) {
            eieie.printStackTrace ();
        } catch (SplusEngineBusyException eebe) {
            eebe.printStackTrace ();
        } catch (RemoteException re) {
            re.printStackTrace ();
        } catch (SplusBadDataException sbde) {
            sbde.printStackTrace ();
        }
        // Only reached through one of the caught exceptions.
        return false;
    }

    /**
     * Get the list of known functions beginning with a certain prefix.
     */
    public LinkedList getFunctionList (String prefix) {
        return getTrie ().getValues (prefix);
    }

    /**
     * Get the function signature for a given function.
     * @param name The name of the function for which we want help
     * @return String representation of the function's signature
     *     or null if the function name string does not parse to a valid
     *     function.
     */
    public String getFunctionArgList (String name) {
        try {
            /* First thing to do -- check to see if this sucker really parses */
            String e[] = SplusParseTreeBuilder.getInstance ().getSyntaxErrors (name);
            // The name is pasted into an S-PLUS expression, so only text with no syntax errors is
            // sent to the engine. Anything else yields null.
            if ((e == null) || (e.length == 0)) {
                String cmd = "args("+name+")";
                SplusDataResult result = conn.doDataQueryWithOutput (cmd);
                String args = result.hasOutput () ? result.getOutput () : null;
                // When args prints nothing, or too little to hold a signature, null is returned.
                if (args == null || args.length () < 14) return null;
                // The signature is the name followed by the printed output with its first 8 and
                // last 6 characters removed. For a 30-character output this keeps indices 8
                // through 23.
                return name + args.substring (8, args.length ()-6);
            }
        } catch (SplusIncompleteExpressionException eieie) {
            eieie.printStackTrace ();
        } catch (SplusEngineBusyException eebe) {
            eebe.printStackTrace ();
        } catch (RemoteException re) {
            re.printStackTrace ();
        }
        return null;
    }
}
