package org.jfor.jfor.converter;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for jfor's log channel (jfor is not served): one writer per level, debug, info, warn
 * and error; a null writer silences its level.
 */
public class ConverterLogChannel {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    private final Writer[] writers;

    ConverterLogChannel(Writer debug, Writer info, Writer warn, Writer error) {
        writers = new Writer[] { debug, info, warn, error };
    }

    public void log(int level, String message) {
        Writer w = writers[level];
        if (w == null) return;
        try {
            w.write(message + System.getProperty("line.separator"));
            w.flush();
        }
        catch (IOException e) {
            // the log has nowhere else to go
        }
    }
}
