package cern.fesa.model.instance.util;

/**
 * DeviceState of the instance model; the files beside it name no value yet.
 */
public enum DeviceState {
}
