/*
 * Tests the file helpers' write and read rules inside a temporary folder that JUnit deletes after
 * each test. Writing creates missing parent folders, appends or overwrites, and refuses empty
 * content; reading ends every line with CRLF and returns null for a missing file or a folder.
 */
package com.heytap.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeMakesFoldersAppendsOrOverwritesAndReadEndsLinesWithCrlf() {
        String path = new File(folder.getRoot(), "a/b/c.txt").getPath();
        assertTrue(FileUtilKt.writeFile(path, "one\n", false));
        assertTrue(FileUtilKt.writeFile(path, "two", true));
        // "one\n" followed by an appended "two" reads back as one\r\ntwo\r\n, so even the last
        // line, written without a newline, gets CRLF.
        assertEquals("one\r\ntwo\r\n", FileUtilKt.readFile(path, "UTF-8").toString());
        assertTrue(FileUtilKt.writeFile(path, "three", false));
        assertEquals("three\r\n", FileUtilKt.readFile(path, "UTF-8").toString());
    }

    @Test
    public void emptyContentAndMissingFilesAreRefused() {
        String path = new File(folder.getRoot(), "none.txt").getPath();
        // Refused empty content also leaves no file behind, which the next assertion checks.
        assertFalse(FileUtilKt.writeFile(path, "", false));
        assertFalse(new File(path).exists());
        assertNull(FileUtilKt.readFile(path, "UTF-8"));
        // A folder path reads as null in the same way as a missing file.
        assertNull(FileUtilKt.readFile(folder.getRoot().getPath(), "UTF-8"));
    }
}
