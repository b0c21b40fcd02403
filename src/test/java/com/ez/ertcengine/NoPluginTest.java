/*
 * Checks that ERTCEngine.init reports ERR_INIT_FAILED exactly once through onError and never calls
 * onInitialization when it cannot see a plug-in registration. The thread's context class loader is
 * swapped for one that hides every META-INF/services/ resource. The finally block restores that
 * loader and calls destroyEngine, and only then are the two lists checked.
 */
package com.ez.ertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Runs in its own JVM (see pom.xml), so the plug-in lookup happens here for the first time, with
 * the registration hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class NoPluginTest {

    @Test
    public void initWithoutPluginReportsInitFailed() {
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(original) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // Only resource lookups under META-INF/services/ come back empty; every other
                // resource, and all class loading, still goes through the parent loader.
                return name.startsWith("META-INF/services/") ? Collections.emptyEnumeration() : super.getResources(name);
            }
        });
        List<Integer> errors = new ArrayList<>();
        List<ERTCEngine> ready = new ArrayList<>();
        try {
            RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
            config.context = RuntimeEnvironment.getApplication();
            config.appId = "app-1";
            ERTCEngine.init(config, new ERTCEngine.OnInitListener() {
                @Override
                public void onInitialization(ERTCEngine engine) {
                    ready.add(engine);
                }

                @Override
                public void onError(int error) {
                    errors.add(error);
                }
            });
        } finally {
            thread.setContextClassLoader(original);
            ERTCEngine.destroyEngine();
        }
        // The lists are read straight after init returns, with no wait. The test therefore relies
        // on any callback being made inside init itself.
        assertEquals(Collections.singletonList(RTCError.ERR_INIT_FAILED), errors);
        assertTrue(ready.isEmpty());
    }
}
