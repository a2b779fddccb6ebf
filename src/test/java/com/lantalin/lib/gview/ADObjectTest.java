/*
 * Checks that ADObject.readFromFile returns a text0 of 700 Hangul syllables whole: in UTF-8 each
 * takes three bytes, 2100 in all, and every character must come back.
 */
package com.lantalin.lib.gview;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADObjectTest {
    @Test
    public void aSavedTextOfManyKoreanLettersReadsBackWhole() throws Exception {
        String text = new String(new char[700]).replace('\0', '가');
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.json");
        Files.write(saved.toPath(), new JSONObject().put("count", 1).put("text0", text).toString().getBytes(StandardCharsets.UTF_8));
        ADObject ad = new ADObject();
        ad.readFromFile(saved.getPath());
        assertEquals(text, ad.text.get(0));
    }
}
