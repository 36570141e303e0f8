package com.drarenor.app.module.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Keeps the ApplicationContext that Spring hands it, so that code outside the context can look
 * up beans. Register it as a bean of the host's context.
 */
public class SpringContextUtils implements ApplicationContextAware {

	/**
	 * Static so that objects Spring did not create can reach it; null until Spring calls
	 * setApplicationContext.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		SpringContextUtils.applicationContext = applicationContext;
	}

	public static Object getBean(String name) {
		// Throws NullPointerException when called before the context is set.
		return applicationContext.getBean(name);
	}
}
