package ser.dhanu.sec.evmtracking.permission.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <b>AskGranted</b>
 * <p>
 * This annotation will mark method to be called when specified permission is granted. Optionally can have id
 * to make this method call unique for specific permission request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AskGranted {
    String value();
    int id() default -1;
}
