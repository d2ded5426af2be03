package com.dorvilix.splus.examples;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWinApp;

import java.util.Arrays;

/**
 * Example host (README): SplusWinApp starts the engine in process (the connect path, libSplJava)
 * and answers the engine queries that tools send through SplusSystem.
 */
public class WinAppExample {
    public static void main(String[] args) throws Exception {
        SplusWinApp.start();
        SplusDataResult r = SplusSystem.getEngineQueryHandler().processDataQuery("x <- cars$speed; quantile(x)");
        System.out.println("quartiles of speed: " + Arrays.toString(r.getDoubleData()));
        System.exit(0);
    }
}
