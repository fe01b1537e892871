package com.renroro.app.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the local backend (package stubserver) kept out of the sandboxes:
 * one server, with one billing switch, for the whole test JVM. Every test runs with it: Robolectric
 * shares a sandbox between tests of the same modes whatever their runner, so a test on the plain
 * runner would load a second copy of the server into the sandbox it creates.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
