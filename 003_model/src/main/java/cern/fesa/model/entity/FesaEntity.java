package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlBasedDocument;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parent class of all FESA entities, which are
 * {@link XmlBasedDocument}s.
 *
 * @see cern.fesa.model.xml.XmlBasedDocument
 * @see cern.fesa.model.entity.header.Header
 */
public abstract class FesaEntity extends XmlBasedDocument {
    protected static final String XMLNS_XSI_ATTRIBUTE = "xmlns:xsi";
    protected static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String SCHEMA_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";
    
    /**
     * Identifiers start with a letter, followed by letters, digits or '_'. The qualified form
     * allows "::" pairs only, so "Ab::Cd" matches and "A:b" does not.
     */
    public static final String IDENTIFIER_REGEX = "[A-Za-z][A-Za-z0-9_]*";
    public static final String UPPERCASE_IDENTIFIER_REGEX = "[A-Z][A-Za-z0-9_]*";
    public static final String UPPERCASE_QUALIFIED_IDENTIFIER_REGEX = "[A-Z]([A-Za-z0-9_]|:{2})*";

    public static interface AttributeValue {
        boolean equalsValue(String value);
    }

    /**
     * The wildcard root lets every entity type share these paths, whatever its root tag.
     */
    static final String XPATH_INCLUDE = "/*/include";
    static final String XPATH_CREATOR = "/*/ownership/creator";
    
    public static final String ID_ATTR = "id";
    public static final String NAME_ATTR = "name";
    public static final String VALUE_ATTR = "value";
    
    public static final String LOGIN_ATTR = "login";

    protected FesaEntity(Document xmlDocument) {
        super(xmlDocument);
    }

    public abstract Header getHeader() throws FesaException;

    public String getName() throws FesaException {
        return getHeader().getName();
    }

    public void setName(String name) throws FesaException {
        getHeader().setName(name);
    }

    public Version getFesaVersion() throws FesaException {
        return getHeader().getFesaVersion();
    }

    public void setFesaVersion(Version version) throws FesaException {
        getHeader().setFesaVersion(version);
    }

    public Version getVersion() throws FesaException {
        return getHeader().getVersion();
    }

    public void setVersion(Version version) throws FesaException {
        getHeader().setVersion(version);
    }

    /**
     * Throws when the document has no ownership/creator element.
     */
    public void setCreator(String userName) throws FesaException {
        Element creator = getSingleElement(XPATH_CREATOR);

        if (creator != null) {
            creator.setAttribute(LOGIN_ATTR, userName);
        } else {
            throw new FesaException("Could not set document's creator");
        }
    }

    /**
     * Returns null when the creator element is missing. DOM getAttribute gives an empty string
     * when only the login attribute is absent.
     */
    public String getCreator() throws FesaException {
        Element creator = getSingleElement(XPATH_CREATOR);
        if (creator != null) {
            return creator.getAttribute(LOGIN_ATTR);
        }
        return null;
    }

    public File getSchema() throws FesaException {
        Element root = xmlDocument.getDocumentElement();

        try {
            // The schema attribute must hold a URL, and only its decoded path is kept:
            // "file:/x%20y/z.xsd" gives "/x y/z.xsd".
            URL schemaUrl = new URL(root.getAttribute(SCHEMA_ATTRIBUTE));
            return new File(schemaUrl.toURI().getPath());
        } catch (MalformedURLException | URISyntaxException e) {
            throw new FesaXmlException("Could not extract entity's schema", root, e);
        }
    }

    public void setSchema(File schema) throws FesaException {
        Element root = xmlDocument.getDocumentElement();

        try {
            // Declares the xsi prefix so that noNamespaceSchemaLocation resolves.
            root.setAttribute(XMLNS_XSI_ATTRIBUTE, XML_SCHEMA_NAMESPACE);
            root.setAttribute(SCHEMA_ATTRIBUTE, schema.toURI().toString());
        } catch (DOMException e) {
            throw new FesaXmlException("Could not set entity's schema", root, e);
        }
    }

    public Node getIncludeNode() throws FesaException {
        return getSingleNode(XPATH_INCLUDE);
    }

    public void setIncludeNode(Node includeNode) throws FesaException {
        Element root = xmlDocument.getDocumentElement();
        Node oldNode = getSingleNode(XPATH_INCLUDE);

        // Four cases: replace the existing include, insert the new one as the root's first child,
        // remove the existing one, or do nothing when both are null. A new node must belong to
        // this document, as DOM requires.
        if (oldNode != null && includeNode != null) {
            root.replaceChild(includeNode, oldNode);
        } else if (oldNode == null && includeNode != null) {
            root.insertBefore(includeNode, root.getFirstChild());
        } else if (oldNode != null && includeNode == null) {
            root.removeChild(oldNode);
        }
    }

    /**
     * Gets the names of all nodes returned by the {@code xPathQuery} query.
     *
     * @param xPathQuery
     *            the query to be used to fetch the nodes. The nodes must have a
     *            {@code name} attribute
     * @return the (sorted) set of values of the attributes {@code name} of the
     *         nodes fetched by the {@code xPathQuery}
     * @throws FesaException
     */
    protected SortedSet<String> getNameAttributes(String xPathQuery) throws FesaException {
        // Duplicate names collapse, and the result is sorted.
        return getAttributeValues(xPathQuery, NAME_ATTR);
    }
    
    /**
     * Returns a list of {@link DesignClassHeader}s this entity depends on.
     * Subclasses provide specific implementations.
     *
     * @return List of dependencies (empty by default)
     * @throws FesaException
     */
    public List<DesignClassHeader> getClassDependencies() throws FesaException {
        // Entities without class dependencies keep this empty list; DeployUnit returns its
        // classes.
        return new ArrayList<>();
    }
}
