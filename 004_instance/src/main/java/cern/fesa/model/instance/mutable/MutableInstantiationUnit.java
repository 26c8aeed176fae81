package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.InstantiationUnit;

import java.util.List;

/**
 * This interface represents the deploy unit in FESA.
 *
 */
public interface MutableInstantiationUnit extends InstantiationUnit {

    @Override
    MutableInformation getInformation();

    @Override
    List<MutableFesaClassInstance> getFesaClassInstances();

    @Override
    MutablePrioManagement getPrioManagement();

    /**
     * Replaces the whole information object rather than editing its fields.
     */
    public void setInformation(MutableInformation information);

    /**
     * Adds a reference to a new fesaClass to the list of
     * Class instances deployed within this instantiation unit
     */
    public void addFesaClassInstance(MutableFesaClassInstance fesaClassInstance);

    /**
     * Removes the reference to the given fesaClass from the
     * list of Class instances deployed within this instantiation unit
     */
    public void removeFesaClassInstance(MutableFesaClassInstance fesaClassInstance);

    /**
     * Replaces the priority settings object, which holds the unit-wide thread lists.
     */
    public void setPrioManagement(MutablePrioManagement prioManagementInfo);

}
