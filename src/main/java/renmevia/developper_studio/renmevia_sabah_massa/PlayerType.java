/*
 * A single player type; any new constant must come after STREAM.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The PLAYER_TYPE extra is sent as the literal int 0, so STREAM must stay at ordinal 0.
 */
enum PlayerType {
    STREAM
}
