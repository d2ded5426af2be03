/*
 * Filters a telnet byte stream so that read() returns only data bytes, and answers option
 * negotiation at once on the paired output stream. Every DO request gets a WONT reply and every
 * WILL offer gets a DONT reply. WONT and DONT are consumed with their option byte and get no
 * answer. A doubled 255 comes back as one literal 255 data byte.
 */
package com.dorvilix.splus;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  These are INbound streams, the other side used for "just-in-time"
 *  option dispatching - writing characters as they're expected, before
 *  anyone asks.
 */

public class TelStream extends FilterInputStream {

  /**
   * Replies are written here. In TelClient this is the PrintStream on the same socket, so each
   * refusal goes back to the host during the read.
   */
  OutputStream out;
  public TelStream(InputStream in, OutputStream out) {
    super(in);
    this.out = out;
  }


  static private int WILL = 251;
  static private int WONT = 252;
  static private int DO   = 253;
  static private int DONT = 254;
  static private int IAC  = 255;

  public int read() throws IOException {
    int c = 0;
    boolean processing_characters = true;

    // The loop ends on the first plain data byte or at end of stream. Each handled command sets
    // the flag again, so the next byte gets read.
    while (processing_characters) {
      processing_characters = false;
      c = in.read();
      
      if (-1 == c) {
        processing_characters = false;
        break;
      }
      if (IAC == c) {
        processing_characters = true;
        c = in.read();
        if (-1 == c) {
          return c;
        }
        // c is the option
        
        switch (c) {
          case 253: //DO:
          case 251: //WILL:
            {
              int option = in.read();
              if (-1 == option) {
                return option;
              } else {
                out.write(IAC);
                if (DO == c) {
                  out.write(WONT);
                } else {
                  out.write(DONT);
                }
                out.write(option);
                out.flush();
              }
              break;
            }

          case 255: //IAC:
            {
              return IAC;
            }
          case 252: //WONT:
          case 254: //DONT:
            {
              int option = in.read();
              if (-1 == option) {
                return option;
              }
              break;
            }
          // Any other command byte after IAC is dropped. No argument byte is consumed for it.
          default:
            {
              processing_characters = true;
              break;
            }
        }
      }
    }
    return c;
  }
}
