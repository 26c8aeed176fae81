package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.PrioManagement;

import java.util.List;

/**
 * Owned by the instantiation unit; the per-class thread lists stay on MutableFesaClassInstance.
 */
public interface MutablePrioManagement extends PrioManagement {

    /**
     * These lists hold MutableThread, so callers can edit each thread's priority and affinity.
     */
    @Override
    public List<MutableThread> getConcurrencyLayerThreads();

    @Override
    public List<MutableThread> getCommonEventSourceThreads();

    @Override
    public List<MutableThread> getCommonManagementThreads();

    /**
     * Adds a thread to the concurrency layer threads
     *
     * @param thread - the thread to add
     */
    void addConcurrencyLayerThread(MutableThread thread);

    /**
     * Removes a thread from the concurrency layer threads if it exists
     *
     * @param thread - the thread to be removed
     */
    void removeConcurrencyLayerThread(MutableThread thread);

    /**
     * Adds a thread to the common event source threads
     *
     * @param thread - the thread to add
     */
    void addCommonEventSourceThread(MutableThread thread);

    /**
     * Removes a thread from the common event source threads if it exists
     *
     * @param thread - the thread to be removed
     */
    void removeCommonEventSourceThread(MutableThread thread);

    /**
     * Adds a thread to the common management threads
     *
     * @param thread - the thread to add
     */
    void addCommonManagementThread(MutableThread thread);

    /**
     * Removes a thread from the common management threads if it exists
     *
     * @param thread - the thread to be removed
     */
    void removeCommonManagementThread(MutableThread thread);
}
