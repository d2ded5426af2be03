package com.dorvilix.splus.examples;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusUserApp;

import java.util.Arrays;

/**
 * Example host (README): a Java program that embeds S through SplusUserApp. Locally the session is
 * the engine on pipes (libSplusExecGui); the graph panel exists in client mode only.
 */
public class UserAppExample {
    public static void main(String[] args) throws Exception {
        SplusUserApp.startSession(args);
        SplusDataResult r = SplusUserApp.eval("fit <- lm(dist ~ speed, data = cars); round(coef(fit), 3)");
        System.out.println("coefficients: " + Arrays.toString(r.getDoubleData()));
        System.out.println("graph panel: " + SplusUserApp.getGraph());
        System.exit(0);
    }
}
