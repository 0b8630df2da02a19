package com.syrivik.sotaysuckhoe;

import org.junit.AfterClass;
import org.junit.Before;

/** Base of the test classes whose jobs talk to the backend replacement. */
public abstract class WithBackend {

    @Before
    public void startBackend() throws Exception {
        TestHost.resetApp();
        TestHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws InterruptedException {
        TestHost.stopBackend();
    }
}
