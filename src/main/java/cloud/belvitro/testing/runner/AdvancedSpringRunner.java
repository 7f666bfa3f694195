/*
 * Runs JUnit 4 tests through the Spring class runner while letting each test method add Spring
 * property entries and expect its context to fail. The constructor reads the merged context
 * configuration and its property array by reflection. Before each method block, the array is
 * rewritten as the class entries plus the method's. For a method that expects failure, the Fail
 * block is replaced once the thrown root cause has been checked.
 */
package cloud.belvitro.testing.runner;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.internal.runners.statements.Fail;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.springframework.test.context.MergedContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.support.DefaultTestContext;

/**
 * Base spring runner which extends {@link SpringJUnit4ClassRunner},
 * but adds several functionalities such as {@link WithSpringContextProperties} or {@link ExpectSpringContextException}.
 */
public class AdvancedSpringRunner extends SpringJUnit4ClassRunner {

    /**
     * Shared configuration object whose property array is rewritten before every test method.
     */
    private MergedContextConfiguration testContextConfiguration;
    /**
     * Property entries as configured on the test class, kept as the base for each method.
     */
    private String[] originalTestProperties;

    public AdvancedSpringRunner(Class<?> clazz) throws InitializationError {
        super(clazz);
        // Needs the test context manager that the super constructor has already created.
        initializeRunner();
    }

    @Override
    @SneakyThrows
    protected Statement methodBlock(FrameworkMethod frameworkMethod) {
        var testMethodProperties = frameworkMethod.getAnnotation(WithSpringContextProperties.class);
        // Must run before super.methodBlock, which creates the test instance and thereby loads the
        // context from the rewritten properties.
        updateTestProperties(testMethodProperties);
        var result = super.methodBlock(frameworkMethod);

        var expectedException = frameworkMethod.getAnnotation(ExpectSpringContextException.class);
        if (expectedException == null) {
            return result;
        }

        return assertExpectedException(result, expectedException);
    }

    @SneakyThrows
    private void initializeRunner() {
        var defaultTestContext = (DefaultTestContext) getTestContextManager().getTestContext();
        testContextConfiguration = (MergedContextConfiguration) FieldUtils.readField(defaultTestContext, "mergedContextConfiguration", true);
        originalTestProperties = (String[]) FieldUtils.readField(testContextConfiguration, "propertySourceProperties", true);
    }

    @SneakyThrows
    private void updateTestProperties(WithSpringContextProperties testMethodProperties) {
        // Starting from the class-level array means a method without the annotation gets exactly
        // the class properties again, with nothing left from an earlier method.
        var testProperties = originalTestProperties;
        if (testMethodProperties != null) {
            testProperties = ArrayUtils.addAll(originalTestProperties, testMethodProperties.properties());
        }

        FieldUtils.writeField(testContextConfiguration, "propertySourceProperties", testProperties, true);
    }

    private Statement assertExpectedException(Statement testResult, ExpectSpringContextException expectedException) {
        // The Spring runner returns a Fail statement when creating the test instance throws, such
        // as when the context cannot load; any other block means the context started.
        if (testResult instanceof Fail) {
            return assertException(testResult::evaluate, expectedException.exception(), expectedException.message());
        } else {
            throw new IllegalStateException("Expected exception did not happen");
        }
    }

    private Statement assertException(ExceptionSupplier exceptionSupplier, Class<? extends Exception> exception, String message) {
        try {
            exceptionSupplier.run();
        } catch (Throwable e) {
            var rootCause = ExceptionUtils.getRootCause(e);
            // Types must match exactly, so a subclass of the expected exception is rejected.
            if (!rootCause.getClass().equals(exception)) {
                throw new IllegalStateException("Incorrect exception handled. Expected type [" + exception.getSimpleName() + "] but handled is [" + rootCause.getClass().getSimpleName() + "]");
            }
            // A blank expected message, the annotation default, skips the message check.
            if (StringUtils.isNotBlank(message) && !message.equals(rootCause.getMessage())) {
                throw new IllegalStateException("Incorrect exception handled. Expected message '" + message + "' but handled is '" + rootCause.getMessage() + "'");
            }
        }
        // The returned statement does nothing, so the test counts as passed.
        return new Statement() {
            @Override
            public void evaluate() {
                // Empty
            }
        };
    }

    @FunctionalInterface
    private interface ExceptionSupplier {
        void run() throws Throwable;
    }
}
