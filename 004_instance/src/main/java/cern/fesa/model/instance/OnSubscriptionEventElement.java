package cern.fesa.model.instance;

/**
 * Instance representation of OnSubscriptionEventElement in FESA.
 * 
 */
public interface OnSubscriptionEventElement extends EventConfigElement {

    /**
     * The subscription is described by three plain strings: context, device name and property.
     */
    public String getContext();

    public String getDeviceName();

    public String getProperty();

}
