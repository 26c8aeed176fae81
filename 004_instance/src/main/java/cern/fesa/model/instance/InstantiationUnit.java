package cern.fesa.model.instance;

import java.util.List;

/**
 * Instance representation of InstantiationUnit in FESA.
 * 
 */
public interface InstantiationUnit {

    public Information getInformation();

    /**
     * Classes deployed in this unit; each points back through getInstantiationUnit.
     */
    public List<? extends FesaClassInstance> getFesaClassInstances();

    public PrioManagement getPrioManagement();
}
