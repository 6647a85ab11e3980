/*
 * Declares an empty final class with no members.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlayerEnumSwitchMaps {
}
