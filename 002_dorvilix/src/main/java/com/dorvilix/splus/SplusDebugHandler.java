package com.dorvilix.splus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Handler for a single S-PLUS Engine.
 * Interacts with the native debugging commands and
 * reports some of their results as String parameters.
 *
 */
public class SplusDebugHandler
   extends UnicastRemoteObject
   implements SplusDebugHandlerInterface {

   /******************************************************************************************************
    * Static instance accessor
    ******************************************************************************************************/
   // Singleton instance
   private static SplusDebugHandler g_instance = null;

   /**
    * Retrieve the static instance handle for this singleton object,
    * creating it on first use.
    */
   public static SplusDebugHandler getInstance()
      throws java.rmi.RemoteException {
      // if null, instantiate it..
      if (null == g_instance) g_instance = new SplusDebugHandler();

      // now return
      return g_instance;
   }
   /**
    * Clearing the busy flag releases a job queue that is waiting in waitWhileBusy().
    */
   public void start() throws java.rmi.RemoteException {
      // make sure the instance exists
      SplusDebugHandler instance = SplusDebugHandler.getInstance();
      // clear the busy flag
      instance.setGettingInfo(false);
   }
   // Job that runs without marking the handler busy
   private abstract static class CommandThread extends Thread {
      /**
       * This job never touches the busy flag, so the queue moves on as soon as run() returns.
       */
      public CommandThread (String id) {
        super("Nonblocking job: "+id);
      }
      public abstract void run();
   }
   // Job that marks the handler busy until its data arrives
   private abstract static class DataRequestThread extends Thread {
      public DataRequestThread (String id) {
        super("Blocking job: "+id);
      }
      /**
       * The flag is set before the native request. The queue then waits until the matching
       * set...Info() call stores the data and clears it.
       */
      public void run() {
        setGettingInfo(true);
        doRunAction();
      }
      public abstract void doRunAction();
   }

   /**
    * Jobs to be run in separate thread so they don't block event queue
    * Keeps them in an in-memory queue for processing
    */
   private static LinkedList m_runnableJobs = new LinkedList();
   /**
    * Jobs run in the order they were added.
    */
   private static void addJob(Runnable runnable) {
      // append to the end of the queue
      synchronized (m_runnableJobs) {
         m_runnableJobs.addLast(runnable);
      }
   }


   /**
    * Drop all pending data requests from the queue
    */
    private static void removeDataRequests() {
      setGettingInfo(true);
      // The loop walks backwards so that remove(i) does not shift entries not yet visited.
      synchronized (m_runnableJobs) {
         for (int i = m_runnableJobs.size()-1; i >= 0; i--) {
            Object job = m_runnableJobs.get(i);
            if (job instanceof DataRequestThread) {
               m_runnableJobs.remove(i);
            }
         }
      }
      // Clearing the flag also releases the queue if it is waiting on a request sent earlier.
      setGettingInfo(false);
   }

  /**
   * Process next job in queue
   */
  private void jobQueue() {
    // The constructor starts this thread, and it loops forever. Each construction starts another
    // one.
    new Thread("SplusDebug-JobQueue") {
      public void run() {
        while (true) {
          boolean sleep = true;
          // The constructor starts this thread before getInstance() assigns g_instance. This check
          // holds off jobs until that assignment is done.
          Runnable job = null;
          synchronized (m_runnableJobs) {
            if (m_runnableJobs.size() > 0 && g_instance != null) {
              // take the first job off the queue
              job = (Runnable)m_runnableJobs.removeFirst();
            }
          }
          if (job != null) {
           // Jobs are Thread subclasses, but run() is called directly and they are never started.
           // They therefore run one at a time on this thread.
           // run it in this thread
           job.run();
              // wait until the requested data has arrived
           waitWhileBusy();
           // After a job, the queue is checked again at once. The 100 ms sleep happens only when
           // the queue is empty.
           sleep = false;
          }
          if (sleep) {
           try { Thread.sleep(100); } catch (InterruptedException ex) { ex.printStackTrace(); }
          }
        }
      }
    }.start();
  }


   /******************************************************************************************************
    * Cached debug data, updated by the setXXXInfo methods
    ******************************************************************************************************/
   // Debug: objects
   private Vector m_objName = new Vector();
   private Vector m_objClass = new Vector();
   private Vector m_objLength = new Vector();
   private Vector m_objExtent = new Vector();
   private Vector m_objDate = new Vector();
   private Vector m_objValue = new Vector();
   private Vector m_objMode = new Vector();
   // Debug: stack item strings
   private Vector m_stackItems = new Vector();
   // Debug: function names
   private Vector m_functionNames = new Vector();
   private Vector m_containerFunctionNames = new Vector();
   // Debug: break info strings
   private String m_breakInfo = "";
   // Debug: break info address
   private long[] m_breakAddress = null;
   // Debug: evaluate list
   private HashMap m_evalValues = new HashMap();
   // Debug: registered listeners
   private Vector m_listeners = new Vector();
   // Debug: Constructor starts the job queue thread
   public SplusDebugHandler() throws RemoteException { jobQueue();}
   // Debug: set methods for each of above data

   public static void setObjectsInfo(
                          String[] object_names,
                          String[] object_classes,
                          String[] object_modes,
                          String[] object_lengths,
                          String[] object_extents,
                          String[] object_dates,
                          String[] object_values)
                          throws java.rmi.RemoteException {
      // The seven vectors are cleared and refilled together, so the same index refers to the same
      // object in each of them.
      synchronized (m_syncLock) {
         SplusDebugHandler instance = SplusDebugHandler.getInstance();

         instance.m_objName.clear();
         instance.m_objClass.clear();
         instance.m_objMode.clear();
         instance.m_objLength.clear();
         instance.m_objExtent.clear();
         instance.m_objDate.clear();
         instance.m_objValue.clear();

         // The count is the length of the shortest array; extra entries are dropped. For example,
         // 5 names and 3 values give 3 objects.
         int min = Math.min(Math.min(Math.min(
            Math.min(Math.min(Math.min(object_names.length,object_classes.length),
            object_modes.length),object_lengths.length),object_extents.length),
            object_dates.length),object_values.length);

         for(int i=0; i<min; i++) {
          instance.m_objName.add(object_names[i]);
          instance.m_objClass.add(object_classes[i]);
          instance.m_objMode.add(object_modes[i]);
          instance.m_objLength.add(object_lengths[i]);
          instance.m_objExtent.add(object_extents[i]);
          instance.m_objDate.add(object_dates[i]);
          instance.m_objValue.add(object_values[i]);
         }
         instance.notifyObjectsListeners();

         // The flag is cleared only after the listeners return, so the next queued job waits until
         // they have read the data.
         setGettingInfo(false);
     }
   }
   public int getNumObjects() throws java.rmi.RemoteException {
      return m_objName.size();
   }
   public String getObjectName(int index) throws java.rmi.RemoteException{
      return (String)(m_objName.get(index));
   }
   /**
    * index must be below getNumObjects(). The order is class, mode, length, extent, date, value,
    * with the name left out.
    */
   public String[] getObjectData(int index) {
     String[] ret_val = {
          (String)(m_objClass.get(index)),
          (String)(m_objMode.get(index)),
          (String)(m_objLength.get(index)),
          (String)(m_objExtent.get(index)),
          (String)(m_objDate.get(index)),
          (String)(m_objValue.get(index))
     };
     return ret_val;
   }
   // Set the stack information
   public static void setCallStackInfo(
                           String[] call_names,
                           String[] calls,
                           String[] stack_items)
                           throws java.rmi.RemoteException {
      synchronized (m_syncLock) {
         SplusDebugHandler instance = SplusDebugHandler.getInstance();

         instance.m_stackItems.clear();
         instance.m_functionNames.clear();
         instance.m_containerFunctionNames.clear();

         // The count is the smaller of stack_items and call_names. calls must have at least that
         // many entries.
         int min = Math.min(stack_items.length,call_names.length);
         for(int i=0; i<min; i++) {
          instance.m_stackItems.add(stack_items[i]);
          instance.m_functionNames.add(call_names[i]);
          instance.m_containerFunctionNames.add(calls[i]);
         }
         instance.notifyCallStackListeners();

         setGettingInfo(false);
      }
   }
   public int getNumCalls() throws java.rmi.RemoteException{
      return m_stackItems.size();
   }
   public String getCall(int index) throws java.rmi.RemoteException{
      return (String)(m_stackItems.get(index));
   }
   public String getCallName(int index) throws java.rmi.RemoteException{
      return (String)(m_functionNames.get(index));
   }
   public String getContainerCallName(int index) throws java.rmi.RemoteException{
      return (String)(m_containerFunctionNames.get(index));
   }

   //Set the evaluation response information
   public static void setEvalInfo(String theExpr,String[] evalValues) throws java.rmi.RemoteException{
      synchronized (m_syncLock) {

         SplusDebugHandler instance = SplusDebugHandler.getInstance();

         Vector tempVector = new Vector(evalValues.length);
         for(int i=0; i<evalValues.length; i++) {
          tempVector.add(evalValues[i]);
         }
         // A repeated expression replaces the values stored for it earlier.
         instance.m_evalValues.put(theExpr,tempVector);
         // Listeners must read the values during the callback. The entry is removed right after,
         // and getNumEvals() then returns -1.
         instance.notifyEvalInfoListeners(theExpr);

         setGettingInfo(false);
      }
   }
   public int getNumEvals(String theExpr) throws java.rmi.RemoteException{
      // -1 means no values are stored for the expression, as distinct from 0 values.
      if(m_evalValues.get(theExpr) != null){
         return ((Vector)(m_evalValues.get(theExpr))).size();
      }
      else {
         return -1;
      }
   }
   public String getEval(String theExpr, int index) throws java.rmi.RemoteException{
     if(m_evalValues.get(theExpr) != null){
      return (String)((Vector)(m_evalValues.get(theExpr))).get(index);
     }
     else {
      return "";
     }
   }

   // Store the break info string and the break address, then notify listeners
   public static void setBreakInfo(
       String theBreakInfo,
       long[] theAddress)
       throws java.rmi.RemoteException {
  // get the instance
  SplusDebugHandler instance = SplusDebugHandler.getInstance();

  // Unlike the other setters, this one does not take m_syncLock or clear the busy flag, so a break
  // does not release a waiting data request.
  instance.m_breakInfo = theBreakInfo;
     // if no address...
     if (null == theAddress) {
        // set address to null
        instance.m_breakAddress = null;
     }
     else {
        // assign the break address
        instance.m_breakAddress = theAddress;
     }

  // and alert all the listeners
  instance.notifyBreakInfoListeners();
 }
 /**
  * These getters read the singleton's fields rather than this object's.
  */
 public String getBreakInfo() throws java.rmi.RemoteException{
   return (SplusDebugHandler.getInstance()).m_breakInfo;
 }
   public long[] getBreakAddress() throws java.rmi.RemoteException {
      return (SplusDebugHandler.getInstance()).m_breakAddress;
   }

   // addSplusDebugListener. These are our own defined SplusDebugListener's
   public void addSplusDebugListener(SplusDebugListener sdl) throws java.rmi.RemoteException{
     SplusDebugHandler instance = SplusDebugHandler.getInstance();

     // Duplicates are ignored, so each listener is called once per event.
     if(!instance.m_listeners.contains(sdl)){
       instance.m_listeners.add(sdl);
     }
  }
  public void removeSplusDebugListener(SplusDebugListener sdl) throws java.rmi.RemoteException{
     SplusDebugHandler instance = SplusDebugHandler.getInstance();
     instance.m_listeners.remove(sdl);
  }


   /******************************************************************************************************
    * Busy flag for data collection
    *
    * A data request sets the flag; the matching setXXXInfo(...) call clears it
    * once the data has been stored. The job queue spins in waitWhileBusy()
    * until the flag is cleared.
    ******************************************************************************************************/
   // Synchronized lock object
   private static Object m_syncLock = new Object();
   // true while a data request is outstanding
   private static volatile boolean m_gettingInfo = false;
   /**
    * The flag is static and shared by every handler instance.
    */
   private static void setGettingInfo(boolean _gettingInfo) {
      m_gettingInfo = _gettingInfo;
   }

   // "spin lock" mechanism that doesn't have a cycle counter
   private static void waitWhileBusy() {
      // This polls every 100 ms with no timeout. It returns only when set...Info(), start() or
      // removeDataRequests() clears the flag.
      while (m_gettingInfo) {
         try { Thread.sleep(100); Thread.yield(); } catch(InterruptedException ex){ ex.printStackTrace(); }
      }
   }

   // helpers
   private void notifyObjectsListeners(){
      // Listeners run on the thread that stored the data, while m_syncLock is held.
      for(int i=0; i<m_listeners.size(); i++){
         ((SplusDebugListener)m_listeners.get(i)).objectsRetrieved(this);
      }
   }
   private void notifyCallStackListeners(){
      for(int i=0; i<m_listeners.size(); i++){
         ((SplusDebugListener)m_listeners.get(i)).callStackRetrieved(this);
      }
   }
   /**
    * The expression's values are removed after all listeners have run, so they are readable only
    * inside evalInfoRetrieved().
    */
   private void notifyEvalInfoListeners(String theExpr){
      for(int i=0; i<m_listeners.size(); i++){
         ((SplusDebugListener)m_listeners.get(i)).evalInfoRetrieved(theExpr,this);
      }
      // Now erase the evaluated expression from the table that holds them
      m_evalValues.remove(theExpr);
   }
   private void notifyBreakInfoListeners(){
      for(int i=0; i<m_listeners.size(); i++){
         ((SplusDebugListener)m_listeners.get(i)).breakpointHit(this);
      }
   }

  /**********************************************************************************
   * Debugger commands. Data requests and breakpoint changes are placed on the
   * job queue; the other commands call the native methods directly.
   **********************************************************************************/
   public void doSetCommandLine(boolean enable) {
      doNativeSetCommandLine(enable);
     }
   public boolean doParse(String expr) {
      return doNativeParse(expr);
    }
   public long doStart(String expr) {
      return doNativeStart(expr);
   }
   public void doStop(long exprID) {
      // After stopping, queued data requests are dropped and the busy flag is cleared.
      doNativeStop(exprID);
      removeDataRequests();
   }
   public void doPause(long exprID) {
      doNativePause(exprID);
   }
   public void doResume(long exprID) {
      doNativeResume(exprID);
   }
   public void doStep(long exprID) {
      doNativeStep(exprID);
   }
   public void doStepIn(long exprID) {
      doNativeStepIn(exprID);
   }
   public void doStepOut(long exprID) {
      doNativeStepOut(exprID);
   }
   public void doFrameUp(long exprID) {
      doNativeFrameUp(exprID);
   }
   public void doFrameDown(long exprID) {
      doNativeFrameDown(exprID);
   }
   public void doInvisibleEvaluate(long exprID, String expr) {
      // This runs at once, is not queued and does not set the busy flag.
      doNativeEvaluate(exprID, "invisible(" + expr + ")");
   }
   public void doEvaluate(long exprID, final String expr) {
      // This is queued. The queue then waits until setEvalInfo() clears the busy flag.
      addJob(new DataRequestThread("evaluate") {
         public void doRunAction() {
            doNativeEvaluate(exprID, expr);
         }
      });
   }
   public void doObjects(long exprID){
      addJob(new DataRequestThread("objects") {
          public void doRunAction() {
             doNativeObjects(exprID);
          }
       });
   }
   public void doCallStack(long exprID){
      addJob(new DataRequestThread("callStack") {
          public void doRunAction() {
             doNativeCallStack(exprID);
          }
       });
   }
   public void addBreakpoint(final String breakpointID,final String containerID,final long[] functionHashID){
      addJob(new CommandThread("addBreakpoint") {
          public void run() {
             // The array length is passed as the function count.
             doNativeAddBreakpoint(breakpointID,containerID,functionHashID,functionHashID.length);
          }
       });
   }
   public void removeBreakpoint(final String breakpointID,final String containerID,final long[] functionHashID){
      addJob(new CommandThread("removeBreakpoint") {
          public void run() {
             doNativeRemoveBreakpoint(breakpointID,containerID,functionHashID,functionHashID.length);
          }
       });
   }
   /**
    * The command line is switched first, off when debug mode is enabled and on when it is
    * disabled.
    */
   public void setDebugMode(boolean setting){
      // the command line is disabled while in debug mode
      doNativeSetCommandLine(!setting);
      doNativeSetDebugMode(setting);
   }
   public void setErrorBreakpoint(boolean setting){
      doNativeSetErrorBreakpoint(setting);
   }
   public void setWarningBreakpoint(boolean setting){
      doNativeSetWarningBreakpoint(setting);
   }

   /**********************************************************************************
   * Native debugger methods
   **********************************************************************************/
   private static native void doNativeSetCommandLine(boolean command_line);
   private static native long doNativeStart(String input_for_evaluation_of_expression);
   private static native boolean doNativeParse(String input_for_evaluation_of_expression);
   private static native void doNativeStop(long parens_heap_address);
   private static native void doNativePause(long parens_heap_address_of_expression);
   private static native void doNativeResume(long parens_heap_address_of_expression);
   private static native void doNativeStep(long parens_heap_address_of_expression);
   private static native void doNativeStepIn(long parens_heap_address_of_expression);
   private static native void doNativeStepOut(long parens_heap_address_of_expression);
   private static native void doNativeFrameUp(long parens_heap_address_of_expression);
   private static native void doNativeFrameDown(long parens_heap_address_of_expression);
   private static native void doNativeEvaluate(long parens_heap_address_of_expression, String input_for_evaluation_of_expression);
   private static native void doNativeObjects(long parens_heap_address_of_expression);
   private static native void doNativeCallStack(long parens_heap_address_of_expression);
   private static native void doNativeAddBreakpoint(String functionName, String containerName, long[] functionHashID, long numFunctions);
   private static native void doNativeRemoveBreakpoint(String functionName, String containerName, long[] functionHashID, long numFunctions);
   private static native void doNativeSetDebugMode(boolean DebugMode);
   private static native void doNativeSetErrorBreakpoint(boolean DebugMode);
   private static native void doNativeSetWarningBreakpoint(boolean DebugMode);

}
