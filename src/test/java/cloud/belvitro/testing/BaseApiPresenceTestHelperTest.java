/*
 * Checks that the mock RestTemplateBuilder from BaseApiPresenceTestHelper accepts a chain of the
 * usual builder calls. It also checks that build returns a Mockito mock rather than a real
 * RestTemplate.
 */
package cloud.belvitro.testing;

import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class BaseApiPresenceTestHelperTest {

	@Test
	public void chainEndsAtBuildWithAMockRestTemplate() {
		// Each configuring call must hand back the builder, or the chain would break before build.
		RestTemplate restTemplate = BaseApiPresenceTestHelper.mockRestTemplateBuilder()
				.setConnectTimeout(Duration.ofSeconds(1))
				.additionalInterceptors((request, body, execution) -> execution.execute(request, body))
				.setReadTimeout(Duration.ofSeconds(1))
				.requestFactory(SimpleClientHttpRequestFactory.class)
				.errorHandler(new DefaultResponseErrorHandler())
				.build();
		assertTrue(Mockito.mockingDetails(restTemplate).isMock());
	}
}
