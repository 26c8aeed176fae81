package cern.fesa.model.instance;

/**
 * Instance representation of Accelerator in FESA.
 * 
 */
public interface Accelerator {

    /**
     * Exposed only as a plain string; the interface puts no format on it.
     */
    String getValue();

}
