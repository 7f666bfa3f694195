/*
 * Checks TestStartListener in two ways. A Spring start of this class is expected to close the
 * EhCache JSR-107 cache manager. A failure inside the listener is expected to become exactly one
 * WARN log event rather than failing the call.
 */
package cloud.belvitro.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.belvitro.testing.utils.TestUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.List;

import javax.cache.CacheManager;
import javax.cache.Caching;

import org.junit.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;

public class TestStartListenerTest {

	@Test
	public void springStartClosesTheEhCacheManager() {
		// The manager is fetched before the start, so the test holds the same manager the listener
		// is expected to close.
		CacheManager cacheManager = Caching.getCachingProvider("org.ehcache.jsr107.EhcacheCachingProvider").getCacheManager();
		new SpringApplicationBuilder(TestStartListenerTest.class).web(WebApplicationType.NONE).run().close();
		assertTrue(cacheManager.isClosed());
	}

	@Test
	public void failureIsLoggedAsAWarning() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// A class loader that can't see EhCache
		thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
		try {
			List<ILoggingEvent> events = TestUtils.captureLogs(TestStartListener.class, Level.WARN,
					() -> new TestStartListener().onApplicationEvent(null));
			assertEquals(1, events.size());
		} finally {
			// The loader is restored in finally, so later tests see the original class loader.
			thread.setContextClassLoader(original);
		}
	}
}
