/*
 * Stand-in for the ksoap2 client library: the SOAP envelope base class. Only SOAP 1.1 is
 * supported, which is all callWebService asks for.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
    /** Namespace of the SOAP 1.1 Envelope, Body and Fault elements. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request object written into the Body. */
    public Object bodyOut;
    /** What the reply's Body held: the result text, or a SoapFault. Null until a reply is read. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 (VER11) is supported: " + version);
        }
        this.version = version;
    }
}
