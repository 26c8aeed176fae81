package cern.fesa.model.instance;

import cern.fesa.model.instance.util.EventInstanceType;

import java.util.List;

/**
 * Instance representation of EventInstance in FESA.
 *
 */
public interface EventInstance extends IdRef {

    /**
     * Display name, distinct from getIdRef, which is the unambiguous reference.
     */
    public String getName();

    /**
     * This is needed to maintain whatever an eventConfig name was present in the loaded model
     */
    String getUnusedEventConfigName();

    EventInstanceType getEventType();

    public FesaClassInstance getFesaClassInstance();

    public List<? extends EventConfig<?>> getEventConfigs();

    /**
     * Lookup by name among this event's configs.
     */
    public EventConfig<?> getEventConfig(String name);
}
