/*
 * JUnit runner, used through @RunWith, that starts the shared StubServer when a test class is set
 * up and changes how Robolectric loads org.apache.http classes.
 */
package com.ordertiger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.StubServer;

/**
 * Robolectric with httpclient 4.5's org.apache.http (android-all's legacy copies break it), and the
 * stand-in backend running.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // A failure to start becomes an InitializationError, so none of the class's tests run.
            StubServer.startShared();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes that Robolectric does not acquire load from the test classpath instead of
        // through Robolectric's instrumenting class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }
}
