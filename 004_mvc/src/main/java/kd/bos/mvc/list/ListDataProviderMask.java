package kd.bos.mvc.list;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks of the list data provider's members.
 */
public class ListDataProviderMask {

    /** A member that runs the platform's own query, not a script's. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Native {
    }
}
