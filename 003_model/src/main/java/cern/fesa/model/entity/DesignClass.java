/*
 * Wraps a class design document whose root is equipment-model and reads its identity from the
 * single information element. The header built there uses the class prefix, so the name and
 * version come from class-name and the class major, minor and tiny version elements.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class design (.design, and .subset for a subset of a class).
 */
public class DesignClass extends FesaEntity {
    /**
     * The root tag FesaEntityFactory matches to build a DesignClass.
     */
    public static final String ROOT_TAG = "equipment-model";

    static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/information";

    public static enum PropertyCategory {
        ACQUISITION, SETTING, GSI_ACQUISITION, GSI_SETTING
    }

    public static enum FieldCategory {
        AQUISITION_FIELD, CONFIGURATION_FIELD, SETTING_FIELD
    }

    /**
     * Types of a design constant, as its type attribute writes them.
     */
    public static enum ConstantType {
        /**
         * toString gives the attribute text rather than the constant's name.
         */
        STRING("string");

        private final String type;

        private ConstantType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public DesignClass(Document xmlDocument) {
        super(xmlDocument);
    }

    @Override
    public Header getHeader() throws FesaException {
        // When no information element is found, the method throws FesaXmlException naming the
        // document instead of returning a header with nothing to read.
        Element headerRoot = getSingleElement(XPATH_INFORMATION);

        if (headerRoot != null) {
            return new DesignClassHeader(headerRoot);
        }

        throw new FesaXmlException("Could not extract class information", xmlDocument);
    }
}
