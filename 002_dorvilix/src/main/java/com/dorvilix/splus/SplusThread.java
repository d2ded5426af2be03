package com.dorvilix.splus;

/**
   SplusThread - runs the S-PLUS engine through the native JavaMain method,
   which is given the paths of the pipes connecting S-PLUS and Java.  When
   the engine returns, the Java VM exits with the engine's status.
*/

public class SplusThread implements Runnable
{
  private String stdinPipeO;
  private String stdoutPipeI;
  private String stderrPipeI;
  private String dataToSplus;
  private String dataToJava;
  private String[] args;

  /**
   * Runs the engine until it returns and gives back its exit status. It is synchronized on this
   * instance, so a second call on the same object waits for the first.
   */
  private synchronized native int JavaMain(String stdinPipeO,String stdoutPipeI,String stderrPipeI,String dataToSplus,String dataToJava,String[] args);

  /** The SplusThread class is constructed with five strings and an argument array:

      @param stdinPipeO a character string holding the path of the pipe linking  
      S-PLUS's stdin to Java's stdout

      @param stdoutPipeI a character string holding the path of the pipe linking  
      S-PLUS's stdout to Java's stdin

      @param stderrPipeI a character string holding the path of the pipe linking  
      S-PLUS's stderr to Java's stdin

      @param dataToSplus a character string holding the path of the pipe carrying  
      data from Java to S-PLUS

      @param dataToJava a character string holding the path of the pipe carrying  
      data from S-PLUS to Java

      @param args a String[] array series holding a set of optional command line
      arguments which will be used to configure the S-PLUS engine.  For example:

      <PRE>String[] x = {"args1", "args2", "args3", ... }</PRE>
  */

  public SplusThread(String stdinPipeO,String stdoutPipeI,String stderrPipeI,String dataToSplus,String dataToJava,String[] args)
    {
      this.stdinPipeO = stdinPipeO;
      this.stdoutPipeI = stdoutPipeI;
      this.stderrPipeI = stderrPipeI;
      this.dataToSplus = dataToSplus;
      this.dataToJava = dataToJava;
      this.args = args;
    }

  /**
     Run the S-PLUS engine, then exit the VM with the status returned
     by JavaMain().
  */

  public void run()
  {
    // If JavaMain throws an Exception, status is set to 1 and the VM exits with 1.
    int status = 0;

    try {
      status = JavaMain(stdinPipeO,stdoutPipeI,stderrPipeI,dataToSplus,dataToJava,args);
      // Only positive codes get a message. Zero and negative statuses go to System.exit silently.
      if (status > 0)
      {
        System.out.println("S-PLUS engine exited with error code " + status);
      }
    }
    catch (Exception e){
      status = 1;
      System.out.println(e.toString());
      e.printStackTrace();
    }
    // Ends the whole VM, including every other thread, once the engine returns.
    System.exit(status);
  }
}
