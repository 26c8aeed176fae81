package cern.fesa.model.instance;

import cern.fesa.model.instance.util.DeviceFieldCategory;

/**
 * Instance representation of DeviceFieldInstance in FESA.
 * 
 */
public interface DeviceFieldInstance extends FieldInstance {

    /**
     * Device instance this field is a part of
     */
    public DeviceInstance getDeviceInstance();

    /**
     * Category of this field; changed through MutableDeviceFieldInstance.setCategory.
     */
    public DeviceFieldCategory getCategory();

}
