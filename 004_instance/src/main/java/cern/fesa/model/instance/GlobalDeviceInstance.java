package cern.fesa.model.instance;

/**
 * Instance representation of GlobalDeviceInstance in FESA.
 * 
 */
public interface GlobalDeviceInstance extends DeviceInstance {

}
