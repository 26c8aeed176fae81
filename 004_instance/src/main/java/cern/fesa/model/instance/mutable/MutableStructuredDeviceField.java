/*
 * Writable structured field that stores string values keyed by attribute name.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.StructuredDeviceField;

public interface MutableStructuredDeviceField extends MutableDeviceFieldInstance, StructuredDeviceField {
    void setAttribute(String attributeName, String attributeValue);

    /**
     * Counterpart of setAttribute; getAttributes lists the current names.
     */
    void removeAttribute(String attributeName);
}
