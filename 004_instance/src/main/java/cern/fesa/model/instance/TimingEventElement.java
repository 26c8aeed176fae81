package cern.fesa.model.instance;

/**
 * Instance representation of TimingEventElement in FESA.
 * 
 */
public interface TimingEventElement extends EventConfigElement {

    /**
     * The timing event is named by a string, not by an EventInstance reference.
     */
    public String getEventName();

}
