/*
 * Builds tables that map enum ordinals to case numbers starting at 1, for switching on four enums:
 * playlist mode, playlist status, playback state and repeat mode. Each table is sized from
 * values().length, and a slot left at 0 means no case.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class EnumSwitchMaps3
{
	/**
	 * Sized from the enum's current constants, so an index taken from ordinal() is always in
	 * range.
	 */
	static final int[] playlistModeMap = new int[PlaylistMode.values().length];
	static final int[] playlistStatusMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		// A NoSuchFieldError from a missing constant is swallowed, so that slot stays 0 and class
		// initialisation still succeeds.
		try
		{
			playlistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Only the three error statuses get numbers, and every other status maps to 0.
		playlistStatusMap = new int[PlaylistStatus.values().length];
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Preparing, Stopped, Playing and Paused map to 1 to 4, and any other state maps to 0.
		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
