package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Stand-in: the settings handed to AdNetwork.show. Ad services are not rebuilt, so it holds none.
 */
final class AdConfig {
}
