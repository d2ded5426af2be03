/*
 * Declares the remote API that clients call on the debug handler over RMI: start, listener
 * registration, indexed readers for the cached objects, call stack, evaluation values and break
 * info, and commands that drive the engine by a long expression handle. Every method declares
 * RemoteException, which java.rmi.Remote requires of remote methods. doObjects, doCallStack and
 * doEvaluate return nothing; their data is stored later and announced through SplusDebugListener
 * callbacks, after which the matching get methods read it.
 */
package com.dorvilix.splus;

/**
 * Remote interface for the unicast remote object SplusDebugHandler
 *
 */

public interface SplusDebugHandlerInterface extends java.rmi.Remote {

   // API to the server object
   public void start() throws java.rmi.RemoteException;
   public void addSplusDebugListener(SplusDebugListener sdl)
      throws java.rmi.RemoteException;
  public void removeSplusDebugListener(SplusDebugListener sdl)
      throws java.rmi.RemoteException;

  /**
   * Valid indexes run from 0 to getNumObjects()-1; in SplusDebugHandler getObjectData returns
   * class, mode, length, extent, date and value, in that order.
   */
  public int getNumObjects() throws java.rmi.RemoteException;
  public String getObjectName(int index)
      throws java.rmi.RemoteException;
  public String[] getObjectData(int index)
      throws java.rmi.RemoteException;

   public int getNumCalls()
      throws java.rmi.RemoteException;
  public String getCall(int index)
      throws java.rmi.RemoteException;
  public String getCallName(int index)
      throws java.rmi.RemoteException;
  public String getContainerCallName(int index)
      throws java.rmi.RemoteException;

  /**
   * Returns -1 when nothing is stored for the expression; the handler removes an expression's
   * values right after notifying listeners, so read them inside evalInfoRetrieved.
   */
  public int getNumEvals(String theExpr)
      throws java.rmi.RemoteException;
  public String getEval(String theExpr, int index)
      throws java.rmi.RemoteException;

  public String getBreakInfo()
      throws java.rmi.RemoteException;
   public long[] getBreakAddress()
      throws java.rmi.RemoteException;

   public void doSetCommandLine(boolean command_line)
      throws java.rmi.RemoteException;
   public boolean doParse(String input_for_evaluation_of_expression)
      throws java.rmi.RemoteException;
  public long doStart(String input_for_evaluation_of_expression)
      throws java.rmi.RemoteException;
   /**
    * In SplusDebugHandler this also drops queued data requests that have not yet run.
    */
   public void doStop(long parens_heap_address)
      throws java.rmi.RemoteException;
   public void doPause(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doResume(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doStep(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doStepIn(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doStepOut(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doFrameUp(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doFrameDown(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   public void doInvisibleEvaluate(long parens_heap_address_of_expression, String input_for_evaluation_of_expression)
      throws java.rmi.RemoteException;
  /**
   * These three are queued and mark the handler busy until their results arrive, unlike
   * doInvisibleEvaluate, which runs at once.
   */
  public void doEvaluate(long parens_heap_address_of_expression, String input_for_evaluation_of_expression)
      throws java.rmi.RemoteException;
  public void doObjects(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
  public void doCallStack(long parens_heap_address_of_expression)
      throws java.rmi.RemoteException;
   /**
    * The handler passes the array length on as the function count, so the array must not be null.
    */
   public void addBreakpoint(String function_name, String container_name, long[] function_hash_id)
      throws java.rmi.RemoteException;
   public void removeBreakpoint(String function_name, String container_name, long[] function_hash_id)
      throws java.rmi.RemoteException;
  /**
   * Turning debug mode on also disables the command line; turning it off enables it again.
   */
  public void setDebugMode(boolean setting)
     throws java.rmi.RemoteException;
  public void setErrorBreakpoint(boolean setting)
     throws java.rmi.RemoteException;
  public void setWarningBreakpoint(boolean setting)
     throws java.rmi.RemoteException;

}
