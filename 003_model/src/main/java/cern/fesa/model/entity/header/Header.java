/*
 * Reads and writes an entity's identity as child elements of one DOM element, building each tag
 * from the prefix the subclass gives, so a class header reads class-name and a deploy-unit header
 * reads deploy-unit-name. Reads go through getChildText, which trims the text and throws
 * FesaXmlException when the element is missing; numbers go through getIntChild or parseVersion, so
 * bad text also ends in FesaXmlException. Writes go through setChildText, which updates the first
 * matching child or appends a new one, so a header can be filled in on a bare element.
 */
package cern.fesa.model.entity.header;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The identity of an entity, read from and written to the children of one element: the name, the
 * version ("prefix-name", "prefix-major-version", "prefix-minor-version", "prefix-tiny-version")
 * and the framework version ("fesa-version").
 */
public abstract class Header {
    protected static final String FESA_VERSION_TAG = "fesa-version";

    /**
     * Writes change this element in its document directly; subclasses share it.
     */
    protected final Element headerRoot;
    private final String prefix;

    protected Header(Element headerRoot, String prefix) {
        this.headerRoot = headerRoot;
        this.prefix = prefix;
    }

    public Element getHeaderRoot() {
        return headerRoot;
    }

    public String getName() throws FesaException {
        return getChildText(prefix + "-name");
    }

    public void setName(String name) throws FesaException {
        setChildText(prefix + "-name", name);
    }

    public Version getVersion() throws FesaException {
        // Combines the three prefix elements; for example 1, 0 and 0 give 1.0.0, and each must
        // parse as an int.
        return new Version(getMajorVersion(), getMinorVersion(), getTinyVersion());
    }

    public void setVersion(Version version) throws FesaException {
        // Each part is written separately; a DEV version holds Integer.MAX_VALUE in every part, so
        // those numbers are written here, not the word DEV.
        setChildText(prefix + "-major-version", Integer.toString(version.major));
        setChildText(prefix + "-minor-version", Integer.toString(version.minor));
        setChildText(prefix + "-tiny-version", Integer.toString(version.tiny));
    }

    public int getMajorVersion() throws FesaException {
        return getIntChild(prefix + "-major-version");
    }

    public int getMinorVersion() throws FesaException {
        return getIntChild(prefix + "-minor-version");
    }

    public int getTinyVersion() throws FesaException {
        return getIntChild(prefix + "-tiny-version");
    }

    public Version getFesaVersion() throws FesaException {
        // Unlike the entity version, the framework version is one element holding dotted text such
        // as 7.3.0.
        return parseVersion(getChildText(FESA_VERSION_TAG));
    }

    public void setFesaVersion(Version version) throws FesaException {
        setChildText(FESA_VERSION_TAG, version.toString());
    }

    protected Version parseVersion(String text) throws FesaException {
        try {
            // NumberFormatException is an IllegalArgumentException, so text like 1.x.3 is caught
            // here as well as text with the wrong number of parts.
            return new Version(text);
        } catch (IllegalArgumentException e) {
            throw new FesaXmlException("Invalid version " + text, headerRoot, e);
        }
    }

    private int getIntChild(String tagName) throws FesaException {
        String text = getChildText(tagName);
        try {
            // The text is already trimmed, so " 2 " parses as 2, while "2.0" throws and is
            // reported with its tag name.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new FesaXmlException("Invalid " + tagName + " " + text, headerRoot, e);
        }
    }

    /**
     * The trimmed text of the first child element with this tag; throws when there is none.
     */
    protected String getChildText(String tagName) throws FesaException {
        Element child = getChild(tagName);
        if (child == null) {
            throw new FesaXmlException("Missing " + tagName, headerRoot);
        }
        return child.getTextContent().trim();
    }

    /**
     * Sets the text of the first child element with this tag, appending the element if missing.
     */
    protected void setChildText(String tagName, String text) {
        Element child = getChild(tagName);
        if (child == null) {
            // The new element goes at the end of the header, after all existing children.
            child = (Element) headerRoot.appendChild(headerRoot.getOwnerDocument().createElement(tagName));
        }
        child.setTextContent(text);
    }

    protected Element getChild(String tagName) {
        // Only direct children are searched, and the tag is compared with the full node name,
        // including any namespace prefix.
        for (Node node = headerRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
