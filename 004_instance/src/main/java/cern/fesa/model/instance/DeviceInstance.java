package cern.fesa.model.instance;

import cern.fesa.model.instance.util.DeviceState;

import java.util.List;
import java.util.Map;

/**
 * Instance representation of DeviceInstance in FESA.
 *
 */
public interface DeviceInstance extends DataStore {

    /**
     * Returns the field corresponding to the given name,
     * @return Field if there is one with the given name, null otherwise
     */
    DeviceFieldInstance getField(String fieldName);

    /**
     * Returns all configuration fields.
     */
    public List<? extends DeviceFieldInstance> getConfigurationFields();

    /**
     * Return all acquisition fields.
     */
    public List<? extends DeviceFieldInstance> getAcquisitionFields();

    /**
     * Return all setting fields.
     */
    public List<? extends DeviceFieldInstance> getSettingFields();

    public String getDescription();

    public String getName();

    public DeviceId getId();

    public DeviceState getState();

    /**
     * Keys are events and values are the config each event is mapped to, so a Map allows one
     * config per event.
     */
    public Map<? extends EventInstance, ? extends EventConfig<?>> getEventMappings();

    public FesaClassInstance getFesaClassInstance();

    public TimingDomain getTimingDomain();

    /**
     * Accelerator and zone are separate objects, each with its own setter on the mutable side.
     */
    public Accelerator getAccelerator();

    public AcceleratorZone getAcceleratorZone();

    public MuxCriterion getMuxCriterion();

    /**
     * Boxed Boolean, so unboxing it directly throws NullPointerException when it is null.
     */
    public Boolean getCycleBound();
}
