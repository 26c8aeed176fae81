package cern.fesa.model.entity;

import cern.fesa.model.exception.FesaException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that extracts information from the design file.
 * 
 */
public class DesignClassUtils {

    /**
     * Tag names that mark a value item's data type. They are looked up among all descendants of
     * the value item.
     */
    public static Set<String> VALUE_ITEM_TYPE_TAGS = new HashSet<>(Arrays.asList("scalar",
            "array", "array2D", "builtin-type-scalar",
            "builtin-type-array", "custom-type-scalar", "custom-type-array",
            "custom-type-array2D", "function", "function-list"));

    /**
     * Checks if the value item is contained in the given property
     * @param name Name of the value item to be searched for
     * @param propertyElement Property to search through
     * @return True, if the value item with the given name is part of the property
     */
    public static boolean containsValueItem(String name, Element propertyElement) {
        // getElementsByTagName searches all descendants, so nested value items also count. Every
        // value-item is expected to have a "name" attribute.
        NodeList n = propertyElement.getElementsByTagName("value-item");
        for (int i = 0; i < n.getLength(); i++) {
            String nodeName = n.item(i).getAttributes().getNamedItem("name").getNodeValue();
            if (nodeName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if two value items have the same data type. For functions, we do not allow
     * any data types as arguments, they have to match exactly.
     * @param valueItem1 Value item 1 to be compared
     * @param valueItem2 Value item 2 to be compared
     * @return True, if the two given value items have the same data type
     */
    public static boolean haveSameDataType(Element valueItem1, Element valueItem2) {
        // The result is decided by the first tag, in the set's iteration order, that appears
        // exactly once in both items. Tags that are missing from either item, or repeated, are
        // skipped. If no tag qualifies, the result is false.
        for (String dataTypeTag : VALUE_ITEM_TYPE_TAGS) {
            NodeList nodeList1 = valueItem1.getElementsByTagName(dataTypeTag);
            NodeList nodeList2 = valueItem2.getElementsByTagName(dataTypeTag);
            if (nodeList1.getLength() == 1 && nodeList2.getLength() == 1) {
                String type1 = getDataTypeFromElement((Element)nodeList1.item(0));
                String type2 = getDataTypeFromElement((Element)nodeList2.item(0));
                return type1.equals(type2);
            }
        }
        return false;
    }

    /**
     * Retrieves the data type from the given element, i.e. the value of the first
     * attribute whose name contains 'type'.
     * @param valueItemType Element containing the data type
     * @return Data type of the given element
     */
    private static String getDataTypeFromElement(Element valueItemType) {
        NamedNodeMap attributes = valueItemType.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attributeNode = attributes.item(i);
            // Any attribute whose name contains "type" counts, for example "type" or "data-type".
            // The first one in the attribute map wins. With none, the method throws.
            if (attributeNode.getNodeName().contains("type")) {
                return attributeNode.getNodeValue();
            }
        }
        throw new IllegalArgumentException("Data type not found in element");
    }

    /**
     * Maps a field category to the property category it belongs to:
     * acquisition and configuration fields map to acquisition, setting fields to setting.
     * @param fieldCategory Field that the property should be retrieved for
     * @return Property category of the given field
     */
    public static DesignClass.PropertyCategory getFieldPropertyCategory(DesignClass.FieldCategory fieldCategory) throws FesaException {
        DesignClass.PropertyCategory propertyCategory;
        // Configuration fields share the acquisition category. Any other field category throws.
        if (fieldCategory.equals(DesignClass.FieldCategory.AQUISITION_FIELD) || fieldCategory.equals(DesignClass.FieldCategory.CONFIGURATION_FIELD)) {
            propertyCategory = DesignClass.PropertyCategory.ACQUISITION;
        } else if (fieldCategory.equals(DesignClass.FieldCategory.SETTING_FIELD)) {
            propertyCategory = DesignClass.PropertyCategory.SETTING;
        } else {
            throw new FesaException("Unsupported field type: " + fieldCategory);
        }
        return propertyCategory;
    }
    
    /**
     * Same as {@link DesignClassUtils#getFieldPropertyCategory(DesignClass.FieldCategory)} but retrieves the GSI
     * @param fieldCategory  Field that the GSI should be retrieved for
     * @return GSI property category of the given field
     * @throws FesaException 
     */
    public static DesignClass.PropertyCategory getFieldGSIPropertyCategory(DesignClass.FieldCategory fieldCategory) throws FesaException {
        DesignClass.PropertyCategory propertyCategory;
        // Same split as getFieldPropertyCategory, but mapped to the GSI categories.
        if (fieldCategory.equals(DesignClass.FieldCategory.AQUISITION_FIELD) || fieldCategory.equals(DesignClass.FieldCategory.CONFIGURATION_FIELD)) {
            propertyCategory = DesignClass.PropertyCategory.GSI_ACQUISITION;
        } else if (fieldCategory.equals(DesignClass.FieldCategory.SETTING_FIELD)) {
            propertyCategory = DesignClass.PropertyCategory.GSI_SETTING;
        } else {
            throw new FesaException("Unsupported field type: " + fieldCategory);
        }
        return propertyCategory;
    }
}
