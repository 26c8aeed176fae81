package cern.fesa.utils.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the one instance of a service that the whole program uses, created on first request with
 * the service class's no-argument constructor.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static Object getService(Class<?> serviceClass) {
        return SERVICES.computeIfAbsent(serviceClass, type -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create service " + type.getName(), e);
            }
        });
    }
}
