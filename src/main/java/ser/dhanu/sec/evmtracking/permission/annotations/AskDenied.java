package ser.dhanu.sec.evmtracking.permission.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Similar to {@link AskGranted}, but applied to methods that handle denied permissions.
 *
 * @see AskGranted
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AskDenied {
    String value();
    int id() default -1;
}
