package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceInstance;
import cern.fesa.model.instance.util.DeviceState;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Mutable interface representing a device in the FESA model. This device could
 * take different states, be assigned different accelerators and accelerator
 * zones
 * exist and some fields could be multiplexed.
 * </p>
 */
public interface MutableDeviceInstance extends DeviceInstance, MutableDataStore {

    /**
     * Narrows only the return type; it still returns null when no field has the name, as
     * DeviceInstance states.
     */
    @Override
    public MutableDeviceFieldInstance getField(String fieldName);

    /**
     * These category views narrow the list element type to the mutable field.
     */
    @Override
    public List<MutableDeviceFieldInstance> getConfigurationFields();

    @Override
    public List<MutableDeviceFieldInstance> getAcquisitionFields();

    @Override
    public List<MutableDeviceFieldInstance> getSettingFields();

    /**
     * Id of the device
     */
    @Override
    public MutableDeviceId getId();

    /**
     * Returns the mappings from the events to the event configurations for this device
     */
    @Override
    public Map<MutableEventInstance, MutableEventConfig<?>> getEventMappings();

    /**
     * FESA class this device is an instance of
     */
    @Override
    public MutableFesaClassInstance getFesaClassInstance();

    /**
     * Domain (cycle) to which the device is bound
     */
    @Override
    public MutableTimingDomain getTimingDomain();

    @Override
    public MutableAccelerator getAccelerator();

    @Override
    public MutableAcceleratorZone getAcceleratorZone();

    @Override
    public MutableMuxCriterion getMuxCriterion();

    void setName(String name);

    void setDescription(String description);

    /**
     * Replaces the id object; MutableDeviceId.setId changes the number in place instead.
     */
    void setId(MutableDeviceId id);

    /**
     * Adds the mapping, where the event is mapped to the event config, to the
     * device.
     *
     * @param event          - the event
     * @param eventConfig    - the eventConfig, to which the event is mapped
     *                       to
     */
    void setEventMapping(MutableEventInstance event, MutableEventConfig<?> eventConfig);

    /**
     * Sets the class of this object instance
     */
    void setFesaClassInstance(MutableFesaClassInstance fesaClassInstance);

    /**
     * Timing domain of the device
     * 
     * @param timingDomain - device cycle
     */
    void setTimingDomain(MutableTimingDomain timingDomain);

    /**
     * Replaces the whole accelerator object; MutableAccelerator.setValue edits it in place.
     */
    void setAccelerator(MutableAccelerator accelerator);

    void setAcceleratorZone(MutableAcceleratorZone acceleratorZone);

    /**
     * Setter paired with getMuxCriterion, despite the different name.
     */
    void setMainMuxCriterion(MutableMuxCriterion mainMuxCriterion);

    void setCycleBound(Boolean cycleBound);

    /**
     * Removes the event mapping for the event from the device if exists.
     *
     * @param event - the event
     */
    void removeEventMapping(MutableEventInstance event);

    /**
     * Sets the deviceState of the device.
     *
     * @param deviceState - the state to be set
     */
    void setState(DeviceState deviceState);

}
