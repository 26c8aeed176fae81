package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.ForwardingEvent;

/**
 * Mutable instance representation of ForwardingEvent in FESA.
 */
public interface MutableForwardingEvent extends ForwardingEvent {
    @Override
    MutableEventConfig<?> getEventConfig();

    /**
     * Name of the external class to which this event is being forwarded
     */
    void setClassName(String className);

    /**
     * Only the names can be set here; the returned config object has no setter here.
     */
    void setEventConfigurationName(String eventConfigurationName);
}
