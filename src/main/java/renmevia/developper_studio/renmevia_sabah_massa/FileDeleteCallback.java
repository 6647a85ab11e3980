/*
 * Carries the uri and the path from deleteItem to the end of FileDeleteTask, and turns the task's
 * boolean into cache updates and a broadcast.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * What AudioCacheService.deleteItem does once FileDeleteTask has run: a deleted file leaves its
 * item READY and not downloaded, and the service broadcasts DELETED; a file that could not be
 * deleted is reported with ERROR.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    FileDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // The downloaded mark and the READY status are both set before DELETED is broadcast,
            // so the entry is already updated when the broadcast goes out.
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorFile(path);
        }
    }
}
