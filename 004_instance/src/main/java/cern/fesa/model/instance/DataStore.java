package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance model representation for data container, this being device instance or timing domain data instance
 */
public interface DataStore {

    /**
     * Returns all fields.
     */
    public List<? extends DeviceFieldInstance> getFields();

}
