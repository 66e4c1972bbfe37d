package unnamed;

import java.util.Hashtable;

/**
 * The process-wide table of named services. AppContext registers them at start; everything else
 * looks them up by their fixed keys ("UtilsIntf.class.getName()", "PersistHashIntf", ...).
 */
public final class ServiceRegistry {
    private static ServiceRegistry instance;

    private final Hashtable services = new Hashtable();

    private ServiceRegistry() {
    }

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /** The service registered under key, or null. */
    public Object get(String key) {
        return key == null ? null : this.services.get(key);
    }

    public Object lookup(String key) {
        return this.get(key);
    }

    /** Registers service under key; a null service removes the key. */
    public void put(String key, Object service) {
        if (service == null) {
            this.services.remove(key);
        } else {
            this.services.put(key, service);
        }
    }
}
