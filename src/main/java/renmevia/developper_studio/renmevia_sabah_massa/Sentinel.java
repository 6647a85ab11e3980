/*
 * A marker type with a private constructor. The package-private byte constructor is how
 * SentinelHolder creates its instance.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte unused) {
        this();
    }
}
