package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.EventInstance;
import cern.fesa.model.instance.util.EventInstanceType;

import java.util.List;

/**
 * Mutable instance representation of EventInstance in FESA. This represents
 * a single
 * instance of an event, to which the device or devices could be mapped
 */
public interface MutableEventInstance extends EventInstance, MutableIdRef {
    @Override
    MutableFesaClassInstance getFesaClassInstance();

    @Override
    List<MutableEventConfig<?>> getEventConfigs();

    /**
     * Narrowed return type; lookup by name as in EventInstance.
     */
    @Override
    MutableEventConfig<?> getEventConfig(String name);

    /**
     * Name of the event instance, user defined
     */
    void setName(String name);

    void setFesaClassInstance(MutableFesaClassInstance fesaClassInstance);

    /**
     * Adds to this event's configs; the config's own link is set through setEventInstance.
     */
    void addEventConfig(MutableEventConfig<?> eventConfig);

    void removeEventConfig(MutableEventConfig<?> eventConfig);

    /**
     * Keeps a config name from the loaded model even when no config uses it.
     */
    void setUnusedEventConfigName(String unusedEventConfigName);

    void setEventType(EventInstanceType eventType);
}
