/*
 * Runs one file through FileUtils' whole cycle under Robolectric's application context, including
 * text with a non-ASCII character.
 */
package tech.i4m.project.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void writeReplacesAppendAddsAndDeleteRemoves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file that does not exist reads as an empty string.
        assertEquals("", FileUtils.read(context, "f"));
        FileUtils.write(context, "f", "Tiefe 1 \u00b0");
        // The second write replaces the longer first text entirely; it does not just overwrite the
        // text's start.
        FileUtils.write(context, "f", "ab");
        FileUtils.append(context, "f", "c\u00b0");
        assertEquals("abc\u00b0", FileUtils.read(context, "f"));
        FileUtils.delete(context, "f");
        assertFalse(FileUtils.exists(context, "f"));
    }
}
