/*
 * Wraps XML payloads in a SOAP envelope, posts it over HTTP and returns the reply as text. The
 * sendSoapBody overloads build the envelope, either from text or through buildEnvelope, and pass
 * its text to the String sendSoapEnvelope. That method parses the text into a SOAPMessage with
 * fixed MIME headers and hands it to the SOAPMessage overload, which runs the blocking call on a
 * RunConnect thread and waits at most the sum of two configured timeouts. The reply is written out
 * as UTF-8 text and, when failOnError is set, scanned for soap:Fault elements, which become a
 * SoapUtilException.
 */
package com.valritix.unifo.bridge.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Отправляет SOAP запрос на указанный адрес и возвращает ответ
 * Не потоко-безопасный!
 *
 */
public class SoapUtil {
    private static Logger log = LoggerFactory.getLogger(SoapUtil.class);
    private static final String ENCODING = "UTF-8";

    public static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String EBPP_NAMESPACE = "http://valritix.com/ebpp/schema/";

    /**
     * The prefix declares the soap namespace so that the path constants can be given to XmlBeans
     * selectPath; each path starts at $this, the document being queried.
     */
    public static final String XPATH_PREFIX = "declare namespace soap='" + SOAP_NAMESPACE + "';";
    public static final String XPATH_ENVELOPE = XPATH_PREFIX + "$this/soap:Envelope";
    public static final String XPATH_HEADER = XPATH_PREFIX + "$this/soap:Envelope/soap:Header";
    public static final String XPATH_BODY = XPATH_PREFIX + "$this/soap:Envelope/soap:Body";
    public static final String XPATH_FAULT = XPATH_PREFIX + "$this/soap:Envelope/soap:Body/soap:Fault";

    public static final QName ENVELOPE = new QName(SOAP_NAMESPACE, "Envelope");
    public static final QName HEADER = new QName(SOAP_NAMESPACE, "Header");
    public static final QName BODY = new QName(SOAP_NAMESPACE, "Body");


    /**
     * When true, a reply that contains a soap:Fault is thrown as a SoapUtilException instead of
     * being returned; getInstance sets it to true.
     */
    private boolean failOnError;

    /**
     * Each call returns a new instance and sets the two JVM-wide system properties again, so they
     * affect the whole process and not just this instance.
     */
    public static SoapUtil getInstance() {
        System.setProperty("com.sun.xml.internal.ws.client.BindingProviderProperties.REQUEST_TIMEOUT", "30");
        System.setProperty("com.sun.xml.internal.ws.developer.JAXWSProperties.CONNECT_TIMEOUT", "30");
        return new SoapUtil(true);
    }


    private SoapUtil(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public String sendSoapBody(String destination, String bodyContent) {
        return sendSoapBody(destination, null, bodyContent);
    }

    public String sendSoapBody(String destination, String headerContent, String bodyContent) {
        XmlObject envelope;
        envelope = XmlObject.Factory.newInstance();
        XmlCursor cursor = envelope.newCursor();
        try {
            // Moves the cursor from the document start to its end token, so beginElement makes
            // Envelope the root and leaves the cursor inside it; Header and Body are then added as
            // its children in that order. The header and body strings are inserted as text values,
            // so any markup in them is escaped when serialized, not nested as elements.
            cursor.toNextToken();
            cursor.beginElement(ENVELOPE);
            // A null header still yields an empty Header element.
            if (headerContent == null){
                cursor.insertElement(HEADER);
            } else {
                cursor.insertElementWithText(HEADER, headerContent);
            }
            cursor.insertElementWithText(BODY, bodyContent);
            return sendSoapEnvelope(destination, envelope.toString());
        } finally{
            cursor.dispose();
        }
    }

    public String sendSoapBody(String destination, XmlObject bodyContent){
        return sendSoapBody(destination, null, bodyContent);
    }

    public String sendSoapBody(String destination, XmlObject headerContent, XmlObject bodyContent){
        XmlObject envelope = buildEnvelope(headerContent, bodyContent);
        return sendSoapEnvelope(destination, envelope.toString());
    }


    public SOAPMessage sendSoapEnvelope(String origDestination, SOAPMessage soapMessage) throws Exception{
        SOAPConnection connection = null;
        try {

            if (log.isDebugEnabled()) {
                log.debug("SOAP message to " + origDestination);
            }
            // Both timeouts are read in seconds; a missing or non-numeric property makes
            // Integer.parseInt throw NumberFormatException, which is not a SOAPException and
            // leaves this method unwrapped.
            int connectTimeout = Integer.parseInt(PropertyUtil.getInstance().getProperty("unifo.bridge.connectTimeout"));
            int readTimeout = Integer.parseInt(PropertyUtil.getInstance().getProperty("unifo.bridge.readTimeout"));
            SOAPConnectionFactory factory = SOAPConnectionFactory.newInstance();
            connection = factory.createConnection();
            // Whenever the SOAP connection opens this URL, the handler builds a fresh URL from the
            // same text with the default handler and applies the timeouts in milliseconds, e.g. 10
            // and 60 seconds give 10000 and 60000 ms. The cast to HttpURLConnection only succeeds
            // for HTTP-based schemes.
            URL endpoint = new URL(null, origDestination, new URLStreamHandler() {
                protected URLConnection openConnection(URL url) throws IOException {
                    URL cloneUrl = new URL(url.toString());
                    HttpURLConnection cloneConnection = (HttpURLConnection) cloneUrl.openConnection();
                    cloneConnection.setConnectTimeout(connectTimeout * 1000);
                    cloneConnection.setReadTimeout(readTimeout * 1000);
                    return cloneConnection;
                }
            });
            log.debug("readTimeout = " + readTimeout);
            // вызов в отдельном потоке, ожидание не дольше суммы таймаутов
            RunConnect runConnect = new RunConnect(connection, soapMessage, endpoint);
            Thread t = new Thread(runConnect);
            t.start();
            // With 10 and 60 seconds this waits at most 70000 ms; if both are 0 the argument is 0
            // and join waits with no limit. The worker thread is not interrupted when the wait
            // ends.
            t.join((connectTimeout + readTimeout) * 1000);
            SOAPMessage resp = runConnect.getResponse();
            log.debug("response received " + (resp != null));
            // A SOAPException from the call inside RunConnect is rethrown with its cause; a null
            // reply without one means the call is still running.
            if (runConnect.getError() != null) {
                throw runConnect.getError();
            }
            if (resp == null) {
                throw new SoapUtilException("timeout expired");
            }
            return resp;
        } catch (SOAPException e) {
            log.error("Exception catched. Message:", e);
            throw new SoapUtilException(e);
        } finally {
            // Runs on every path, including the timeout path, where the worker thread may still be
            // inside call.
            if (connection != null) {
                connection.close();
                log.debug("connection closed");
            }
        }
    }

    /**
     * Runs the blocking call on its own thread. A SOAPException is logged, leaves response null
     * and is kept for the caller.
     */
    class RunConnect implements Runnable {

        private SOAPConnection connection;
        private SOAPMessage soapMessage;
        private URL endpoint;
        /**
         * Written by the worker thread and read by the caller after join; when the thread has
         * ended, join makes these writes visible to the caller.
         */
        private SOAPMessage response;
        private SOAPException error;

        public RunConnect(SOAPConnection connection, SOAPMessage soapMessage, URL endpoint) {
            this.connection = connection;
            this.soapMessage = soapMessage;
            this.endpoint = endpoint;
        }

        /**
         * On return, at most one of response and error is set. A runtime exception from call ends
         * the thread with both still null, which the caller reports as "timeout expired".
         */
        public void run() {
            try {
                response = connection.call(soapMessage, endpoint);

            } catch (SOAPException e) {
                log.error(e.getMessage(), e);
                error = e;
            }
        }

        public SOAPMessage getResponse() {
            return response;
        }

        public SOAPException getError() {
            return error;
        }
    }

    /**
     * Отправляет текстовое сообщение SOAPEnvelope на сервис по URL origDestination
     * @param soapMessage - текстовое сообщение, содержащее SOAPEnvelope
     * @return - ответ сервиса
     */
    public String sendSoapEnvelope(String origDestination, String soapMessage){
        try {
            if (log.isDebugEnabled()) {
                log.debug("SOAP message to " + origDestination);
            }

            // The same content type and SOAPAction are sent for every destination.
            MimeHeaders mimeHeaders = new MimeHeaders();
            mimeHeaders.addHeader("content-type", "text/xml;charset="+ENCODING);
            mimeHeaders.addHeader("SOAPAction", "http://mirono.ru/SmevUnifoService/UnifoTransferMsg");
            
            // Encoded in UTF-8 to match the charset in the content-type header.
            InputStream mesStream = new ByteArrayInputStream(soapMessage.getBytes(ENCODING));
            SOAPMessage message;
            try {
                MessageFactory messageFactory = MessageFactory.newInstance();
                message = messageFactory.createMessage(mimeHeaders, mesStream);
            } finally{
                mesStream.close();
            }

            SOAPMessage reply = sendSoapEnvelope(origDestination, message);
            
            String replyText;
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            try {
                reply.writeTo(bs);
                // The reply is serialized with writeTo and decoded as UTF-8, the same encoding
                // used for the request.
                replyText = bs.toString(ENCODING);
            } finally {
                bs.close();
            }

            if (log.isDebugEnabled()) {
                log.debug("Got reply: " + replyText);
            }

            if (failOnError) {
                // checkFaults parses the reply text a second time into an XmlObject.
                checkFaults(replyText, origDestination);
            }

            return replyText;
        } catch(SOAPException e){
            log.debug("Message:" +soapMessage);
            throw new SoapUtilException(e);
        } catch (XmlException e){
            log.debug("Message:" +soapMessage);
            throw new SoapUtilException(e);
        } catch (IOException e) {
            log.debug("Message:" +soapMessage);
            throw new SoapUtilException(e);
        } catch (Exception e){
            log.debug("Message:" +soapMessage);
            throw new SoapUtilException(e.getMessage());
        }
    }

    /**
     * Unlike the String overloads, the header object is moved directly under Envelope, so it has
     * to be the Header element itself, while the body payload is placed inside a newly created
     * Body. moveXml takes the first item after each object's document start out of that object,
     * leaving it without that content. A null header gives an empty Header, and a null payload
     * gives an empty Body.
     */
    public static XmlObject buildEnvelope(XmlObject header, XmlObject bodyPayload){
        XmlCursor cursor = null;
        XmlCursor headerCur = null;
        XmlCursor bodyCur = null;

        try {

            XmlObject envelope = XmlObject.Factory.newInstance();
            cursor = envelope.newCursor();

            cursor.toNextToken();
            cursor.beginElement(ENVELOPE);
            if (header != null) {
                headerCur = header.newCursor();

                headerCur.toNextToken();
                headerCur.moveXml(cursor);
            } else {
                cursor.insertElement(HEADER);
            }
            // beginElement leaves the cursor inside Body, so the moved payload becomes Body's
            // child rather than its sibling.
            cursor.beginElement(BODY);
            if (bodyPayload != null) {
                bodyCur = bodyPayload.newCursor();

                bodyCur.toNextToken();
                bodyCur.moveXml(cursor);
            }
            return envelope;
        } finally {
            // All three cursors are disposed, even when moveXml or cursor creation throws.
            if (cursor != null) {
                cursor.dispose();
            }
            if (bodyCur != null) {
                bodyCur.dispose();
            }
            if (headerCur != null) {
                headerCur.dispose();
            }
        }

    }

    /**
     * Each fault adds a newline, then the text of its unqualified faultcode children each followed
     * by a space, then its faultstring text. For example, one fault with code soap:Server and
     * string Internal against destination D gives "Error in [D]: ", a newline and "soap:Server
     * Internal". The whole reply is logged at info before the exception is thrown.
     */
    private void checkFaults(String replyText, String destination) throws XmlException{
        XmlObject replyXml = XmlObject.Factory.parse(replyText);
        XmlObject[] faults = replyXml.selectPath(XPATH_FAULT);

        if (faults.length > 0){
            log.info (String.format("Service [%1$s] replied with faults%n%2$s", destination, replyText));

            StringBuffer msg = new StringBuffer("Error in ["+destination+"]: ");
            for (XmlObject f : faults) {
                msg.append("\n");
                for (XmlObject code : f.selectChildren(null, "faultcode")){
                    msg.append(code.newCursor().getTextValue()).append(' ');
                }
                for (XmlObject description : f.selectChildren(null, "faultstring")){
                    msg.append(description.newCursor().getTextValue());
                }
            }
            throw new SoapUtilException(msg.toString());
        }
    }


    /**
     * Allows a caller to get raw fault replies back instead of an exception.
     */
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }
}
