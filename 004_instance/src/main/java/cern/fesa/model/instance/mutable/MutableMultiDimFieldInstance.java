/*
 * Writable multi-dimensional field whose dimensions are kept as a list of Optional slots.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.MultiDimFieldInstance;
import cern.fesa.model.instance.util.MultiDimensionalFieldType;

import java.util.List;
import java.util.Optional;

public interface MutableMultiDimFieldInstance extends MutableDeviceFieldInstance, MultiDimFieldInstance {

    @Override
    public List<Optional<MutableDimension>> getDimensions();

    /**
     * Accepts an empty Optional, so a position can exist without a dimension.
     */
    void addDimension(Optional<MutableDimension> dimension);

    /**
     * Takes an int rather than a dimension object, unlike addDimension.
     */
    void removeDimension(int dimension);

    void setFieldType(MultiDimensionalFieldType fieldType);
}
