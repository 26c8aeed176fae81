package cern.fesa.model.instance;

/**
 * Instance representation of DeviceId in FESA.
 * 
 */
public interface DeviceId {

    /**
     * Primitive int, so the id itself can never be null.
     */
    public int getId();

}
