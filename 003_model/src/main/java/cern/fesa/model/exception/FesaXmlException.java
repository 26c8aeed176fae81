package cern.fesa.model.exception;

import org.w3c.dom.Node;

/**
 * A {@link FesaException} about the XML of a document; the node, when given, is named in the
 * message.
 */
public class FesaXmlException extends FesaException {
    private static final long serialVersionUID = 1L;

    public FesaXmlException(String message, Throwable cause) {
        super(message, cause);
    }

    public FesaXmlException(String message, Node node) {
        super(message + " (node " + node.getNodeName() + ")");
    }

    public FesaXmlException(String message, Node node, Throwable cause) {
        super(message + " (node " + node.getNodeName() + ")", cause);
    }
}
