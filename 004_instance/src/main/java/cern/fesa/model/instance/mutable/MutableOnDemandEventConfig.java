package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.OnDemandEventConfig;

/**
 * Mutable instance representation of OnDemandEventConfig in FESA.
 *
 */
public interface MutableOnDemandEventConfig extends OnDemandEventConfig<MutableOnDemandEventElement>,
        MutableEventConfig<MutableOnDemandEventElement> {
}
