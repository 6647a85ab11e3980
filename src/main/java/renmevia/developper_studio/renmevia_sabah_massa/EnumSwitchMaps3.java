package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * For each enum, an array indexed by ordinal that holds the constant's case number, counting from
 * 1. Slots that are never written stay 0, which matches no case.
 */
final class EnumSwitchMaps3
{
	static final int[] $SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlayOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaylistError;
	static final int[] $SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState;
	static final int[] $SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$RepeatMode;

	static
	{
		// Each store has its own try. A constant missing at run time throws NoSuchFieldError,
		// which leaves only that slot at 0 and lets class initialisation continue.
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Sized from values() when built, so every ordinal has a slot even if the enum gains
		// constants.
		$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaylistError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$renmevia$developper_studio$renmevia_sabah_massa$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
