package cern.fesa.model.instance;

/**
 * Instance representation of ForwardingEvent in FESA.
 * 
 */
public interface ForwardingEvent {

    /**
     * The target class and configuration are named by strings here.
     */
    public String getClassName();

    public String getEventConfigurationName();

    public EventConfig<?> getEventConfig();
}
