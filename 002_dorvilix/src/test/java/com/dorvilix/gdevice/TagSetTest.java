/*
 * Checks that TagSet's changed flag is set only by operations that actually alter the set of tags,
 * and that clearChanged resets it.
 */
package com.dorvilix.gdevice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TagSetTest {

    /** The flag tells a real change of the selection since clearChanged from a no-op. */
    @Test
    public void changeFlagFollowsRealChanges() {
        TagSet tags = new TagSet();
        tags.clearChanged();
        tags.add("a");
        assertTrue(tags.hasChanged());

        tags.clearChanged();
        tags.add("a");
        tags.remove("b");
        assertFalse(tags.hasChanged());

        // Clearing and re-adding "a" and toggling "c" twice leave the set as it was, so the flag
        // stays false.
        tags.clear();
        tags.add("a");
        tags.toggle("c");
        tags.toggle("c");
        assertFalse(tags.hasChanged());

        tags.toggle(new String[] {"a"});
        assertTrue(tags.hasChanged());
        tags.clearChanged();
        // By now the set is empty, so clear changes nothing.
        tags.clear();
        assertFalse(tags.hasChanged());
    }
}
