package cern.fesa.model.document;

import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.FesaEntityFactory;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Represents a file on disk representing one of our FESA documents: a
 * design-class, a deploy unit or an instantiation.
 */
public class FesaDocument extends File {
    private static final Logger LOGGER = LoggerFactory.getLogger(FesaDocument.class);

    public static final String DESIGN_CLASS_EXTENSION = ".design";
    public static final String DEPLOY_UNIT_EXTENSION = ".deploy";
    public static final String INSTANTIATION_EXTENSION = ".instance";
    public static final String DOCUMENTATION_CLASS_EXTENSTION = ".xmldoc";
    /**
     * Matches names made of letters, digits, '_', '-' and dots that end in one of the listed
     * extensions; for example "my.class_1.design" matches and "a b.design" does not.
     */
    public static final String FESA_DOCUMENT_EXTENSION_REGEX =
            "([A-Za-z0-9_-]|\\.)+\\.(design|deploy|instance|xmldoc|subset|deploysubset|instancesubset)";

    public static final String SUBSET_CLASS_EXTENSION = ".subset";

    private static final long serialVersionUID = 1L;
    private Document cache;
    private long cacheStamp;
    private final int SYNCHRONIZE_DELAY = 5000;

    public FesaDocument(URI uri) {
        super(uri);
        cache = null;
        cacheStamp = -1;
    }

    public FesaDocument(String parent, String child) {
        super(parent, child);
        cacheStamp = -1;
    }

    public FesaDocument(String pathname) {
        super(pathname);
        cacheStamp = -1;
    }

    public FesaDocument(File parent, String child) {
        super(parent, child);
        cacheStamp = -1;
    }

    public FesaDocument(File file) {
        // Goes through the URI constructor, which sets up the cache fields.
        this(file.toURI());
    }

    public boolean isDesignClass() {
        return this.getName().endsWith(DESIGN_CLASS_EXTENSION);
    }

    public boolean isDeployUnit() {
        return this.getName().endsWith(DEPLOY_UNIT_EXTENSION);
    }

    public boolean isInstantiationClass() {
        return this.getName().endsWith(INSTANTIATION_EXTENSION);
    }

    public boolean isDocumentationClass() {
        return this.getName().endsWith(DOCUMENTATION_CLASS_EXTENSTION);
    }

    public FesaEntity read() throws FesaException {
        try {
            // The parsed document is reused until the file on disk is newer than the stamp. A
            // stamp of -1 always forces a parse, since lastModified() is never negative.
            if (lastModified() > cacheStamp) {
                LOGGER.debug("Reading xml file {}", getName());
                cache = XmlUtils.buildDocument(this);
                cacheStamp = System.currentTimeMillis();
            }

            // Each caller gets a deep copy, so edits to the returned entity never reach the cached
            // document.
            return FesaEntityFactory.newFesaEntity((Document)cache.cloneNode(true));
        } catch (SAXException e) {
            throw new FesaXmlException("File " + getName() + " could not be parsed: " + e.getMessage(), e);
        } catch (ParserConfigurationException | IOException e) {
            throw new FesaException(e.getMessage(), e);
        }
    }

    public void write(FesaEntity entity) throws FesaException {
        if (entity == null) {
            throw new IllegalArgumentException("Could not write null entity");
        }

        try {
            LOGGER.debug("Writing xml file {}", getName());
            // The cache keeps its own copy, so later edits to the entity do not change it.
            cache = (Document)entity.getXmlDocument().cloneNode(true);
            XmlUtils.writeDocument(this, entity.getXmlDocument());
            // The stamp is taken from the file after writing, so the next read() sees nothing
            // newer and reuses this cache instead of parsing again.
            cacheStamp = lastModified();

        } catch (TransformerException e) {
            throw new FesaXmlException("Could not write document to file " + getName() + ": " + e.getMessage(), e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new FesaException(e.getMessage(), e);
        }
    }

    public File getProjectPath() {
        // The project directory is two levels above the document; for example P/a/b/X.design gives
        // P. Instantiation files sit two levels deeper still.
        File project = getParentFile().getParentFile();
        if (this.isInstantiationClass()) {
            project = project.getParentFile().getParentFile();
        }
        return project;
    }

    public String getExtension() {
        int dotPosition = getName().lastIndexOf('.');

        if (dotPosition == -1) {
            throw new RuntimeException("FesaDocument named " + getName() + " doesn't have an extension");
        }

        // Text after the last dot, without the dot: "Foo.v1.design" gives "design".
        return getName().substring(dotPosition + 1);
    }

    /**
     *
     * @return Returns the Name of the Project
     */
    public String getProjectName() {
        // Called only for its check: it throws unless the extension is .design or .deploy.
        getProjectType();
        String name = this.getName();
        // Name without the extension: "Foo.design" gives "Foo".
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * Extracts project type from this document type. The
     * only accepted document extensions are “design” and “deploy”.
     *
     * @return Project type found for this FESA document
     */
    public ProjectType getProjectType() {
        // FIXME: could be done with regex magic, I guess..
        String extensionWithDot = "." + getExtension();

        if (extensionWithDot.equals(DESIGN_CLASS_EXTENSION)) {
            return ProjectType.CLASS_PROJECT;
        } else if (extensionWithDot.equals(DEPLOY_UNIT_EXTENSION)) {
            return ProjectType.DEPLOY_UNIT_PROJECT;
        }

        throw new RuntimeException("This FesaDocument is not a class design or a deploy-unit design: " + getName());
    }

    /**
     * Checks if the FESA document is synchronized with the data on the filesystem
     * Modification date of the Makefile in the project directory is compared to the design file
     * 5 seconds margin is used if both were written on the same time
     * @return Is document synchronized with the data on filesystem?
     */
    public boolean isSynchronized() {
        // With no Makefile in the project directory, the document is never synchronized.
        File makefile = new File(this.getProjectPath(), "Makefile");
        if (makefile.exists()) {
            long makefileModificationTime = makefile.lastModified();
            long designModificationTime = this.lastModified();
            // The Makefile must be more than 5000 ms newer than the document. With the document at
            // 10000, a Makefile at 15000 gives false and one at 15001 gives true.
            return makefileModificationTime > designModificationTime + SYNCHRONIZE_DELAY;
        }
        else return false;
    }

    /**
     * Invalidates the internal XML document cache
     */
    public void invalidateCache() {
        // Any existing file's modification time is greater than -1, so the next read() parses the
        // file again.
        this.cacheStamp = -1;
    }
}
