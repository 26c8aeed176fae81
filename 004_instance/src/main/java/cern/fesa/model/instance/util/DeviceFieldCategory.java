package cern.fesa.model.instance.util;

/**
 * DeviceFieldCategory of the instance model; the files beside it name no value yet.
 */
public enum DeviceFieldCategory {
}
