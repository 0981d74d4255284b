/*
 * Boots an embedded Felix OSGi framework with its own temporary storage, installs the compiled
 * classes directory as a bundle and checks that the bundle starts to ACTIVE and stops back to
 * RESOLVED.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class ActivatorTest {
	@Test
	public void bundleStartsAndStops() throws Exception {
		Map<String, Object> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		// The system bundle exports this package, so a bundle that imports org.slf4j at this
		// version can resolve against the test classpath.
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.slf4j;version=1.7.36");
		Felix felix = new Felix(config);
		felix.start();
		try {
			// The reference: prefix installs the bundle from the directory in place rather than
			// copying it into framework storage.
			Bundle bundle = felix.getBundleContext().installBundle("reference:file:" + new File("target/classes").getAbsolutePath());
			assertEquals("com.quabevik.util", bundle.getSymbolicName());
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
			bundle.stop();
			assertEquals(Bundle.RESOLVED, bundle.getState());
		} finally {
			// Stopping in finally, with a bounded wait, keeps a failed assertion from leaving the
			// framework running.
			felix.stop();
			felix.waitForStop(10000);
		}
	}
}
