package cern.fesa.control.resource;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;

/**
 * Finds deploy-unit projects in a workspace: deploy unit Foo_DU is
 * workspace/Foo_DU/src/Foo_DU.deploy.
 */
public final class DeployUnitProjectLocator {

    private DeployUnitProjectLocator() {
    }

    /**
     * The deploy unit in the workspace, which may not exist; throws when it exists at another
     * version.
     */
    public static FesaDocument getLocalDeployUnit(File workspace, String deployUnitName, Version version)
            throws FesaException {
        FesaDocument deployUnit = new FesaDocument(new File(workspace, deployUnitName + File.separator + "src"),
                deployUnitName + FesaDocument.DEPLOY_UNIT_EXTENSION);
        ProjectVersions.check(deployUnit, version);
        return deployUnit;
    }
}
