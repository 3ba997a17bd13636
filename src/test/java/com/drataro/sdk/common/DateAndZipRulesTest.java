/*
 * Plain JUnit checks of DateUtil's conversion and comparison rules and of CZip's string
 * compression and archive extraction. The archive cases use a temporary directory.
 */
package com.drataro.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drataro.sdk.common.compress.CZip;
import com.drataro.sdk.common.util.DateUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class DateAndZipRulesTest {

    @Test
    public void dateRules() {
        // Pattern kk counts hours from 1 to 24, so midnight formats as 24, not 00.
        assertEquals("24", DateUtil.convertDate("20241201000000", "yyyyMMddkkmmss", "kk"));
        // isDateAfter is strict: equal dates give false, and a later second date gives true.
        assertFalse(DateUtil.isDateAfter("20241201", "20241201"));
        assertTrue(DateUtil.isDateAfter("20241201", "20241202"));
        // The first month has 31 days, so the gap between the two dates is 31.
        assertEquals(31, DateUtil.diffOfDate("20241201", "20250101"));
    }

    @Test
    public void zipRoundTripAndEntryOutsideTargetRefused() throws Exception {
        assertEquals("push body", CZip.unzipStringFromBytes(CZip.zipStringToBytes("push body")));

        File dir = Files.createTempDirectory("czip").toFile();
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry named ../escaped.txt would land beside the target directory rather than
            // inside it. unzip must return false and write no such file.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
            out.closeEntry();
        }
        File target = new File(dir, "target");
        assertFalse(CZip.unzip(zip.getPath(), target.getPath()));
        assertFalse(new File(dir, "escaped.txt").exists());

        // every entry is extracted, whether one or three
        for (int entries : new int[] { 1, 3 }) {
            File many = new File(dir, entries + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(many))) {
                // Each archive holds f0 to fN-1. The file count and the last file's body show that
                // no entry, including the last, is skipped.
                for (int i = 0; i < entries; i++) {
                    out.putNextEntry(new ZipEntry("f" + i + ".txt"));
                    out.write(("body " + i).getBytes());
                    out.closeEntry();
                }
            }
            File into = new File(dir, "out" + entries);
            assertTrue(CZip.unzip(many.getPath(), into.getPath()));
            assertEquals(entries, into.list().length);
            assertEquals("body " + (entries - 1), new String(Files.readAllBytes(new File(into, "f" + (entries - 1) + ".txt").toPath())));
        }
    }
}
