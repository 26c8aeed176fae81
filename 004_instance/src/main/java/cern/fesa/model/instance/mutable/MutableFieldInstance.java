/*
 * Writable field with settable name, id reference and string value, read back through
 * getValueAsString.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.FieldInstance;

public interface MutableFieldInstance extends FieldInstance, MutableIdRef {

    void setName(String name);

    void setValue(String value);
}
