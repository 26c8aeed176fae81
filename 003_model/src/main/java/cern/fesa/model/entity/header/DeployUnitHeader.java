package cern.fesa.model.entity.header;

import org.w3c.dom.Element;

/**
 * Header of a deploy unit: its information element.
 */
public class DeployUnitHeader extends Header {

    public DeployUnitHeader(Element headerRoot) {
        super(headerRoot, "deploy-unit");
    }
}
