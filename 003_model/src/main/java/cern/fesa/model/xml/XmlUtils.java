package cern.fesa.model.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads, writes and edits the XML documents of the back end. Parsing goes through Xerces, so
 * elements are Xerces DOM elements.
 */
public final class XmlUtils {
    private static final String XERCES_FACTORY = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

    private XmlUtils() {
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance(XERCES_FACTORY, XmlUtils.class.getClassLoader())
                .newDocumentBuilder();
    }

    public static Document buildDocument(File file) throws SAXException, ParserConfigurationException, IOException {
        return newBuilder().parse(file);
    }

    /**
     * Parses the given XML text.
     */
    public static Document buildDocument(String xml) throws SAXException, ParserConfigurationException, IOException {
        return newBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static void writeDocument(File file, Document document) throws TransformerException {
        // Through a stream, since the transformer would turn the File into a URI and lose spaces
        // and non-ASCII letters of its path.
        try (OutputStream out = new FileOutputStream(file)) {
            transform(document, new StreamResult(out));
        } catch (IOException e) {
            throw new TransformerException(e);
        }
    }

    public static String nodeToString(Node node) throws TransformerException {
        StringWriter writer = new StringWriter();
        transform(node, new StreamResult(writer));
        return writer.toString();
    }

    private static void transform(Node node, Result result) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(node), result);
    }

    /**
     * Puts newNode right after refNode, under refNode's parent.
     */
    public static void insertAfter(Node newNode, Node refNode) {
        refNode.getParentNode().insertBefore(newNode, refNode.getNextSibling());
    }

    /**
     * Creates an element of the given tag in parent's document and appends it to parent.
     */
    public static Node createChildElement(Node parent, String tagName) {
        Document document = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        return parent.appendChild(document.createElement(tagName));
    }
}
