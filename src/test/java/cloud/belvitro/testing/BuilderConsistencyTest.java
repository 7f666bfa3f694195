/*
 * Runs the inherited builder consistency check against chosen fixture packages and expects each
 * failure message. The cases are a builder lacking an entity field, a builder not extending
 * EntityBuilder directly, and no builder found at all.
 */
package cloud.belvitro.testing;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.Assert;
import org.junit.Test;

public class BuilderConsistencyTest extends BuilderConsistencyUnitTestBase {

	@Test
	public void reportsTheBuilderAndTheFieldItLacks() {
		assertScanFails("fixtures/missingfield/", "Builder MissingFieldBuilder does not contain field name from the entity.");
	}

	@Test
	public void throwsForABuilderNotExtendingEntityBuilderDirectly() {
		assertScanFails("fixtures/indirect/", "Builder IndirectBuilder does not extend from EntityBuilder");
	}

	@Test
	public void failsWhenNoBuilderIsFound() {
		assertScanFails(null, "At least one builder must be present");
	}

	/**
	 * Runs the check with a class path on which com.belvitro holds only the fixture package, and
	 * cloud.belvitro nothing.
	 */
	private void assertScanFails(String fixturePackage, String message) {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Resources under com/ are redirected to the fixture package, and every other name, cloud/
		// included, yields nothing. With a null fixture, nothing is found at all.
		thread.setContextClassLoader(new ClassLoader(original) {
			@Override
			public Enumeration<URL> getResources(String name) throws IOException {
				return fixturePackage != null && name.startsWith("com/") ? super.getResources(fixturePackage) : Collections.emptyEnumeration();
			}
		});
		try {
			// Throwable covers assertion errors and exceptions alike, and only the start of the
			// message is compared.
			Throwable failure = Assert.assertThrows(Throwable.class, this::testBuilderContainsAllEntityFields);
			Assert.assertTrue(failure.getMessage(), failure.getMessage().startsWith(message));
		} finally {
			// The loader is restored in finally, so a failed check doesn't leave the redirecting
			// loader in place for later tests.
			thread.setContextClassLoader(original);
		}
	}
}
