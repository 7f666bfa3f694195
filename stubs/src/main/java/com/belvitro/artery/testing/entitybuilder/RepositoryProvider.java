// Stand-in for the data framework com.belvitro.artery, which can't be had: only what this library uses.
package com.belvitro.artery.testing.entitybuilder;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives repositories from the Spring context that created the provider last.
 */
public class RepositoryProvider implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static <R> R getRepository(Class<R> repositoryClass) {
		return applicationContext.getBean(repositoryClass);
	}
}
