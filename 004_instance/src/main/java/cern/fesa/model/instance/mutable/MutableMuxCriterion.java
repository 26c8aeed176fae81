package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.MuxCriterion;

/**
 * Mutable instance representation of MuxCriterion in FESA.
 * 
 */
public interface MutableMuxCriterion extends MuxCriterion {

    /**
     * Changes in place; MutableDeviceInstance.setMainMuxCriterion swaps the object instead.
     */
    void setValue(String value);

}
