package cern.fesa.model.instance;

/**
 * Instance representation of CustomEventElement in FESA.
 * 
 */
public interface CustomEventElement extends EventConfigElement {

    /**
     * Source and event are plain names, not resolved object references.
     */
    String getCustomEventSourceName();

    String getCustomEventName();

}
