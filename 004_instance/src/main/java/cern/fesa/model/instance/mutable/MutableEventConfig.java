/*
 * Writable event configuration: its elements of type T, its forwarding events and its owning event
 * instance can be added, removed or replaced.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.EventConfig;
import cern.fesa.model.instance.EventConfigElement;

import java.util.List;

/**
 * Mutable instance representation of EventConfig in FESA.
 *
 */
public interface MutableEventConfig<T extends EventConfigElement> extends EventConfig<T> {
    @Override
    MutableEventInstance getEventInstance();

    @Override
    List<MutableForwardingEvent> getForwardingEvents();

    /**
     * Each subtype fixes T; MutableTimerEventConfig, for example, accepts only
     * MutableTimerEventElement.
     */
    void addElement(T element);

    void removeElement(T element);

    void setName(String name);

    /**
     * MutableEventInstance.addEventConfig is the matching method on the event side.
     */
    void setEventInstance(MutableEventInstance eventInstance);

    void addForwardingEvent(MutableForwardingEvent forwardingEvent);

    void removeForwardingEvent(MutableForwardingEvent forwardingEvent);
}
