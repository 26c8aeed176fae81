/*
 * Rolling buffer whose integer depth can be changed through setDepth.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.RollingBuffer;

public interface MutableRollingBuffer extends RollingBuffer {
    void setDepth(int depth);
}
