package cern.fesa.model.instance;

import java.util.Optional;

/**
 * Instance representation of Dimension in FESA.
 * 
 */
public interface Dimension {

    int getDimension();

    /**
     * Optional rather than null when no field is attached.
     */
    Optional<? extends FieldInstance> getField();

    boolean isEmpty();
}
