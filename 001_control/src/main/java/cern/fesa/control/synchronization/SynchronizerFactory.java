/*
 * Singleton that hands out a synchronizer for a given framework version.
 */
package cern.fesa.control.synchronization;

import cern.fesa.model.version.Version;

/**
 * Gives the synchronizer that matches a framework version.
 */
public final class SynchronizerFactory {
    private static final SynchronizerFactory INSTANCE = new SynchronizerFactory();

    private SynchronizerFactory() {
    }

    public static SynchronizerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new Synchronizer on every call; the factory keeps no cache.
     */
    public Synchronizer getSynchronizer(Version fesaVersion) {
        return new Synchronizer(fesaVersion);
    }
}
