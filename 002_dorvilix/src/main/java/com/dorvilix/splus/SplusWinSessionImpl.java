package com.dorvilix.splus;

import com.dorvilix.controls.SplusWin32Tools;
import com.dorvilix.splus.util.StringUtilities;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This class provides a Java interface to the S-PLUS interpreter through native code.
 */
public class SplusWinSessionImpl implements SplusWinSession
{
    private native int createEngineConnect(String[] args_array);
    private native SplusDataResult createDataResult(String command, boolean result, boolean out, boolean err, boolean status, boolean error);
    private static native String nativeCheckoutLicenseFeature(String feature);
    private native void destroyEngineConnect();
    private native int parseTest(String data);
    private synchronized native int syncParseEval(String data);
    /**
     * Flush failures are swallowed so the evaluation status is still returned. The flush delivers
     * any buffered output before the caller goes on.
     */
    private int syncParseEvalFlush(String data) { int retval = syncParseEval(data); try { flushOutputBuffer(); } catch(Exception e) {; } return retval; };
    private native void requestOutput();
    private native void raiseInterrupt();

    private static final int PARSE_FAIL =  -1;
    private static final int PARSE_NOTHING = 0 ;
    private static final int PARSE_ERROR = 1001;
    private static final int PARSE_COMPLETE = 1002;
    private static final int PARSE_INCOMPLETE = 1003;
    private static final int PARSE_CONTINSTR =  1004;
    
    private ClientObjectFactory clientObjectFactory = null;
    /**
     * Only one instance of this class may exist at any one time.
     */
    private static SplusWinSessionImpl g_sessionInstance = null;

    private StringBuffer stdinBuffer = new StringBuffer();
    private Object g_buffer_lock = new Object();
    private SplusOutputHandler outputHandler = null;
    private static StringBuffer g_stdoutBuffer = null;
    private static boolean g_engineQuitFlag = false;
    private boolean g_prompt = true;
    private volatile boolean m_doingEval = false;
    private boolean m_waitingForInteractiveInput = false;

    private static final int OUTPUT_BUFFER_BYTES = 5000;
    private static byte[] m_outputBuffer = new byte[OUTPUT_BUFFER_BYTES];
    private static int m_outputBufferLength = 0;
    private static SplusOutputFlush m_splusOutputFlush = null;

    private static final boolean b_interactive_commandline;
    private static final boolean b_print_startup;
    
    // If we're not interactive, this response is sent instead of user input
    // so that S-PLUS does not block.
    private static final String CALLBACK_RESPONSE_IF_NOT_INTERACTIVE =  "0;q\n";
    private static final String CALLBACK_MESSAGE_IF_NOT_INTERACTIVE = 
        "\nInteractive text input not available.  Sending '0;q' to avoid blocking.\n";

    /**
     * Starts a new Java client session of the S-PLUS interpreter.
     * You can pass command line arguments to S-PLUS through this method using the "args"
     * array.   Each element of the array specifies one argument.
     * If args is null or empty, the "splus.shome" java system property is injected into
     * the "args" array in the form "S_HOME=..." on Windows and "SHOME=..." otherwise.
     * @param args an array containing arguments/options for the new S-PLUS session.
     * @exception java.rmi.RemoteException if method fails due to a remote or GUI problem.
     * @exception SplusLicenseException if method fails due to a licensing problem.
     * @exception RuntimeException if an engine is already started or cannot be started.
     */
    public SplusWinSessionImpl(String[] args) throws java.rmi.RemoteException, SplusLicenseException
    {
	    String operatingsystem = System.getProperty("os.name", "unknown").toLowerCase();
	    boolean bWindows = operatingsystem.indexOf("windows") >= 0;

        // Only one engine per JVM. The slot is cleared again by checkAndHandleQuit.
        if(g_sessionInstance != null) {
            throw new RuntimeException("S-PLUS engine already started.  Cannot create a new SplusWinSessionImpl");
        }

        // On Windows the static initializer has already required splus.shome to be set.
        if(args == null || args.length == 0) {
            String shome = System.getProperty("splus.shome");
            if(bWindows) {
                args = new String[]{"java.exe", "S_HOME="+shome};
            } else {
                args = new String[]{"java", "SHOME="+shome};
            }
        }
        
        // A return value of 0 means the engine connection could not be created.
        if (createEngineConnect(getSessionSpecificArgs(args)) == 0) {
            throw new RuntimeException("Cannot start S-PLUS engine");
        }
        
        if(bWindows) {
    		String RunSplusString = 
    			"library(\"winjava\")\n" +
    			"";
    		
    		// No session instance is registered yet. Output from this startup code is therefore
    		// kept only when splus.interactive.commandline or splus.print.startup is true, and is
    		// dropped otherwise.
    		writeSplusData(RunSplusString);
        } else {
			String RunSplusString = 
				"invisible(assign(\".useConnectCppJavaConnection\",T, frame=0))\n" +
				"invisible(library(\"spjava\"))\n";

			writeSplusData(RunSplusString);
        }
        
        // Registered last, so a failed start leaves no instance behind and a new session may be
        // attempted.
        g_sessionInstance = this;
    }

    /**
     * Starts a new Java client session of the S-PLUS interpreter.
     * This is simply a convenience constructor which passes an empty argument array.
     * @exception java.rmi.RemoteException if method fails due to a remote or GUI problem.
     * @exception SplusLicenseException if method fails due to a licensing problem.
     * @see #SplusWinSessionImpl(String[])
     */
    public SplusWinSessionImpl() throws java.rmi.RemoteException, SplusLicenseException
    {
        this(new String[]{});
    }

	/**
	 * Subclasses may rewrite the arguments before the engine starts; this default passes them on
	 * unchanged.
	 */
	protected String[] getSessionSpecificArgs(String[] args) {
		return args;
	}

    /**
     * Gets the status of the given string from the S-PLUS parser.  The possible values
     * are PARSE_INCOMPLETE, PARSE_CONTINSTR, PARSE_COMPLETE or PARSE_ERROR.
     */
    public int parseSplusString(String str)
    {
        int retval = parseTest(str);

        // PARSE_FAIL is reported as PARSE_ERROR. PARSE_NOTHING and any unlisted code are reported
        // as PARSE_COMPLETE.
        switch(retval)
        {
            case PARSE_FAIL:
                // Treat as parse error
                return PARSE_ERROR;

            case PARSE_ERROR:
            case PARSE_INCOMPLETE:
            case PARSE_CONTINSTR:
                return retval;
        }

        return PARSE_COMPLETE;
    }

    /**
     * Appends the given text to the pending input and, unless an evaluation is in
     * progress, parses it.  Complete expressions are evaluated; incomplete ones wait
     * for more input.
     */
    public void writeSplusIn(String str) throws java.rmi.RemoteException
    {
        synchronized (g_buffer_lock)
        {
            stdinBuffer.append(str);

            str = stdinBuffer.toString();
    
            
            // While an evaluation runs, input is only appended. EvalThread or
            // getPendingInputString consumes it later.
            if(!m_doingEval) {
                switch(parseTest(str)) {
                    // Parse failure
                    case PARSE_FAIL:
                        fireEvent(SplusWinSessionEvent.PARSE_FAIL);
                        break;
                
                    // Parsing is nothing.
                    case PARSE_NOTHING:
                        fireEvent(SplusWinSessionEvent.PARSE_NOTHING);
                        break;
                        
                    // Continuation states keep the buffer, so the next call appends to the
                    // unfinished expression.
                    case PARSE_CONTINSTR:
                        if(g_prompt) {
                            handleOutput("Continue String: ");
                        }
                        fireEvent(SplusWinSessionEvent.PARSE_CONTINSTR);
                        break;
                        
                    case PARSE_ERROR:
                        // StringBuffer.delete clamps the end index to the length, so this empties
                        // the buffer. A parse error discards the whole pending text.
                        stdinBuffer.delete(0, stdinBuffer.length()+1);
                        fireEvent(SplusWinSessionEvent.PARSE_ERROR);
                        break;
                        
                    case PARSE_INCOMPLETE:
                        if(g_prompt) {
                            handleOutput("+ ");
                        }
                        fireEvent(SplusWinSessionEvent.PARSE_INCOMPLETE);
                        break;
                        
                    case PARSE_COMPLETE:
                    {
                        // Only an exact match of the whole buffer, with its trailing newline,
                        // counts as a quit command.
                        boolean quitCommand = (str.equals("q()\n") || str.equals("exit()\n"));
                        
                        // In interactive mode the command runs on its own thread so the caller and
                        // g_buffer_lock are released at once. The buffer is cleared first, so text
                        // typed during the evaluation is picked up by that thread's loop. Quit
                        // commands run synchronously so teardown completes before this returns.
                        if(b_interactive_commandline && !quitCommand) {
                            String cmd = str;
                            stdinBuffer.delete(0, stdinBuffer.length()+1);
                            m_doingEval = true;
                            new EvalThread(cmd).start();
                        } else {
                            m_doingEval = true;
                            fireEvent(SplusWinSessionEvent.BEGIN_EVAL);
                            
                            // Output a newline back for q()
                            if(quitCommand) {
                                handleOutput("\n");
                            }
                            
                            // Throwable is caught so that m_doingEval is always reset. Otherwise
                            // the session would stay busy for good.
                            try {
                                syncParseEvalFlush(str);
                            } catch(Throwable t) {
                                try {
                                    handleOutput("java exception in syncParseEval: " + t + "\n");
                                } catch(Exception e) {;}
                            }

                            stdinBuffer.delete(0, stdinBuffer.length()+1);
                            
                            // Quit handling runs before m_doingEval is cleared, so listeners see
                            // QUIT_REQUESTED and QUIT_PERFORMED before END_EVAL.
                            checkAndHandleQuit();
                            m_doingEval = false;
                            fireEvent(SplusWinSessionEvent.END_EVAL);                            
                            
                            if(g_prompt) {
                                handleOutput("> ");
                            }
                        }
                        break;
                    }	
                }
            }
        }
    }




    /**
     * Sends the given string directly to the S-PLUS interpreter for evaluation,
     * without the parse check done by <code>writeSplusIn</code>.
     */
    public void writeSplusData(String str) throws java.rmi.RemoteException
    {
        syncParseEvalFlush(str);
        checkAndHandleQuit();
    }

    /**
     * Not supported.
     * @exception UnsupportedOperationException always.
     * @see #startPollOutput
     */
    public String readSplusOut() throws java.rmi.RemoteException
    {
        throw new UnsupportedOperationException("Method not supported.  Use startPollOutput() instead.");
    }
    /**
     * Not supported.
     * @exception UnsupportedOperationException always.
     * @see #startPollOutput
     */
    public String readSplusErr() throws java.rmi.RemoteException
    {
        throw new UnsupportedOperationException("Method not supported.  Use startPollOutput() instead.");
    }


    /**
     * Evaluates the given command in the S-PLUS interpreter and returns its
     * result, output and error information.
     * @param str Command to evaluate
     * @return A com.dorvilix.splus.SplusDataResult object containing the result, output,
     * and error information returned for the command by the interpreter.
     * @exception SplusEngineBusyException if a previous query has not completed.
     * @see com.dorvilix.splus.SplusDataResult
     */
    public SplusDataResult evalDataQuery(String str, 
        boolean arrayResult,
        boolean getStdout,
        boolean timeElapsed,
        boolean cpuTime,
        boolean getError) throws java.rmi.RemoteException, SplusEngineBusyException,
        SplusIncompleteExpressionException
    {
        // Fails immediately instead of waiting. The overloads taking timeout_s wait first.
        if(m_doingEval) {
            throw new SplusEngineBusyException("Previous S-PLUS engine query has not been completed.");
        }

        // Nothing returned by default
        if(str == null || str.length() == 0) {
            return new SplusDataResult(null, null, null, null);
        }
        
        // S-PLUS expects a trailing newline.
        str = StringUtilities.escapeSpecialCharacters(str);
        if(!str.endsWith("\n")) {
            str = str + "\n";
        }
        
        synchronized(g_buffer_lock) {
            if(m_doingEval) {
                throw new SplusEngineBusyException("Previous S-PLUS engine query has not been completed.");
            }
            m_doingEval = true;
        }
        fireEvent(SplusWinSessionEvent.BEGIN_EVAL);
        
        // A null result is replaced below by a placeholder that carries the command text.
        SplusDataResult result;
        try {
            result = createDataResult(str, arrayResult, getStdout, timeElapsed, cpuTime, getError);
        } catch(Exception e) {
            // A query the engine refuses (e.g. without a licence) leaves no query running.
            m_doingEval = false;
            throw e;
        }
            
        checkAndHandleQuit();
        m_doingEval = false;
        fireEvent(SplusWinSessionEvent.END_EVAL);
        
        // Test the parse
        if((result != null && result.hasError() && result.getError().startsWith("Problem in parse"))) {
            throw new SplusIncompleteExpressionException("Incomplete expression.\nCheck for mismatched quotes or parentheses.");
        }

        if(result == null) {
            result = new SplusDataResult("", "Unknown problem executing expression (interrupt?)", str, null);
        }

        return result;
    }

    public SplusDataResult evalDataQuery(String splusQuery) throws 
        java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {

        return evalDataQuery(splusQuery,
                    false, // arrayresult
                    true, // getStdout
                    true, // timeElapsed
                    true, // cpuTime
                    false // getError
            );
        }


        public SplusDataResult evalDataQuery(String splusQuery, int timeout_s) throws
            java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {

            return evalDataQuery(splusQuery,
                    false, // arrayResult
                    true, // getStdout
                    true, // timeElapsed
                    true, // cpuTime
                    false, // getError
                    timeout_s
            );
        }


        // The flags are ignored; the default query options are used.
        public SplusDataResult evalDataQuery(String splusQuery, boolean arrayResult, boolean getOut) throws
            java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {

            return evalDataQuery(splusQuery,
                    false, // arrayResult
                    true, // getStdout
                    true, // timeElapsed
                    true, // cpuTime
                    false // getError
            );
        }


        // The flags are ignored; the default query options are used.
        public SplusDataResult evalDataQuery(String splusQuery, int timeout_s, boolean arrayResult, boolean getOut) throws
            java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {

            return evalDataQuery(splusQuery,
                    false, // arrayResult
                    true, // getStdout
                    true, // timeElapsed
                    true, // cpuTime
                    false, // getError
                    timeout_s
            );
        }


        // Waits up to timeout_s seconds for a previous query to complete.
        public SplusDataResult evalDataQuery(String splusQuery,
            boolean arrayResult,
            boolean getOut,
            boolean timeElapsed,
            boolean cpuTime,
            boolean getError,
            int timeout_s
         ) throws java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
             
             // Polls every 5 ms until the previous query finishes. For example, timeout_s 2 gives
             // 2000 ms and fails once 2005 ms of sleep have been counted. Time beyond each nominal
             // sleep is not counted, so the real wait can be longer. timeout_s 0 fails after the
             // first poll if the engine is busy.
             int currentWait = 0;
             int timeout = 1000 * timeout_s;
             int pauseTime = 5;
             
             while(m_doingEval) {
                 try {
                     Thread.currentThread().sleep(pauseTime);
                 } catch (Exception e) {; } 

                 currentWait += pauseTime;
                 
                 if(currentWait > timeout) {
                     String err = "Query timed out (after " + Integer.toString(timeout_s) + " seconds) waiting for previous query to complete.";
                     throw new SplusEngineBusyException(err);
                 }
             }
             
             return evalDataQuery(splusQuery,
                     arrayResult, // arrayResult
                     getOut, // getStdout
                     timeElapsed, // timeElapsed
                     cpuTime, // cpuTime
                     getError // getError
             );
        }


        // The last two flags are ignored.
        public SplusDataResult evalDataQuery(String splusQuery,
            boolean arrayResult,
            boolean getOut,
            boolean timeElapsed,
            boolean cpuTime,
            boolean getError,
            boolean serverSave, boolean cancel) throws
        java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException
        {
            return evalDataQuery(splusQuery,
                    arrayResult, // arrayResult
                    getOut, // getStdout
                    timeElapsed, // timeElapsed
                    cpuTime, // cpuTime
                    getError // getError
            );
        }


        // The last two flags are ignored.
        public SplusDataResult evalDataQuery(String splusQuery,
            boolean arrayResult,
            boolean getOut,
            boolean timeElapsed,
            boolean cpuTime,
            boolean getError,
            int timeout_s,
            boolean serverSave, boolean cancel) throws
        java.rmi.RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException
        {
            return evalDataQuery(splusQuery,
                    arrayResult, // arrayResult
                    getOut, // getStdout
                    timeElapsed, // timeElapsed
                    cpuTime, // cpuTime
                    getError, // getError
                    timeout_s
            );
        }

    public void Interrupt() throws java.rmi.RemoteException
    {
        // Pending input is discarded so it is not evaluated after the interrupt.
        stdinBuffer.delete(0, stdinBuffer.length()+1);
        raiseInterrupt();
    }

    public void setClientObjectFactory(ClientObjectFactory clientObjectFactory) throws java.rmi.RemoteException
    {
        this.clientObjectFactory = clientObjectFactory;
    }
    
    /**
     * Returns null when no session is active.
     */
    static public ClientObjectFactory getClientObjectFactory() {
        if(g_sessionInstance != null) {
            return g_sessionInstance.clientObjectFactory;
        }
        
        return null;
    }
    
    public FileInputStreamProxy getFileInputStream(String filename) throws FileNotFoundException, java.rmi.RemoteException
    {
        return new FileInputStreamProxyImpl(filename);
    }
    
    public FileOutputStreamProxy getFileOutputStream(String filename) throws FileNotFoundException, java.rmi.RemoteException
    {
        return new FileOutputStreamProxyImpl(filename);
    }

    public boolean isRemote() {
        return false;
    }

    public void sessionExit() {
        sessionExit(true);
    }

    public void sessionExit(boolean doExit) {
        // The quit command is sent without checkAndHandleQuit. With doExit true the whole JVM
        // terminates.
        syncParseEvalFlush("q()");
        
        if(doExit) {
            System.exit(0);
        }
    }

    /**
     * Output produced before any handler existed is replayed once and then discarded.
     */
    public void startPollOutput(SplusOutputHandler outputHandler) throws java.rmi.RemoteException
    {
        this.outputHandler = outputHandler;
        
        if(g_stdoutBuffer != null && g_stdoutBuffer.length() > 0) {
            // Tells listeners to expect output.
            if(g_sessionInstance != null) {
                g_sessionInstance.fireEvent(SplusWinSessionEvent.SENDING_TEXT_OUTPUT);
            }

            handleOutput(g_stdoutBuffer.toString());
            g_stdoutBuffer = null;
        }

        requestOutput();

        if(g_prompt) {
            handleOutput("> ");
        }
    }

    public void setPromptFlag(boolean prompt)
    {
        this.g_prompt = prompt;
    }


    private static void setQuitFlag(boolean flag)
    {
        g_engineQuitFlag = flag;
    }


    // If the engine quit flag is set, the engine connection is destroyed and the
    // session instance is cleared.
    private void checkAndHandleQuit()
    {
        // QUIT_REQUESTED fires before the connection is destroyed and QUIT_PERFORMED after.
        // Clearing the instance allows a new session to be constructed, and getClientObjectFactory
        // then returns null.
        if(g_engineQuitFlag) {
            // Tells listeners the engine is about to quit
            g_sessionInstance.fireEvent(SplusWinSessionEvent.QUIT_REQUESTED);

            destroyEngineConnect();
            
            // Tells listeners the engine has quit
            g_sessionInstance.fireEvent(SplusWinSessionEvent.QUIT_PERFORMED);
            
            g_engineQuitFlag = false;
            g_sessionInstance = null;
        }
    }

    private static void handleOutput(String outData) throws java.rmi.RemoteException
    {
        if(outData != null) {
            addOutputToBuffer(null, 0, outData);
        }
    }

    private static void handleOutput(byte[] outData, int nonzero_length) throws java.rmi.RemoteException
    {
        addOutputToBuffer(outData, nonzero_length, null);
    }
    
    /**
     * With no handler registered, output is kept only when one of the two startup properties is
     * true; otherwise it is lost.
     */
    private static void sendOutputToSessionInstance(String outData) throws java.rmi.RemoteException
    {
        if(g_sessionInstance != null && g_sessionInstance.outputHandler != null)
        {
            // Tells listeners to expect output.
            g_sessionInstance.fireEvent(SplusWinSessionEvent.SENDING_TEXT_OUTPUT);


            g_sessionInstance.outputHandler.write(outData, false);
        } else {
            // No handler yet: keep the output until startPollOutput is called.
            if(b_interactive_commandline || b_print_startup) {
                if(g_stdoutBuffer == null) {
                    g_stdoutBuffer = new StringBuffer();
                }

                g_stdoutBuffer.append(outData);
            }
        }
    }

    private static void sendOutputToSessionInstance(byte[] outData, int nonzero_length) throws java.rmi.RemoteException
    {
        if(outData != null && nonzero_length > 0) {
            try {
                // Every Java platform must support UTF-8, so the fallback below only forwards the
                // exception text.
                sendOutputToSessionInstance(new String(outData, 0, nonzero_length, "UTF-8"));
            } catch(UnsupportedEncodingException ile) {
                sendOutputToSessionInstance(String.valueOf(ile));
            }
        }
    }

    public static void flushOutputBuffer() throws java.rmi.RemoteException
    {
        synchronized(m_outputBuffer) {
            sendOutputToSessionInstance(m_outputBuffer, m_outputBufferLength);
            m_outputBufferLength = 0;
        }
    }

    private static void addOutputToBuffer(byte[] outData, int nonzero_length, String outString) throws java.rmi.RemoteException
    {
        synchronized(m_outputBuffer) {
            if(outString != null) {
                // flush and send unbuffered write
                sendOutputToSessionInstance(m_outputBuffer, m_outputBufferLength);
                m_outputBufferLength = 0;
                sendOutputToSessionInstance(outData, nonzero_length);

                if(outString.length() > 0) {
                    sendOutputToSessionInstance(outString);
                }

                java.lang.Thread.yield();
            } else if(outData != null && nonzero_length > 0) {
                // flush before adding
                if(m_outputBufferLength + nonzero_length > OUTPUT_BUFFER_BYTES) {
                    sendOutputToSessionInstance(m_outputBuffer, m_outputBufferLength);
                    m_outputBufferLength = 0;
                    // Still too large? Send the whole thing, then!
                    if(nonzero_length > OUTPUT_BUFFER_BYTES) {
                        sendOutputToSessionInstance(outData, nonzero_length);
                        return;
                    }
                }

                // Append to end of buffer
                System.arraycopy(outData, 0, m_outputBuffer, m_outputBufferLength, nonzero_length);
                m_outputBufferLength += nonzero_length;

                // The flush thread is started on the first buffered write only, and is woken after
                // every later append.
                if(m_splusOutputFlush == null) {
                    m_splusOutputFlush = new SplusOutputFlush();
                    m_splusOutputFlush.start();
                }

                m_splusOutputFlush.pokeFlush();
            }
        }
    }


    // Make S-PLUS output seem a little smoother. Flush whatever's waiting
    // at most every 100 milliseconds.
    private static class SplusOutputFlush extends Thread {
        public SplusOutputFlush() {
        }

        public void pokeFlush() {
            synchronized(this) {
                this.notify();
            }
        }


        public void run() {
            synchronized(this) {
                this.setPriority(MIN_PRIORITY);
                this.setName("SplusOutputFlush");
            }

            // Sending happens under the m_outputBuffer lock, so writers block until the handler
            // returns. A wakeup that arrives while the thread sleeps is not lost, because the
            // buffer is checked again after every sleep.
            while(true) {
                int pendingOut = 0;
                boolean doneWork = false;

                synchronized(m_outputBuffer) {
                    if(m_outputBufferLength > 0) {
                        doneWork = true;
                        try {
                            pendingOut = m_outputBufferLength;
                            m_outputBufferLength = 0;
                            sendOutputToSessionInstance(m_outputBuffer, pendingOut);
                        } catch(java.rmi.RemoteException e) {
                        }
                    }
                }


                // If we did no work, wait until more output is added.
                try {
                    if(!doneWork) {
                        synchronized(this) {
                            this.wait();
                        }
                    }

                    // After any send the thread sleeps 100 ms, which caps deliveries from this
                    // thread at about ten per second.
                    sleep(100);
                } catch(InterruptedException e) {
                }

            }
        }
    }

    static {
        if(System.getProperty("os.name", "unknown").toLowerCase().indexOf("windows") >= 0)
        {
            String shome = System.getProperty("splus.shome");
            
            // Without splus.shome the class cannot initialise, so no session can be created.
            if(shome == null) {
                throw new RuntimeException("Java system property 'splus.shome' not set.  This must be set to the directory containing S-PLUS.");
            }

            String dllsToLoad[] = new String[] {
                    "SpPosix.dll", "stadev32.dll", "Szlib1.dll", "zlib1.dll", "iconv.dll", "libxml2.dll", "statrn32.dll",
                    "stodbc32.dll", "SpLaPack.dll", "Sqpe.dll", "sconnect.dll",
                    "Spl.dll", "SapiObj.dll"
            };

            for(int i = 0; i < dllsToLoad.length; i++)
            {
                // Each library is loaded by absolute path from shome/cmd. A library that fails to
                // load aborts class initialisation.
                System.load(shome + "/cmd/" + dllsToLoad[i]);
            }

            System.load(shome + "/library/winjava/Swinjava.dll");
            
            // The environment is changed only after all libraries are loaded. shome/cmd is put at
            // the front of PATH.
            SplusWin32Tools.putenv("SHOME", shome);
            SplusWin32Tools.putenv("S_HOME", shome);
            String path = SplusWin32Tools.getenv("PATH");
            SplusWin32Tools.putenv("PATH", shome + "/cmd" + ";" + path);
        } else {
            // Any OS name containing "hp" selects the .sl extension instead of .so.
            boolean bHPUX = System.getProperty("os.name", "unknown").toLowerCase().indexOf("hp") != -1;
            String shome = System.getProperty("splus.shome");
            String so_ext = bHPUX ? ".sl" : ".so";
            
            String dllsToLoad[] = new String[] {
                    "libSplJava"
            };
            
            for(int i = 0; i < dllsToLoad.length; i++)
            {
                System.load(shome + "/newfun/lib/" + dllsToLoad[i] + so_ext);
            }
        }


        m_outputBuffer = new byte[OUTPUT_BUFFER_BYTES];
        m_outputBufferLength = 0;
        m_splusOutputFlush = null;


        // Any value starting with T or t counts as true, such as "true" or "T". A missing property
        // counts as false.
        b_interactive_commandline = System.getProperty("splus.interactive.commandline", "F").toUpperCase().startsWith("T");
        b_print_startup = System.getProperty("splus.print.startup", "F").toUpperCase().startsWith("T");
    }
    
    /**
     * Checks out a license feature through the native licensing code.
     * @param feature the name of the license feature to check out.
     * @return the result returned by the native license check.
     */
    public static String checkoutLicenseFeature(String feature) {
        return nativeCheckoutLicenseFeature(feature);
    }

    
	private Vector m_listeners = new Vector();
    public void addListener(SplusWinSessionListener l) {
        m_listeners.add(l);
    }
    public void removeListener(SplusWinSessionListener l) {
        m_listeners.remove(l);
    }
    
    /**
     * A RemoteException from one listener is printed and the remaining listeners are still
     * notified. Any other exception propagates and stops delivery.
     */
    private void fireEvent(int id) {
        SplusWinSessionEvent ev = new SplusWinSessionEvent(id);
        for (int i = 0; i < m_listeners.size(); i++) {
            try {
                ((SplusWinSessionListener)
                 m_listeners.elementAt(i)).eventOccurred(ev);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
    public static native boolean isWindowsGUILoaded();
    public static native boolean isWindowsGUIClosing();
    public static native void setExecutingScriptThreaded(boolean b);
    public static native void setDialogRegister(int index, boolean wasRegistered);
    public static native void setDialogActivated(int index, boolean wasActivated);
    
    /**
     * Returns pending interactive input for the current session.
     */
    private static String getPendingInput() {
    	// Requires an active session. g_sessionInstance is dereferenced without a null check.
    	return g_sessionInstance.getPendingInputString();
    }
    
    public String getPendingInputString() {
        String result = CALLBACK_RESPONSE_IF_NOT_INTERACTIVE;
    	
        // Without an interactive command line, the engine gets "0;q\n" so that it does not block
        // waiting for input.
        if(!b_interactive_commandline) {
            try {
                handleOutput(CALLBACK_MESSAGE_IF_NOT_INTERACTIVE);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // WAITING_FOR_TEXT_INPUT marks the start of the wait for user input, and
            // RECEIVED_TEXT_INPUT marks its end.
            fireEvent(SplusWinSessionEvent.WAITING_FOR_TEXT_INPUT);
    		synchronized(g_buffer_lock) {
    			result = stdinBuffer.toString();
    			stdinBuffer.delete(0, stdinBuffer.length()+1);
    		}

            // Blocks, polling every 50 ms, until some input arrives. An interrupt is printed and
            // the loop continues.
            while(result.length() == 0) {
                try {
                    // Poll for input every 50 milliseconds.
                    Thread.sleep(50);
                    Thread.yield();
                } catch(InterruptedException ie) {
                    ie.printStackTrace();
                }
                    
        		synchronized(g_buffer_lock) {
        			result = stdinBuffer.toString();
        			stdinBuffer.delete(0, stdinBuffer.length()+1);
        		}
        		
        		// Track whether we are still waiting for user input.
        		m_waitingForInteractiveInput = (result.length() == 0);
            }
            
            
        	fireEvent(SplusWinSessionEvent.RECEIVED_TEXT_INPUT);
        }

        return result;
    }
    
    
    // Evaluates a command on its own thread, then keeps evaluating any input
    // that arrived in the meantime.
    private class EvalThread extends Thread {
        String str = "";
        
        public EvalThread(String str) {
            this.str = str;
        }
        
        /**
         * Keeps evaluating whatever input arrived during the previous evaluation until the buffer
         * is empty. Drained text is evaluated without a parse check.
         */
        public void run() {
            m_doingEval = true;
            fireEvent(SplusWinSessionEvent.BEGIN_EVAL);
            
            do {
                try {
                    syncParseEvalFlush(str);
                } catch(Throwable t) {
                    try {
                        handleOutput("java exception in syncParseEval: " + t + "\n");
                    } catch(Exception e) {;}
                }
                
                try {
                    if(g_prompt) {
                        handleOutput("> ");
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                
                synchronized(g_buffer_lock) {
                    str = stdinBuffer.toString();
                    stdinBuffer.delete(0, stdinBuffer.length()+1);
                }
            } while(str.length() > 0);
            
            // Quit is checked only once the loop ends, not after each command.
            checkAndHandleQuit();
            m_doingEval = false;
            
            fireEvent(SplusWinSessionEvent.END_EVAL);
        }
    }

	public String getCertFilename() throws java.rmi.RemoteException {
		return null;
	}

	public char[] getCertAccess() throws java.rmi.RemoteException {
		return null;
	}

	/**
	 * A new instance is created on every call.
	 */
	public ClientUtilities getClientUtilities()
			throws java.rmi.RemoteException {
		return new ClientUtilitiesImpl();
	}
}
