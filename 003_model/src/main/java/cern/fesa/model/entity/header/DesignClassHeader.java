package cern.fesa.model.entity.header;

import org.w3c.dom.Element;

/**
 * Header of a class: the information element of a design, or a class element of a deploy unit.
 */
public class DesignClassHeader extends Header {
    private static final String DEVICE_INSTANCE_TAG = "device-instance";

    public static enum DevicePresence {
        REQUIRED("required");

        private final String value;

        private DevicePresence(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public DesignClassHeader(Element headerRoot) {
        super(headerRoot, "class");
    }

    /**
     * The class's device-instance value, or null when the element is missing or names no known
     * presence.
     */
    public DevicePresence getDevicePresence() {
        Element presence = getChild(DEVICE_INSTANCE_TAG);
        if (presence != null) {
            for (DevicePresence value : DevicePresence.values()) {
                if (value.toString().equals(presence.getTextContent().trim())) {
                    return value;
                }
            }
        }
        return null;
    }
}
