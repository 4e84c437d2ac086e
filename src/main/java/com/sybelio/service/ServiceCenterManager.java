/*
 * One static HashMap serves the whole process, and both methods lock on the class, so lookups and
 * registrations from different threads do not overlap.
 */
package com.sybelio.service;

import java.util.HashMap;
import java.util.Map;

/** Registry of the services the host program offers, by name. */
public class ServiceCenterManager {

    private static final Map<String, IService> services = new HashMap<>();

    /**
     * Registering a name again replaces the earlier service.
     */
    public static synchronized void registerService(String name, IService service) {
        services.put(name, service);
    }

    /** Returns null when the host registered no service of that name. */
    public static synchronized IService getService(String name) {
        return services.get(name);
    }
}
