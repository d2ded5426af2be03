package com.dorvilix.splus.client;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread started by start(), then finished() on the event thread.
 * get() waits for construct() to end and returns its value.
 */
public abstract class SwingWorker {
    private Object value;
    private Thread thread;

    public abstract Object construct();

    public void finished() {
    }

    public Object get() {
        Thread t;
        synchronized(this) {
            t = thread;
        }
        if(t != null && t != Thread.currentThread()) {
            try {
                t.join();
            }
            catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        synchronized(this) {
            return value;
        }
    }

    public synchronized void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                Object v = construct();
                synchronized(SwingWorker.this) {
                    value = v;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
        thread.start();
    }
}
