/*
 * Device field whose value has a list of dimensions and a multi-dimensional field type.
 */
package cern.fesa.model.instance;

import cern.fesa.model.instance.util.MultiDimensionalFieldType;

import java.util.List;
import java.util.Optional;

/**
 * Instance representation of MultiDimensionalFieldInstance in FESA.
 * 
 */
public interface MultiDimFieldInstance extends DeviceFieldInstance {

    /**
     * Each slot is an Optional, so a position can exist without holding a Dimension.
     */
    public List<? extends Optional<? extends Dimension>> getDimensions();

    public MultiDimensionalFieldType getFieldType();

}
