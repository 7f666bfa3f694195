/*
 * Checks TestUtils and other helpers. Log capture works by class or package name and level,
 * limited to the runnable's run. Concurrent runs count every run, shut the executor down and wrap
 * a failing run in IllegalStateException. It also covers RandomPortRule's port and system
 * property, and ClassStructureUtil's getter hash.
 */
package cloud.belvitro.testing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilsTest {
	private static final Logger log = LoggerFactory.getLogger(UtilsTest.class);

	@Test
	public void captureLogsKeepsEventsAtOrAboveTheLevelWhileTheRunnableRuns() throws Exception {
		Logger packageLog = LoggerFactory.getLogger("capture.Probe");
		// Without a level, the debug event is expected to be dropped and the info one kept.
		List<ILoggingEvent> byClass = TestUtils.captureLogs(UtilsTest.class, () -> {
			log.debug("dropped");
			log.info("kept");
		});
		List<ILoggingEvent> byLevel = TestUtils.captureLogs(UtilsTest.class, Level.WARN, () -> {
			log.info("dropped");
			log.warn("kept");
		});
		List<ILoggingEvent> byPackage = TestUtils.captureLogs("capture", Level.ERROR, () -> {
			packageLog.warn("dropped");
			packageLog.error("kept");
		});
		// It is logged after all captures end, so any list holding it would show capturing ran on
		// too long.
		log.error("after");

		for (List<ILoggingEvent> events : List.of(byClass, byLevel, byPackage)) {
			assertEquals(List.of("kept"), events.stream().map(ILoggingEvent::getMessage).collect(Collectors.toList()));
		}
	}

	@Test
	public void runTestConcurrentlyRunsEveryTestAndShutsTheExecutorDown() {
		AtomicInteger runs = new AtomicInteger();
		ExecutorService executor = Executors.newFixedThreadPool(2);
		TestUtils.runTestConcurrently(5, executor, runs::incrementAndGet);
		assertEquals(5, runs.get());
		assertTrue(executor.isShutdown());
	}

	@Test
	public void runTestConcurrentlyTurnsAFailingRunIntoIllegalStateException() {
		assertThrows(IllegalStateException.class, () -> TestUtils.runTestConcurrently(2, Executors.newFixedThreadPool(2), () -> {
			throw new IllegalArgumentException();
		}));
	}

	@Test
	public void randomPortRuleHoldsAFreePortDuringTheTestOnly() throws Throwable {
		RandomPortRule rule = new RandomPortRule();
		rule.apply(new Statement() {
			@Override
			public void evaluate() throws Throwable {
				assertEquals(String.valueOf(rule.getPort()), System.getProperty("RANDOM_PORT"));
				// Binding the port inside the test shows the rule doesn't keep it occupied.
				new ServerSocket(rule.getPort()).close();
			}
		}, Description.EMPTY).evaluate();
		// The property is expected to be cleared once the statement ends.
		assertNull(System.getProperty("RANDOM_PORT"));
	}

	@Test
	public void getterHashCoversSortedPublicGettersInheritedToo() {
		// The expected hash input is the public getX names, sorted and comma-joined, with getName
		// from Base and getClass from Object; protected getHidden and isReady are left out.
		assertEquals(DigestUtils.sha256Hex("getB,getClass,getName"), ClassStructureUtil.getClassGetterHash(Named.class));
	}

	public static class Base {
		public String getName() {
			return null;
		}
	}

	public static class Named extends Base {
		public int getB() {
			return 0;
		}

		protected int getHidden() {
			return 0;
		}

		public boolean isReady() {
			return true;
		}
	}
}
