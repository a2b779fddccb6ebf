/*
 * Checks how JSONPOST reads a server answer of parallel arrays: a scalar by key, an array element
 * by key and index, an empty string past an array's end or for an absent key, and 0 for count when
 * the text is an error line.
 */
package com.belroria.util.interfaces;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONPOSTTest {
    @Test
    public void readsParallelArraysOfAServerAnswerAndDefaultsWhatIsMissing() {
        JSONPOST j = new JSONPOST("{\"count\":2,\"senderid\":\"u1\",\"title\":[\"a\",\"b\"],\"groupid\":[\"7\",\"9\"]}");
        assertEquals(2, j.getInt("count"));
        assertEquals("u1", j.getString("senderid"));
        assertEquals("b", j.getString("title", 1));
        assertEquals("9", j.getString("groupid", 1));
        assertEquals("", j.getString("title", 2));
        assertEquals("", j.getString("thumb", 0));
        assertEquals(0, new JSONPOST("ERROR;NETWORK").getInt("count"));
    }
}
