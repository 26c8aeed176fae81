/*
 * Writable on-subscription element that holds context, device name and property strings and is
 * owned by a MutableOnSubscriptionEventConfig.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.OnSubscriptionEventElement;

/**
 * Mutable instance representation of OnSubscriptionEventElement in FESA.
 * 
 */
public interface MutableOnSubscriptionEventElement extends MutableEventConfigElement<MutableOnSubscriptionEventConfig>,
        OnSubscriptionEventElement {

    void setContext(String context);

    void setDeviceName(String deviceName);

    void setProperty(String property);
}
