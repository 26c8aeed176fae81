/*
 * Chooses the entity class from the root element's tag: equipment-model gives a DesignClass,
 * instantiation-unit an InstantiationClass, and DeployUnit's root tag a DeployUnit.
 */
package cern.fesa.model.entity;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the entity that a document's root tag names.
 */
public final class FesaEntityFactory {

    private FesaEntityFactory() {
    }

    public static FesaEntity newFesaEntity(Document document) throws FesaException {
        Element root = document.getDocumentElement();
        switch (root.getTagName()) {
        case DesignClass.ROOT_TAG:
            return new DesignClass(document);
        case DeployUnit.ROOT_TAG:
            return new DeployUnit(document);
        case InstantiationClass.ROOT_TAG:
            return new InstantiationClass(document);
        default:
            // Any other root throws, naming the root element.
            throw new FesaXmlException("Unknown document type " + root.getTagName(), root);
        }
    }
}
