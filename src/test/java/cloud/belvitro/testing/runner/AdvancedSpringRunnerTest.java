/*
 * Runs under AdvancedSpringRunner to check its per-method Spring context handling. Properties from
 * WithSpringContextProperties are added to the class's TestPropertySource ones for that method
 * only. ExpectSpringContextException turns the expected context start failure into a pass. The
 * nested Mismatches class, run on its own through JUnitCore, shows three failure messages: another
 * exception type, another message, or no failure at all. FailingOnProperty makes the context fail
 * on demand.
 */
package cloud.belvitro.testing.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.MethodSorters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;

@RunWith(AdvancedSpringRunner.class)
@ContextConfiguration(classes = AdvancedSpringRunnerTest.FailingOnProperty.class)
@TestPropertySource(properties = "owner=class")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdvancedSpringRunnerTest {

	@Autowired
	private Environment environment;

	@Test
	@WithSpringContextProperties(properties = "extra=method")
	public void addsMethodPropertiesToTheClassProperties() {
		assertEquals("class", environment.getProperty("owner"));
		assertEquals("method", environment.getProperty("extra"));
	}

	@Test
	public void keepsMethodPropertiesFromTheNextMethod() {
		assertEquals("class", environment.getProperty("owner"));
		assertNull(environment.getProperty("extra"));
	}

	@Test
	@WithSpringContextProperties(properties = "fail=boom")
	@ExpectSpringContextException(exception = IllegalStateException.class, message = "boom")
	public void passesOnTheExpectedContextFailure() {
	}

	@Test
	@WithSpringContextProperties(properties = "fail=boom")
	@ExpectSpringContextException(exception = IllegalStateException.class)
	public void passesOnTheExpectedClassWhenNoMessageIsGiven() {
	}

	@Test
	public void errorsOnAnotherClassAnotherMessageOrNoFailure() {
		// Sorting makes the order in which JUnit runs the three methods irrelevant.
		List<String> messages = JUnitCore.runClasses(Mismatches.class).getFailures().stream()
				.map(Failure::getMessage).sorted().collect(Collectors.toList());
		assertEquals(List.of(
				"Expected exception did not happen",
				"Incorrect exception handled. Expected message 'other' but handled is 'boom'",
				"Incorrect exception handled. Expected type [IllegalArgumentException] but handled is [IllegalStateException]"
		), messages);
	}

	@Configuration
	public static class FailingOnProperty {
		/**
		 * Fails the context start with the value of fail as message, e.g. fail=boom gives
		 * IllegalStateException "boom"; otherwise the bean is created normally.
		 */
		@Bean
		public String probe(Environment environment) {
			if (environment.containsProperty("fail")) {
				throw new IllegalStateException(environment.getProperty("fail"));
			}
			return "probe";
		}
	}

	@RunWith(AdvancedSpringRunner.class)
	@ContextConfiguration(classes = FailingOnProperty.class)
	public static class Mismatches {

		@Test
		@WithSpringContextProperties(properties = "fail=boom")
		@ExpectSpringContextException(exception = IllegalArgumentException.class)
		public void anotherClass() {
		}

		@Test
		@WithSpringContextProperties(properties = "fail=boom")
		@ExpectSpringContextException(exception = IllegalStateException.class, message = "other")
		public void anotherMessage() {
		}

		@Test
		@ExpectSpringContextException(exception = IllegalStateException.class)
		public void noFailure() {
		}
	}
}
