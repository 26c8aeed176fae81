/*
 * Device id whose integer value can be changed through setId.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceId;

public interface MutableDeviceId extends DeviceId {

    void setId(int id);
}
