/*
 * Checks that a file the server lacks reads as null, that the date string has the yyyy-MM-dd
 * length, that phone numbers pass or toast correctly, and how sizes and millisecond times format.
 */
package com.braroto.statics.braroto.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroto.statics.braroto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the screens rest on: what a missing file, a phone number, a size and a time become.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void aFileTheServerLacksReadsAsNull() throws Exception {
        TestSupport.start();
        // Both a file missing from today's folder and a file in a past date's folder answer other
        // than 200, so both read as null.
        assertNull(Common.ReadService("http://static.verse.example/" + Common.CurrentTimeString() + "/missing.txt"));
        assertNull(Common.ReadService("http://static.verse.example/2000-01-01/self.json"));
        assertNull(Common.getServiceVersion("http://static.verse.example/missing.txt"));
        // yyyy-MM-dd is always 10 characters, for example 2024-03-05.
        assertEquals(10, Common.CurrentTimeString().length());
    }

    @Test
    public void onlyElevenDigitMobileNumbersPass() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Common.judgePhoneNums("13812345678", context));
        // A valid number shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Rejected in turn: 10 digits, 12 digits, a leading 2, a letter, and the empty string.
        for (String wrong : new String[]{"1381234567", "138123456789", "23812345678", "1381234567a", ""}) {
            assertFalse(wrong, Common.judgePhoneNums(wrong, context));
        }
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizesAndTimesFormatAsTheScreensShowThem() {
        FileOperation files = new FileOperation();
        // Zero still gets the two-digit padding: "00.00B". 1023 stays in bytes, and 1024 is the
        // first KB value.
        assertEquals("00.00B", files.FormetFileSize(0));
        assertEquals("1023.00B", files.FormetFileSize(1023));
        assertEquals("01.00KB", files.FormetFileSize(1024));
        assertEquals("01.50MB", files.FormetFileSize(1572864));
        // 2147483648 bytes is exactly 2 GB.
        assertEquals("02.00GB", files.FormetFileSize(2147483648L));
        // 999 ms truncates to 0 seconds. 3661000 ms is 3661 seconds, or 61 minutes and 1 second,
        // so minutes are not folded into hours.
        assertEquals("00:00", Common.toTime(999));
        assertEquals("01:05", Common.toTime(65000));
        assertEquals("61:01", Common.toTime(3661000));
    }
}
