package ser.dhanu.sec.evmtracking.utility;

/**
 * Runtime permission holder. LoginActivity keeps a field of this type; permissions are asked
 * through {@link ser.dhanu.sec.evmtracking.permission.Ask}.
 */
public class RunTimePermission {
}
