package cern.fesa.model.instance;

/**
 * Instance representation of RollingBuffer in FESA.
 * 
 */
public interface RollingBuffer {

    /**
     * Primitive int; this interface sets no range on the depth.
     */
    public int getDepth();

}
