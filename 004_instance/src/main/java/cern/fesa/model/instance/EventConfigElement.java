package cern.fesa.model.instance;

/**
 * Instance representation of EventConfigElement in FESA.
 * 
 */
public interface EventConfigElement {

    /**
     * Back-reference to the owning config; MutableEventConfigElement narrows its type.
     */
    public EventConfig<?> getEventConfig();

}
