/*
 * Stand-in for the ksoap2 client library: writes a SoapObject as a SOAP 1.1 request and reads the
 * service's reply (the text of the single result element, or a Fault).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * ASP.NET style: when true the request element declares its namespace as the default one, so
     * the property elements are in it too. When false only the request element is qualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Returns the text of the reply's result element ("" when it is empty or absent), or null
     * before any reply was read.
     *
     * @throws SoapFault when the reply was a SOAP Fault; its message is the fault string
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    /** The request document, UTF-8 encoded. */
    public byte[] createRequestData() {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IllegalStateException("No SoapObject set with setOutputSoapObject");
        }
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag;
        if (dotNet) {
            tag = request.getName();
            xml.append('<').append(tag).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        } else {
            tag = "n0:" + request.getName();
            xml.append('<').append(tag).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
        }
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>');
            if (value != null) {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a reply envelope into bodyIn: a SoapFault when the Body's first element is a Fault,
     * otherwise the text of the first child of the Body's first element.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        boolean inBody = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                int depth = parser.getDepth();
                boolean soapElement = ENV.equals(parser.getNamespace());
                if (depth == 1 && !(soapElement && "Envelope".equals(parser.getName()))) {
                    throw new XmlPullParserException("Not a SOAP 1.1 Envelope: " + parser.getName());
                } else if (depth == 2 && soapElement && "Body".equals(parser.getName())) {
                    inBody = true;
                } else if (depth == 3 && inBody) {
                    bodyIn = soapElement && "Fault".equals(parser.getName())
                            ? readFault(parser) : readFirstChildText(parser);
                    return;
                }
            } else if (event == XmlPullParser.END_TAG && inBody && parser.getDepth() == 2) {
                bodyIn = "";
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("No SOAP Body in the reply");
    }

    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String text = null;
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unterminated Fault");
            }
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                String name = parser.getName();
                String value = readText(parser);
                if ("faultcode".equals(name)) {
                    code = value.trim();
                } else if ("faultstring".equals(name)) {
                    text = value;
                }
            }
            event = parser.next();
        }
        return new SoapFault(code, text);
    }

    /** At the response element: the text of its first child element, "" when it has none. */
    private static String readFirstChildText(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unterminated response element");
            }
            if (event == XmlPullParser.START_TAG) {
                return readText(parser);
            }
            event = parser.next();
        }
        return "";
    }

    /** At a start tag: all text inside the element, up to its end tag. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unterminated element");
            }
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        return text.toString();
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
