package cern.fesa.model.instance;

/**
 * Instance representation of TimingDomain in FESA.
 * 
 */
public interface TimingDomain {

    /**
     * Domain held as a plain string; a device gets it through getTimingDomain.
     */
    public String getValue();

}
