/*
 * Spring test configuration that adds nothing to what SpringTestConfigurationBase declares.
 */
package cloud.belvitro.sample;

import cloud.belvitro.testing.SpringTestConfigurationBase;

import org.springframework.context.annotation.Configuration;

@Configuration
public class SampleTestConfiguration extends SpringTestConfigurationBase {
}
