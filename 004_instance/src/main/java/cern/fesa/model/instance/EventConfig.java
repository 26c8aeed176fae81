/*
 * Read-only view of a named event configuration that links an event instance to its forwarding
 * events and its typed elements.
 */
package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of EventConfig in FESA.
 * 
 */
public interface EventConfig<T extends EventConfigElement> {

    public String getName();

    public EventInstance getEventInstance();

    public List<? extends ForwardingEvent> getForwardingEvents();

    public List<T> getElements();
}
