/*
 * Each branch returns that class's getInstance() result. Any type outside 2 to 5, including 0 or a
 * negative number, falls through to AudioPlayerStatic.
 */
package drarivia.key.audio.sdk.comm;

/**
 * Picks the player for AudioComm.PLAYER_TYPE (setting conf1 of AudioKeyConfig): 1 static track
 * (default), 2 streaming with 100 KiB buffer, 3 streaming with minimum buffer, 4 minimum buffer
 * without stop, 5 streaming sized per send.
 */
public class AudioPlayerFactory
{
	public static IAudioPlayer createPlayer(int type)
	{
		switch (type)
		{
			case 2:
				return AudioPlayerStream100Buf.getInstance();
			case 3:
				return AudioPlayerStreamMinBuf.getInstance();
			case 4:
				return AudioPlayerStreamMinBuf_NoStop.getInstance();
			case 5:
				return AudioPlayerStreamVarBuf.getInstance();
			default:
				return AudioPlayerStatic.getInstance();
		}
	}
}
