package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.Accelerator;

/**
 * Mutable instance representation of Accelerator in FESA.
 *
 */
public interface MutableAccelerator extends Accelerator {
    /**
     * Changes the value in place; any holder of this object sees the change.
     */
    void setValue(String value);
}
