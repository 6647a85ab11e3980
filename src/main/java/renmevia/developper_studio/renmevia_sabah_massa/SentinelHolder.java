/*
 * Holds a Sentinel created once, when this holder class is initialized.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class SentinelHolder {
    public static final Sentinel sentinel = new Sentinel((byte) 0);
}
