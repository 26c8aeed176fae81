package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.FesaClassInstance;

import java.util.List;

/**
 * Every getter is overridden covariantly to return mutable types.
 */
public interface MutableFesaClassInstance extends FesaClassInstance {
    @Override
    MutableRollingBuffer getRollingBuffer();

    @Override
    List<MutableDeviceInstance> getDeviceInstances();

    @Override
    MutableGlobalDeviceInstance getGlobalDeviceInstance();

    @Override
    List<MutableEventInstance> getEventInstances();

    @Override
    List<MutableTimingDomainDataInstance> getTimingDomainData();

    @Override
    List<MutableThread> getClientNotificationThreads();

    @Override
    List<MutableThread> getCustomEventSourceThreads();

    @Override
    List<MutableThread> getOnDemandEventSourceThreads();

    @Override
    MutableInstantiationUnit getInstantiationUnit();

    /**
     * Sets the name of the FESA class.
     *
     * @param name - the name of the class
     */
    void setName(String name);

    /**
     * Replaces the whole buffer; MutableRollingBuffer.setDepth changes the depth in place.
     */
    void setRollingBuffer(MutableRollingBuffer rollingBuffer);

    void addDeviceInstance(MutableDeviceInstance deviceInstance);

    /**
     * Sets where a device sits in the ordered list that getDeviceInstances returns.
     */
    void setDevicePosition(MutableDeviceInstance deviceInstance, int position);

    void removeDeviceInstance(MutableDeviceInstance deviceInstance);

    /**
     * The global device has its own setter, separate from addDeviceInstance.
     */
    void setGlobalDeviceInstance(MutableGlobalDeviceInstance globalDeviceInstance);

    void addEventInstance(MutableEventInstance eventInstance);

    void removeEventInstance(MutableEventInstance eventInstance);

    void addTimingDomainData(MutableTimingDomainDataInstance timingDomainData);

    void removeTimingDomainData(MutableTimingDomainDataInstance timingDomainData);

    void addClientNotificationThread(MutableThread clientNotificationThread);

    /**
     * Removes the thread from the client notification threads of the FESA Class
     *
     * @param clientNotificationThread - the thread to remove
     */
    void removeClientNotificationThread(MutableThread clientNotificationThread);

    /**
     * Adds a thread to the custom event source threads of the FESA Class
     *
     * @param customEventSourceThread - the thread to add
     */
    void addCustomEventSourcesThread(MutableThread customEventSourceThread);

    /**
     * Removes a thread from the custom event source threads of the FESA Class
     *
     * @param customEventSourceThread - the thread to remove
     */
    void removeCustomEventSourcesThread(MutableThread customEventSourceThread);

    /**
     * Adds a thread to the on demand event source threads of the FESA Class
     *
     * @param onDemandEventSourceThread - the thread to add
     */
    void addOnDemandEventSourcesThread(MutableThread onDemandEventSourceThread);

    /**
     * Removes a thread from the on demand event source threads of the FESA Class
     *
     * @param onDemandEventSourceThread - the thread to remove
     */
    void removeOnDemandEventSourcesThread(MutableThread onDemandEventSourceThread);

    /**
     * The unit keeps its own class list; use addFesaClassInstance there to keep both sides in
     * step.
     */
    void setInstantiationUnit(MutableInstantiationUnit instantiationUnit);
}
