// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: ksoap2-android is an outside library
// that no package registry reachable here serves, so this small source copy replaces it.
// It carries only what the app uses (VER11, bodyOut) plus bodyIn, filled by the parser.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;

    /** Version asked for in the constructor; only VER11 is supported. */
    public final int version;
    /** The outgoing body object (a SoapObject). */
    public Object bodyOut;
    /** The parsed response element, set by a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
