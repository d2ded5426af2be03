package com.dorvilix.splus.eclipse.editors.spluseditor.context.intellisense;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * This class is a space-efficient trie implementation used to store
 * the symbol table.  Each node keeps its children in a two level
 * array of 16x16 entries that is only allocated when needed.
 */
public class SplusIntelliSenseTrie {
    /* Inner node for the trie */
    private static class SplusIntelliSenseTrieNode {
        private static int NUM_ACCEPTABLE_CHILDREN = 0xff;

        /* Space cheap array to hold all possible children of this node
         * Our representation is two dimensional as follows:
         *     There are this->children[i] -- 16 elements that are not
         *         initialized until needed
         *     Each of the children[i] are child pointers
         */
        private SplusIntelliSenseTrieNode[][] children = null;
        private SplusIntelliSenseTrieNode parent = null;

        /* Is this the last character in a "word"? */
        private boolean validEnding = false;

        /**
         * Only the first level of 16 slots is allocated here. getChild makes the second-level
         * arrays one slot at a time.
         */
        private SplusIntelliSenseTrieNode[][] getChildren (boolean _mustInit) {
            if (_mustInit && (children == null)) {
                children = new SplusIntelliSenseTrieNode [16][];
            }
            return children;
        }

        /**
         * A character c lives at children[c / 16][c % 16], so 'a' (97) maps to [6][1]. The first
         * level grows when a character of 256 or higher needs a slot. With _mustExist false nothing is allocated and a
         * missing link yields null; with true the path is created.
         */
        private SplusIntelliSenseTrieNode getChild (char indexByte,
                                                    boolean _mustExist) {
            int           idx1 = 0;
            int           idx2 = 0;
            idx1 = indexByte;
            idx2 = idx1 % 16;
            idx1 /= 16;

            SplusIntelliSenseTrieNode[][] c = getChildren (_mustExist);
            /* Have we considered this child as of yet? */
            if (c == null) return null;
            if (idx1 >= c.length) {
                if (!_mustExist) return null;
                c = children = Arrays.copyOf (c, idx1 + 1);
            }
            if (c[idx1] == null) {
                if (_mustExist) {
                    c[idx1] = new SplusIntelliSenseTrieNode [16];
                } else {
                    return null;
                }
            }
            if (c[idx1][idx2] == null) {
                if (_mustExist) {
                    c[idx1][idx2] = new SplusIntelliSenseTrieNode (this);
                } else {
                    return null;
                }
            }

            /* Got the child! */
            return c[idx1][idx2];
        }

        public SplusIntelliSenseTrieNode (SplusIntelliSenseTrieNode parent) {
            this.parent = parent;
        }

        /**
         * Synchronized on this node, the same lock getSuffii(String) takes, so a lookup on a root
         * never runs in the middle of an add on it.
         */
        public synchronized void add (String s) {
            add (s.toCharArray (), 0);
        }

        private void add (char[] s, int startChar) {
            SplusIntelliSenseTrieNode node = this;
            for (int i=startChar; i<s.length; i++) {
                node = node.getChild (s[i], true);
            }
            // Every node made by add lies on a path to a node marked here. So any node that is not
            // a valid ending has children, and getSuffii relies on that.
            node.validEnding = true;
        }

        private synchronized LinkedList getSuffii (String pfx) {
            /* Walk to the correct node. */
            LinkedList suffii = new LinkedList ();
            // The walk starts at the child for the first character, so the prefix must have at
            // least one character and the starting node itself is never reported.
            SplusIntelliSenseTrieNode node = getChild (pfx.charAt (0), false);
            for (int i=1; (node != null) && (i<pfx.length ()); i++) {
                node = node.getChild (pfx.charAt (i), false);
            }
            /* If we found that node, keep going from there */
            if (node != null) {
                // The buffer starts as the prefix, so each result is the full word.
                node.getSuffii (new StringBuffer (pfx), suffii);
            }
            return suffii;
        }

        /**
         * Words come out depth-first: a node's own word first, then its children in ascending
         * character code.
         */
        private void getSuffii (StringBuffer nWord, LinkedList suffii) {
            /* If this node is a valid ending, add it to the list of suffii */
            if (validEnding) {
                suffii.add (nWord.toString ());
                /* If we have no children, we can quit because we have found
                 * a word without leaf nodes -- suffii of this subtree is
                 * complete!
                 */
                if (children == null) return;
            }

            for (int i=0; i<children.length; i++) {
                if (children[i] != null) {
                    for (int j=0; j<16; j++) {
                        if (children[i][j] != null) {
                            // Appending before the descent and deleting after it keeps nWord equal
                            // to the path from the prefix node down to the current node.
                            nWord.append ((char) (i*16 + j));
                            children[i][j].getSuffii (nWord, suffii);
                            nWord.deleteCharAt (nWord.length ()-1);
                        }
                    }
                }
            }
        }
    }

    private SplusIntelliSenseTrieNode root = null;
    private synchronized SplusIntelliSenseTrieNode getRoot () { if (root == null) root = new SplusIntelliSenseTrieNode (null); return root; }

    /**
     * Drops the whole tree. The next add or lookup builds a fresh root, and a lookup before any
     * add returns an empty list.
     */
    public synchronized void reset () { root = null; }

    public void add (String s) { getRoot ().add (s); }

    /**
     * Returns every stored word that starts with s, including s itself when s was added.
     */
    public LinkedList getValues (String s) { return getRoot ().getSuffii (s); }
}
