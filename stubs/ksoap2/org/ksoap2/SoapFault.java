/*
 * Stand-in for the ksoap2 client library: a SOAP 1.1 Fault received from the service. Its message
 * is the fault string, so toString() reads "org.ksoap2.SoapFault: <faultstring>".
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
