package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The app collects no analytics.
 */
final class AnalyticsHelper {
    static boolean isEnabled() {
        return false;
    }
}
