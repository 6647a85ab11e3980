/*
 * Holds lookup tables that map enum ordinals to small case numbers, one table for each of four
 * enums, so code can switch on table[value.ordinal()]. Any constant that is not assigned below
 * keeps the default 0.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class EnumSwitchMaps2 {

	/**
	 * Sized from values().length, so every ordinal of the enum is a valid index.
	 */
	static final int[] playOrderMap = new int[PlaylistMode.values().length];
	static final int[] fileResultMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	static {
		try {
			// Each store has its own try, so a constant missing at run time (NoSuchFieldError)
			// leaves only its own entry at 0 and the rest still fill.
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		fileResultMap = new int[PlaylistStatus.values().length];
		try {
			fileResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			fileResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			fileResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		playbackStateMap = new int[PlaybackState.values().length];
		try {
			// Example: PlaybackState.Playing.ordinal() reads back 3, and Paused reads back 4.
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
   
}
