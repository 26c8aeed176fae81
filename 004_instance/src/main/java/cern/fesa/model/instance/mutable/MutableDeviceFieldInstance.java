/*
 * Writable device field whose owner is narrowed to MutableDeviceInstance.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceFieldInstance;
import cern.fesa.model.instance.util.DeviceFieldCategory;

public interface MutableDeviceFieldInstance extends DeviceFieldInstance, MutableFieldInstance {

    @Override
    public MutableDeviceInstance getDeviceInstance();

    /**
     * MutableDataStore.addField is a separate method, the one that adds a field to a device's
     * field list.
     */
    void setDeviceInstance(MutableDeviceInstance deviceInstance);

    void setCategory(DeviceFieldCategory category);
}
