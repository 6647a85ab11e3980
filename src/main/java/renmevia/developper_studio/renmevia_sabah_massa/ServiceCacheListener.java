/*
 * Connects the cache map's status callbacks to AudioCacheService.broadcastStatusChange, passing
 * each uri and status unchanged on the same thread the callback arrives on.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Passes each status change of the service's cache map on as the service's STATUS_CHANGE
 * broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        service.broadcastStatusChange(uri, status);
    }
}
