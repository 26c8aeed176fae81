package cern.fesa.model.instance.util;

/**
 * EventInstanceType of the instance model; the files beside it name no value yet.
 */
public enum EventInstanceType {
}
