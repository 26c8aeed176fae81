package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimingDomain;

/**
 * Mutable instance representation of TimingDomain.
 * 
 */
public interface MutableTimingDomain extends TimingDomain {
}
