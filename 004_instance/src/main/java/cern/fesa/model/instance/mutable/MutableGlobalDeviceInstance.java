/*
 * Writable global device, combining the global and mutable device interfaces.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.GlobalDeviceInstance;

public interface MutableGlobalDeviceInstance extends GlobalDeviceInstance, MutableDeviceInstance {

}
