package com.dorvilix.splus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 *  Output from the host is read by MyTelMon and checked by listen()
 *  once every 10 msecs (at best).
 */


public class TelClient {

  String host;
  int port;
  Socket client;
  PrintStream netOut;
  TelStream netIn;
  PipedOutputStream outPipe;
  PipedInputStream inPipe;
  MyTelMon telmon;
  java.io.BufferedReader in;
  SplusSessionFactoryLog log;


  static class MyTelMon extends Thread {
    TelStream in;
    PrintStream out;
    private final TelClient telClient;
    public MyTelMon(TelClient telClient, TelStream _i, PrintStream _o) {
      this.telClient = telClient;
      in = _i;
      out = _o;
    }
    public void run() {
      monitor();
    }
    
    public synchronized void monitor() {
    	int c;
    	boolean eof = false;
    	try
      {
        while (!eof) {
          if (-1 != (c = in.read())) {
            out.print((char)c);
            out.flush();
            yield();
          } else {
            eof = true;
          }
        }
      } catch (Exception e) {
      	if(!telClient.wasClosed){
      		e.printStackTrace();
      	}
      }
    }
  }

  boolean wasClosed = false;

  /*
   *  Constructors.  Note: success is tested by TelClient.connect()
   */
  public TelClient(String host, int port, SplusSessionFactoryLog log) {
    this(host, port);
    this.log = log;
  }
  
  public TelClient(String host, SplusSessionFactoryLog log) {
    this(host, 23, log);
  }
  public TelClient(String host, int port) {
    this.host = host;
    this.port = port;
  }
  public TelClient(String host) {
    this(host, 23);
  }

  public void close() {
    try {
      netOut.close();
      netIn.close();
      wasClosed = true;
    } catch (java.io.IOException ie) {
    }
  }

  public String connect() {
    try {
      client = new Socket(host, port);
    } catch (java.net.UnknownHostException uhe) {
      return "Host, " + host + ", is unknown";
    } catch (java.io.IOException ie) {
      return "Socket I/O error contacting host, " + host +
        ", on port, " + port;
    }
    try {
      netOut = new PrintStream(client.getOutputStream());
      netIn = new TelStream(client.getInputStream(), 
                            netOut);
    } catch (java.io.IOException ie) {
      return "I/O error contacting host, " + host;
    }

    /*
     *  A monitor thread reads from the telnet stream, which answers
     *  telnet options as they arrive, and writes the remaining
     *  characters into a pipe.
     */
    try {
      outPipe = new PipedOutputStream();
      inPipe = new PipedInputStream(outPipe);
      telmon = 
        new MyTelMon(this, netIn, new PrintStream(outPipe));
      telmon.start();
      /*
       *  And here we interface the Telnet output stream to the  
       *  user input stream:
       */
      in = new BufferedReader(new InputStreamReader(inPipe));
    } catch (Exception cost) {
      cost.printStackTrace();
    }

    return "";
  }

  /*
   *  Conversational methods:
   */
  public void send(String s) {
    if (s != null && s.length() > 0) {
      netOut.println(s);
    }
  }
  
  
  synchronized public String listen(int millis) {
    int size = 1024;
    char[] chars = new char[size];
    String monitored = "";
    int i = size;
    while (i-- > 0) {
      chars[i] = '\u0000';
    }
    while (monitored.length() < 1 && millis > 0) {
      int c = 0;
      try {
        if (in.ready()) {
          c = in.read(chars, 0, size/2);
        }
      } catch (java.io.IOException err) {
        err.printStackTrace();
      }
      if (c > 0) {
        monitored = monitored + new String(chars, 0, c);
        i = c;
        while (i-- > 0) {
          chars[i] = '\u0000';
        }
      }
      millis -= 10;
      try {
        Thread.currentThread().sleep(10);
      } catch (Exception e) { }
    }
    return monitored;
  }
  public String listen() {
    return listen(100);
  }

  public int waitFor(String tgt, int sec) {
    int secInitial = sec;
    report("Waiting " + secInitial + " seconds for: \"" + tgt + "\"");
    String monitored = "";
    boolean termSent = false;
    while (sec > 0) {
      String tmp = listen();
      while (tmp.length() > 0) {
        monitored = monitored + tmp;
        tmp = listen();
      }
      if (!termSent && monitored.indexOf("Terminal type") >= 0) {
        send("ansi");
        termSent = true;
      }
      if (!(monitored.indexOf(tgt) >= 0 ||
            (tgt.length() == 0 && monitored.length() > 0))) {
        --sec;
        try {
          Thread.currentThread().sleep(1000);
        } catch (Exception e) { }
      } else {
        report("Received (after " + 
               (secInitial - sec) + " seconds): \"" + monitored + "\"");
        return 0;
      }
    }
    report("Timeout (" + secInitial + " seconds) with output:" + monitored);
    return -1;
  }
  public int waitFor(String tgt) {
    return waitFor(tgt, 7);
  }

  /*
   *  Transactions combine sending and receiving, subject to
   *  timeout:
   */
  public int transact(String prompt, String input, int timeout) {
    if (0 == waitFor(prompt, timeout)) {
      if (prompt.indexOf("ssword") < 0) {
        report("Sending: \"" + input + "\"");
      } else {
        report("Sending: password");
      }
      send(input);
      return 0;
    }
    return -1;
  }

  public int transact(String prompt, String input) {
    return transact(prompt, input, 7);
  }
  private void report(String msg) {
    if (log == null) {
      System.out.println(msg);
    } else {
      log.append(msg);
    }
  }
  
}
