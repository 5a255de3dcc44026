/*
 * Checks that ThrottleGuard.isThrottledFor passes the first call for a tag, refuses a repeat
 * within 200 ms, keeps each tag's time separate and passes again after a 250 ms sleep.
 */
package cn.lansabex.hyt_android.util.click

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ThrottleGuardTest {

    @Test
    fun repeatedCallWithinIntervalIsRefusedAndLaterOnePasses() {
        assertFalse(ThrottleGuard.isThrottledFor("save", 200L))
        assertTrue(ThrottleGuard.isThrottledFor("save", 200L))
        // another tag keeps its own time
        assertFalse(ThrottleGuard.isThrottledFor("share", 200L))
        Thread.sleep(250L)
        assertFalse(ThrottleGuard.isThrottledFor("save", 200L))
    }
}
