package com.seldalia.nativesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.seldalia.nativesdk.example.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the example host, as the game does, with the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected ActivityController<HostActivity> controller;
    protected HostActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void startHost() throws Exception {
        // FileProvider keeps the roots it first read, but each test has a data folder of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopHost() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
