/*
 * Holds a Marker created once, when this holder class is initialized.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class MarkerHolder {
    public static final Marker marker = new Marker((byte) 0);
}
