/*
 * When a Spring application starts, closes the cache manager of the EhCache JSR-107 caching
 * provider; any failure is only logged as a warning, with the stack trace included when debug
 * logging is on.
 */
package cloud.belvitro.testing;

import javax.cache.Caching;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationListener;

public class TestStartListener implements ApplicationListener<ApplicationStartingEvent> {
    private static final Logger log = LoggerFactory.getLogger(TestStartListener.class);

    @Override
    public void onApplicationEvent(ApplicationStartingEvent event) {
        try {
            log.info("Closing the EhCache caching provider...");
            // Fails if that provider class is not on the classpath, which the catch below reduces
            // to a warning.
            Caching.getCachingProvider("org.ehcache.jsr107.EhcacheCachingProvider").getCacheManager().close();
            log.info("The EhCache caching provider has been successfully closed!");
        } catch (Exception e) {
        	if (log.isDebugEnabled()) {
		        log.warn("Failed to close the EhCache caching provider!", e);
	        } else {
		        log.warn("Failed to close the EhCache caching provider! Reason: {}", e.getMessage());
	        }
        }
    }
}
