package cloud.belvitro.testing.runner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Additional spring properties to be added to
 * {@link org.springframework.test.context.MergedContextConfiguration#getPropertySourceProperties()}
 * for a specific test method.
 *
 * @see AdvancedSpringRunner
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface WithSpringContextProperties {

    // Appended to the class-level properties for this method only, in the same key=value form.
    String[] properties();

}
