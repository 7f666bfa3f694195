/*
 * Marks a test method whose Spring context must fail with this root cause type.
 */
package cloud.belvitro.testing.runner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ExpectSpringContextException {

    Class<? extends Exception> exception();

    // Blank means any message is accepted.
    String message() default "";
}
