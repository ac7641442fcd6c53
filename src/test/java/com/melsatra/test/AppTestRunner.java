/*
 * A Robolectric runner whose only change is which packages the sandbox's instrumenting class
 * loader leaves to the ordinary class loader.
 */
package com.melsatra.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app: httpclient comes from its own jar rather than android-all's cut-down
 * copies, and the stand-in servers live once per JVM, outside the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Packages given to doNotAcquirePackage are loaded once by the JVM's ordinary loader
        // rather than again in each sandbox, so their classes and static state are shared by every
        // test in the JVM; without the httpclient line the app would see android-all's copy.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubs.rest.")
                .doNotAcquirePackage("stubs.iot.")
                .doNotAcquirePackage("stubs.s3.")
                .doNotAcquirePackage("stubs.camera.")
                .doNotAcquirePackage("stubs.socket.")
                .doNotAcquirePackage("stubs.run.")
                .build();
    }
}
