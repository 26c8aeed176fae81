package cern.fesa.model.instance.util;

/**
 * MultiDimensionalFieldType of the instance model; the files beside it name no value yet.
 */
public enum MultiDimensionalFieldType {
}
