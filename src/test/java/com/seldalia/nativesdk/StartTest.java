/*
 * Checks that, after HostTest's set-up, the SDK gives a device id and the host activity has the
 * SDK's package name.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends HostTest {

    @Test
    public void hostStartsTheSdk() {
        assertNotNull(NativeManager.getDeviceId());
        assertEquals(activity.getPackageName(), "com.seldalia.nativesdk");
    }
}
