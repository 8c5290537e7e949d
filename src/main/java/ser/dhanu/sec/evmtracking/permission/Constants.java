/*
 * Holds the Bundle keys under which permission lists, request id, grant results, package name and
 * rationale messages travel, plus a fixed request id.
 */
package ser.dhanu.sec.evmtracking.permission;

public interface Constants {

    // Bundle keys
    String PERMISSIONS = "__permissions__";
    String REQUEST_ID = "__request_id__";
    String GRANT_RESULTS = "__grant_results__";
    String PACKAGE_NAME = "__package_name__";
    String RATIONAL_MESSAGES = "__rational_messages__";

    // Default request Id
    int DEFAULT_ID = 987655678;

}
