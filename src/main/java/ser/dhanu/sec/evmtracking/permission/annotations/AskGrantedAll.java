package ser.dhanu.sec.evmtracking.permission.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <b>AskGrantedAll</b>
 * <p/>
 * Just like {@link AskGranted}, but marks a method for the case when all permissions are granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AskGrantedAll {
    String value() default "All";
    int id() default -1;
}
