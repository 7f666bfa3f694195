/*
 * Supplies a mocked RestTemplateBuilder whose configuration methods (timeouts, error handler,
 * request factory, interceptors) each return the same mock, and whose build call yields a mocked
 * RestTemplate.
 */
package cloud.belvitro.testing;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

public class BaseApiPresenceTestHelper {
	public static RestTemplateBuilder mockRestTemplateBuilder() {
		RestTemplateBuilder templateMock = mock(RestTemplateBuilder.class);
		RestTemplate restTemplateMock = mock(RestTemplate.class);
		// Returning templateMock from each stubbed setter lets fluent chains continue, since an
		// unstubbed call on this mock would return null.
		when(templateMock.setConnectTimeout(any())).thenReturn(templateMock);
		when(templateMock.setReadTimeout(any())).thenReturn(templateMock);
		when(templateMock.errorHandler(any())).thenReturn(templateMock);
		when(templateMock.requestFactory(any(Class.class))).thenReturn(templateMock);
		when(templateMock.build()).thenReturn(restTemplateMock);
		when(templateMock.additionalInterceptors(any(ClientHttpRequestInterceptor.class))).thenReturn(templateMock);

		return templateMock;
	}
}
