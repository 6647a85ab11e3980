/*
 * A marker type with a private constructor. The package-private byte constructor is how
 * MarkerHolder creates its instance.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

public final class Marker {
    private Marker() {
    }

    Marker(byte unused) {
        this();
    }
}
