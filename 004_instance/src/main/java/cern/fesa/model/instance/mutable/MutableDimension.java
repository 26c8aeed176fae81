/*
 * Writable dimension holding an integer size and an optional linked field.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.Dimension;

import java.util.Optional;

public interface MutableDimension extends Dimension {

    /**
     * Narrows getField to an Optional of MutableFieldInstance.
     */
    @Override
    public Optional<MutableFieldInstance> getField();

    void setDimension(int dimension);

    void setField(MutableFieldInstance field);

    void clear();
}
