/*
 * Writable thread entry; the fully qualified Thread name is needed because the simple name here
 * would mean java.lang.Thread.
 */
package cern.fesa.model.instance.mutable;

public interface MutableThread extends cern.fesa.model.instance.Thread, MutableIdRef {
    void setName(String name);

    void setPriority(Integer priority);

    void setAffinity(Long affinity);
}
