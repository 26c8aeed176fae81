package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.AcceleratorZone;

/**
 * Mutable instance representation of AcceleratorZone in FESA.
 * 
 */
public interface MutableAcceleratorZone extends AcceleratorZone {
    /**
     * Changes in place; setAcceleratorZone on a device swaps the object instead.
     */
    void setValue(String value);
}
