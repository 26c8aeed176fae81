/*
 * Wraps an instantiation-unit document and reads it through a header with the deploy-unit prefix,
 * so the header's name comes from deploy-unit-name. Unlike the other headers, the version here is
 * a single deploy-unit-version element holding dotted text such as 1.0.0, not three separate
 * numbers. Class names come from the name attributes of the class elements under classes, and
 * devices from the device-instance elements inside them.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The instantiation of a deploy unit on one front end (.instance, and .instancesubset). Its name
 * and version are those of its deploy unit.
 */
public class InstantiationClass extends FesaEntity {
    public static final String ROOT_TAG = "instantiation-unit";

    static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/information";
    static final String XPATH_CLASS = "/" + ROOT_TAG + "/classes/class";
    /**
     * Matches the devices of every class at once.
     */
    static final String XPATH_DEVICE = XPATH_CLASS + "/device-instance";

    private static final String DEPLOY_UNIT_VERSION_TAG = "deploy-unit-version";

    /**
     * The information element, whose version is the single deploy-unit-version.
     */
    private static class InstantiationHeader extends Header {
        InstantiationHeader(Element headerRoot) {
            super(headerRoot, "deploy-unit");
        }

        @Override
        public Version getVersion() throws FesaException {
            // parseVersion turns bad text into FesaXmlException; for example "1.0.0" gives 1.0.0
            // and "DEV" gives the development version.
            return parseVersion(getChildText(DEPLOY_UNIT_VERSION_TAG));
        }

        @Override
        public void setVersion(Version version) {
            // Writes the whole version as one text, for example 1.0.0, appending the element when
            // it is missing.
            setChildText(DEPLOY_UNIT_VERSION_TAG, version.toString());
        }

        /**
         * Lets the outer class use the protected getChildText for server-name and fec-name; a
         * missing element throws.
         */
        String getText(String tagName) throws FesaException {
            return getChildText(tagName);
        }
    }

    public InstantiationClass(Document xmlDocument) {
        super(xmlDocument);
    }

    @Override
    public Header getHeader() throws FesaException {
        Element headerRoot = getSingleElement(XPATH_INFORMATION);

        if (headerRoot != null) {
            return new InstantiationHeader(headerRoot);
        }

        throw new FesaXmlException("Could not extract instantiation information", xmlDocument);
    }

    public String getDeployUnitName() throws FesaException {
        return getName();
    }

    public Version getDeployUnitVersion() throws FesaException {
        return getVersion();
    }

    public String getServerName() throws FesaException {
        // The cast holds because getHeader above builds only an InstantiationHeader.
        return ((InstantiationHeader) getHeader()).getText("server-name");
    }

    public String getFecName() throws FesaException {
        return ((InstantiationHeader) getHeader()).getText("fec-name");
    }

    public List<String> getClassNames() throws FesaException {
        // Copies the names into a new list, so a caller can change it.
        return new ArrayList<>(getNameAttributes(XPATH_CLASS));
    }

    public List<Element> getAllDeviceElements() throws FesaException {
        return getElements(XPATH_DEVICE);
    }

    /**
     * The first device of that name in any class, or null.
     */
    public Element getAnyDeviceElement(String deviceName) throws FesaException {
        // Linear search over every device element, comparing each one's name attribute.
        for (Element device : getAllDeviceElements()) {
            if (device.getAttribute(NAME_ATTR).equals(deviceName)) {
                return device;
            }
        }
        return null;
    }
}
