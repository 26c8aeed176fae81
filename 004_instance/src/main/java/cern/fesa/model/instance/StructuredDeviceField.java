package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of StructuredDeviceField in FESA.
 * 
 */
public interface StructuredDeviceField extends DeviceFieldInstance {

    public List<String> getAttributes();

    /**
     * Takes a name from getAttributes; values are strings, like the field itself.
     */
    public String getValue(String attributeName);

}
