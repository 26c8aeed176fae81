package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DataStore;

import java.util.List;

/**
 *
 * Mutable model for a data container, this being device instance or timing domain data instance.
 */
public interface MutableDataStore extends DataStore {
    /**
     * @return a view of all fields
     */
    @Override
    public List<MutableDeviceFieldInstance> getFields();

    /**
     * Adds a field to the data container
     * @param field - the field to be added
     */
    void addField(MutableDeviceFieldInstance field);

    /**
     * Removes a field from the data container
     * @param field - the field to be removed
     */
    void removeField(MutableDeviceFieldInstance field);
}
