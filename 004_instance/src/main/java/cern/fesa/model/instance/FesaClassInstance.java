/*
 * Read-only view of a deployed FESA class: its devices, global device, event instances, timing
 * domain data and three thread lists. The Thread type in these lists is this package's model
 * Thread, not java.lang.Thread.
 */
package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of FesaClassInstance in FESA.
 * 
 */
public interface FesaClassInstance {

    public String getName();
    
    public RollingBuffer getRollingBuffer();

    public List<? extends DeviceInstance> getDeviceInstances();

    public GlobalDeviceInstance getGlobalDeviceInstance();

    public List<? extends EventInstance> getEventInstances();

    public List<? extends TimingDomainDataInstance> getTimingDomainData();

    public List<? extends Thread> getClientNotificationThreads();

    public List<? extends Thread> getCustomEventSourceThreads();

    public List<? extends Thread> getOnDemandEventSourceThreads();

    /**
     * Links the class to its instantiation unit, whose getFesaClassInstances lists class instances
     * in turn.
     */
    InstantiationUnit getInstantiationUnit();

}
