package cern.fesa.model.instance;

/**
 * Instance representation of OnDemandEventElement in FESA.
 * 
 */
public interface OnDemandEventElement extends EventConfigElement {

    /**
     * Reference held as a string, not as an EventInstance object.
     */
    public String getEventRef();

}
