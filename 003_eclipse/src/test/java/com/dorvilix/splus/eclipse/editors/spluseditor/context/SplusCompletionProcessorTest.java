/*
 * Checks getWordSoFar on a viewer that serves only a document made from a string.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.junit.Test;

public class SplusCompletionProcessorTest {

    /** A viewer that only shows the document, which is all getWordSoFar reads. */
    private static ITextViewer viewerOf(final String text) {
        return (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
                new Class[] { ITextViewer.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        // Every other viewer method returns null. Each call makes a fresh
                        // Document, which is enough because getWordSoFar only reads it.
                        return m.getName().equals("getDocument") ? new Document(text) : null;
                    }
                });
    }

    @Test
    public void wordSoFarStopsAtNonNameCharacters() {
        // A null assistant is accepted because the constructor keeps nothing.
        SplusCompletionProcessor p = new SplusCompletionProcessor(null);
        assertEquals("is.na", p.getWordSoFar(viewerOf("x <- is.na"), 10, 1));
        // "_" is not a name part, so only "bar" is taken.
        assertEquals("bar", p.getWordSoFar(viewerOf("foo_bar"), 7, 1));
        assertEquals("me", p.getWordSoFar(viewerOf("mean(x)"), 2, 1));
        // "ab" has 2 characters, below the minimum of 3, so "" comes back.
        assertEquals("", p.getWordSoFar(viewerOf("f(ab"), 4, 3));
        assertEquals("", p.getWordSoFar(viewerOf("f("), 2, 1));
    }
}
