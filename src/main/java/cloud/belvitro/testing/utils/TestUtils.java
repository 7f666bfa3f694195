/*
 * Gathers helpers for Spring MVC and logback based tests: matchers for the first error entry in a
 * JSON response, capture of log events emitted while a block runs, and a way to run one test body
 * many times in parallel. The capture methods change logger levels and attach a list appender only
 * for the call, and undo both in a finally block. tryUnsafeCall turns checked exceptions into
 * unchecked ones for use in lambdas.
 */
package cloud.belvitro.testing.utils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.hamcrest.core.Is;
import org.slf4j.LoggerFactory;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

public final class TestUtils {

    private TestUtils() {}

    /**
     * Only the first element of the errors array is checked.
     */
    public static ResultMatcher matchErrorCode(String errorCode) {
        return MockMvcResultMatchers.jsonPath("$.errors[0].errorCode", Is.is(errorCode));
    }

    public static ResultMatcher matchErrorMessage(String errorMessage) {
        return MockMvcResultMatchers.jsonPath("$.errors[0].error", Is.is(errorMessage));
    }

    /**
     * Captures events at INFO and above from the class's logger.
     */
    public static List<ILoggingEvent> captureLogs(Class<?> source, UnsafeRunnable runnable) throws Exception {
        return captureLogs(source, Level.INFO, runnable);
    }

    public static List<ILoggingEvent> captureLogs(Class<?> source, Level logLevel, UnsafeRunnable runnable)
            throws Exception {
        return captureLogs(List.of(source), logLevel, runnable);
    }

    public static List<ILoggingEvent> captureLogs(List<Class<?>> sources, Level logLevel, UnsafeRunnable runnable)
            throws Exception {
        var appender = new ListAppender<ILoggingEvent>();
        // Keyed by logger so that, when the same class is listed twice, putIfAbsent keeps the
        // level from before any change rather than the level already set.
        Map<Logger, Level> previousLevels = new HashMap<>();

        sources.forEach(source -> {
            var logger = (Logger) LoggerFactory.getLogger(source);
            // The logger level and the appender last only for this call.
            previousLevels.putIfAbsent(logger, logger.getLevel());
            logger.setLevel(logLevel);
            logger.addAppender(appender);

        });
        // Started before the runnable because a stopped appender drops events.
        appender.start();
        // If the runnable throws, the events are not returned.
        try {
            runnable.call();
        } finally {
            appender.stop();
            previousLevels.forEach((logger, level) -> {
                logger.setLevel(level);
                logger.detachAppender(appender);
            });
        }
        // The list stays readable after the appender is stopped.
        return appender.list;
    }

    /**
     * Loggers below this name without their own level inherit the new level and, being additive by
     * default, pass their events to this appender.
     */
    public static List<ILoggingEvent> captureLogs(String packageName, Level logLevel, UnsafeRunnable runnable)
            throws Exception {
        var appender = new ListAppender<ILoggingEvent>();
        Logger logger = (Logger) LoggerFactory.getLogger(packageName);
        Level previousLevel = logger.getLevel();
        logger.setLevel(logLevel);
        logger.addAppender(appender);

        appender.start();
        try {
            runnable.call();
        } finally {
            appender.stop();
            logger.setLevel(previousLevel);
            logger.detachAppender(appender);
        }
        return appender.list;
    }

    public static void runTestConcurrently(int parallelTestsNumber, ExecutorService executorService,
            Runnable testMethod) {
        // submit all tasks before waiting on any of them
        try {
            // Collecting the futures into a list submits every task before the first get blocks; a
            // failed run surfaces as an ExecutionException wrapped by tryUnsafeCall.
            IntStream.rangeClosed(1, parallelTestsNumber).mapToObj(
                    index -> executorService.submit(() -> {
                        tryUnsafeCall(testMethod::run);
                    })).collect(Collectors.toList()).forEach(future -> tryUnsafeCall(future::get));
        } finally {
            // The executor is shut down here, also when a run fails, and cannot be reused by the caller.
            executorService.shutdown();
        }
        tryUnsafeCall(() -> executorService.awaitTermination(5, TimeUnit.MINUTES));
    }

    public static void tryUnsafeCall(UnsafeRunnable unsafeMethodCall) {
        try {
            unsafeMethodCall.call();
        } catch (Exception e) {
            // Runtime exceptions are wrapped as well, not only checked ones.
            throw new IllegalStateException(e);
        }
    }

    @FunctionalInterface
    public interface UnsafeRunnable {
        void call() throws Exception;
    }
}
