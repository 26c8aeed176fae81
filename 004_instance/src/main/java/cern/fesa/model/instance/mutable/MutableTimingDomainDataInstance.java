package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimingDomainDataInstance;

/**
 * Mutable instance representation of TimingDomainDataInstance.
 *
 */
public interface MutableTimingDomainDataInstance extends TimingDomainDataInstance, MutableDataStore {
}
