package de.valvidex.core.data;

/**
 * ServiceType should contains the
 * notification services.
 * Here we indicate the IMAGE, PLANE,
 * NETWORK and MESSAGES.
 */

public enum ServiceType
{
    /**
     * Image service type
     */
    IMAGE_SERVICE,
    /**
     * Plane service type
     */
    PLANE_SERVICE,
    /**
     * Network service type
     */
    NETWORK_SERVICE,
    /**
     * Message service type
     */
    MESSAGE_SERVICE
}
