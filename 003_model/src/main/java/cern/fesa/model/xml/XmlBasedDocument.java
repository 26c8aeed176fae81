package cern.fesa.model.xml;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A document held as a DOM tree and queried with XPath. Queries are evaluated from the document
 * node, so both "/root/a" and "root/a" reach the same nodes.
 */
public abstract class XmlBasedDocument {
    protected Document xmlDocument;

    protected XmlBasedDocument(Document xmlDocument) {
        this.xmlDocument = xmlDocument;
    }

    public Document getXmlDocument() {
        return xmlDocument;
    }

    public List<Node> getNodes(String xPathQuery) throws FesaException {
        try {
            NodeList nodeList = XPathAPI.selectNodeList(xmlDocument, xPathQuery);
            List<Node> nodes = new ArrayList<>(nodeList.getLength());
            for (int i = 0; i < nodeList.getLength(); i++) {
                nodes.add(nodeList.item(i));
            }
            return nodes;
        } catch (TransformerException e) {
            throw new FesaXmlException("Could not evaluate " + xPathQuery, e);
        }
    }

    /**
     * The first node the query selects, or null.
     */
    public Node getSingleNode(String xPathQuery) throws FesaException {
        List<Node> nodes = getNodes(xPathQuery);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * The first element the query selects, or null.
     */
    public Element getSingleElement(String xPathQuery) throws FesaException {
        List<Element> elements = getElements(xPathQuery);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * The selected nodes that are elements, in document order.
     */
    public List<Element> getElements(String xPathQuery) throws FesaException {
        List<Element> elements = new ArrayList<>();
        for (Node node : getNodes(xPathQuery)) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    public List<String> getTagNames(String xPathQuery) throws FesaException {
        List<String> tagNames = new ArrayList<>();
        for (Element element : getElements(xPathQuery)) {
            tagNames.add(element.getTagName());
        }
        return tagNames;
    }

    /**
     * Values of the attribute on the selected elements that carry it.
     */
    public SortedSet<String> getAttributeValues(String xPathQuery, String attributeName) throws FesaException {
        SortedSet<String> values = new TreeSet<>();
        for (Element element : getElements(xPathQuery)) {
            if (element.hasAttribute(attributeName)) {
                values.add(element.getAttribute(attributeName));
            }
        }
        return values;
    }
}
