/*
 * Keeps the bundle context in a static field from the moment the OSGi framework starts this bundle
 * until it stops it, logging both transitions. getContext gives package code access to it and
 * returns null before start or after stop.
 */
package com.quabevik.util;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
	Logger logger = LoggerFactory.getLogger(Activator.class.getName());

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		logger.info("start util v1.0.2");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		System.out.println("stop util");
		logger.info("stop util");
	}

}
