package cern.fesa.model.instance;

/**
 * Instance representation of AcceleratorZone in FESA.
 * 
 */
public interface AcceleratorZone {

    /**
     * Kept as its own string, separate from Accelerator; a device carries both.
     */
    String getValue();

}
