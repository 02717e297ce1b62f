// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: ksoap2-android
// is an outside library that no package registry reachable here serves, so this small source copy
// replaces it. It writes the body as plain nested elements and reads replies with javax.xml DOM.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the response element, or null when there is none. */
    public Object getResponse() {
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /** Writes the whole envelope with bodyOut inside the Body. */
    public void write(Writer w) throws IOException {
        w.write("<v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            writeObject(w, so.getName(), so);
        }
        w.write("</v:Body></v:Envelope>");
    }

    private static void writeObject(Writer w, String tag, SoapObject so) throws IOException {
        w.write("<" + tag);
        String ns = so.getNamespace();
        if (ns != null && ns.length() > 0) {
            w.write(" xmlns=\"" + escape(ns) + "\"");
        }
        w.write(">");
        for (int i = 0; i < so.values.size(); i++) {
            Object v = so.values.get(i);
            String pname = so.names.get(i);
            if (v instanceof SoapObject) {
                writeObject(w, pname, (SoapObject) v);
            } else if (v != null) {
                w.write("<" + pname + ">" + escape(v.toString()) + "</" + pname + ">");
            }
        }
        w.write("</" + tag + ">");
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parses a reply into bodyIn (the Body's first element). A SOAP Fault becomes an IOException
     * carrying its faultstring; XML that does not parse becomes an XmlPullParserException.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            try { // not every platform (Android) knows this feature
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throw on fatal errors, print nothing
            doc = b.parse(in);
        } catch (SAXException e) {
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new IOException(e.toString());
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element resp = body == null ? null : firstChild(body, null);
        if (resp == null) {
            throw new XmlPullParserException("no SOAP Body element in reply");
        }
        if ("Fault".equals(resp.getLocalName())) {
            Element fs = firstChild(resp, "faultstring");
            throw new IOException("SOAP Fault: " + (fs == null ? "" : fs.getTextContent()));
        }
        bodyIn = read(resp);
    }

    /** An element with child elements becomes a SoapObject; one without becomes its text. */
    private static Object read(Element e) {
        if (firstChild(e, null) == null) {
            return e.getTextContent();
        }
        SoapObject so = new SoapObject(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(),
                e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                so.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return so;
    }

    /** First child element, with the given local name when name is not null. */
    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
