package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.OnSubscriptionEventConfig;

/**
 * Mutable instance representation of OnSubscriptionEventConfig in FESA.
 * 
 */
public interface MutableOnSubscriptionEventConfig extends OnSubscriptionEventConfig<MutableOnSubscriptionEventElement>,
        MutableEventConfig<MutableOnSubscriptionEventElement> {
}
