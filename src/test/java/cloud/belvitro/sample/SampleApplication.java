package cloud.belvitro.sample;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A caller's application: entities linked by EntityReference, their repositories and builders.
 */
@SpringBootApplication
public class SampleApplication {
}
