// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: ksoap2-android is an outside
// library that no package registry reachable here serves, so this small source copy replaces it.
// It POSTs the envelope with HttpURLConnection and hands the reply to the envelope's parser.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000; // ksoap2's default

    private final String url;
    /** Kept for the app's ht.debug = true; this stand-in keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends envelope.bodyOut and fills envelope.bodyIn. A non-2xx reply or a SOAP Fault throws
     * IOException; a reply that is not XML throws XmlPullParserException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(buf, "UTF-8");
        envelope.write(w);
        w.flush();
        byte[] request = buf.toByteArray();

        String action = soapAction == null ? "" : soapAction;
        if (!action.startsWith("\"")) {
            action = "\"" + action + "\"";
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", action);
            c.setFixedLengthStreamingMode(request.length);
            OutputStream out = c.getOutputStream();
            out.write(request);
            out.close();

            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                InputStream err = c.getErrorStream();
                if (err != null) {
                    try { // a SOAP 1.1 Fault comes with HTTP 500; report its faultstring
                        envelope.parse(err);
                    } catch (XmlPullParserException notXml) {
                        // fall through to the plain HTTP error
                    } finally {
                        err.close();
                    }
                }
                throw new IOException("HTTP " + code + " " + c.getResponseMessage() + " from " + url);
            }
            InputStream in = c.getInputStream();
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
