package cern.fesa.model.instance;

/**
 * Instance representation of MuxCriterion in FESA.
 * 
 */
public interface MuxCriterion {

    /**
     * Criterion exposed as a plain string; a device holds one through getMuxCriterion.
     */
    String getValue();

}
