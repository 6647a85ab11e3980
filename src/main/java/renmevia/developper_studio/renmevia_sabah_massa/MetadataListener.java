/*
 * Single callback for loaded tags; implementations such as InfoCallback also handle a null
 * argument.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Gets a file's tags from AssetInfoTask or UrlLoadTask, on the main thread.
 */
interface MetadataListener {
    void onMetadataLoaded(Metadata metadata);
}
