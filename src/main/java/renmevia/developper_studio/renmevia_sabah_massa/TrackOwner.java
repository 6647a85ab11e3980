package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Only the type of TrackInfo.owner; nothing makes one.
 */
final class TrackOwner {
}
