package cloud.belvitro.testing;

/**
 * Used for grouping tests.
 */
@SuppressWarnings("unused")
public interface IntegrationTest {
}
