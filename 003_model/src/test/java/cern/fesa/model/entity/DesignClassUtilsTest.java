/*
 * Checks the value-item helpers on one parsed setting property, and the property categories that
 * each design field category maps to.
 */
package cern.fesa.model.entity;

import static cern.fesa.model.entity.DesignClassUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.entity.DesignClass.FieldCategory;
import cern.fesa.model.xml.XmlUtils;
import org.junit.jupiter.api.Test;
import org.w3c.dom.*;

class DesignClassUtilsTest {

    @Test
    void valueItemsAndFieldCategories() throws Exception {
        Element property = XmlUtils.buildDocument("<setting-property name='Setting'>"
                + "<value-item name='a'><data><scalar type='int32_t'/></data></value-item>"
                + "<value-item name='b'><scalar type='int32_t'/></value-item><value-item name='c'><scalar type='double'/></value-item>"
                + "<value-item name='d'/></setting-property>").getDocumentElement();
        NodeList items = property.getElementsByTagName("value-item");
        Element a = (Element) items.item(0);
        // The lookup matches value-item names only; the property's own name does not count.
        assertTrue(containsValueItem("c", property));
        assertFalse(containsValueItem("Setting", property));
        // The types match whether or not the scalar is wrapped in data, but differ for a double
        // scalar and for an item with no type at all.
        assertTrue(haveSameDataType(a, (Element) items.item(1)));
        assertFalse(haveSameDataType(a, (Element) items.item(2)));
        assertFalse(haveSameDataType(a, (Element) items.item(3)));

        String categories = "";
        // The expected text lists every value in declaration order, so adding a category changes
        // it.
        for (FieldCategory field : FieldCategory.values()) {
            categories += field + ":" + getFieldPropertyCategory(field) + "/" + getFieldGSIPropertyCategory(field) + " ";
        }
        // Acquisition and configuration fields both map to the acquisition categories; only
        // setting fields map to the setting ones.
        assertEquals("AQUISITION_FIELD:ACQUISITION/GSI_ACQUISITION CONFIGURATION_FIELD:ACQUISITION/GSI_ACQUISITION "
                + "SETTING_FIELD:SETTING/GSI_SETTING ", categories);
    }
}
