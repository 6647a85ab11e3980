/*
 * Keeps a reference to the Service that created it, so a bound client in the same process can
 * reach that service directly through getService().
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService hand to their clients in this process.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
