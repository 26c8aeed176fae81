/*
 * Read-only priority settings split into concurrency layer, common event source and common
 * management thread lists.
 */
package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of PrioManagement in FESA.
 *
 */
public interface PrioManagement {

    public List<? extends Thread> getConcurrencyLayerThreads();

    public List<? extends Thread> getCommonEventSourceThreads();

    public List<? extends Thread> getCommonManagementThreads();

}
