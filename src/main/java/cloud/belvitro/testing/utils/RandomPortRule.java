package cloud.belvitro.testing.utils;

import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

/**
 * The aim of this rule is to generate a random free port (system property)
 * so multiple tests can be executed concurrently.
 */
public class RandomPortRule extends ExternalResource {

    private static final String ENV_VARIABLE = "RANDOM_PORT";

    @Override
    protected void before() throws Throwable {
        // Port 0 asks the OS for a free port; the socket closes before use, so another process may
        // take it meanwhile.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            System.setProperty(ENV_VARIABLE, String.valueOf(serverSocket.getLocalPort()));
        }
    }

    @Override
    protected void after() {
        // The property is JVM-wide, so rules running in parallel in one JVM overwrite each other.
        System.clearProperty(ENV_VARIABLE);
    }

    public int getPort() {
        // Throws NumberFormatException if called outside before/after, when the property is unset.
        return Integer.parseInt(System.getProperty(ENV_VARIABLE));
    }
}
