/*
 * Unchecked wrapper that carries a failed reflective step as its cause.
 */
package cloud.belvitro.testing.entityTreeBuilder;

public class EntityTreeBuilderException extends RuntimeException {

    public EntityTreeBuilderException(Exception ex) {
        super(ex);
    }
}
