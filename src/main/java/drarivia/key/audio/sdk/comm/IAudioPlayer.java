/*
 * Only setup, per-clip preparation and playback declare AudioKeyExcep. onDestroy, onPostPlay and
 * onPostSend declare no checked exception, so implementations handle failures there themselves.
 */
package drarivia.key.audio.sdk.comm;

import drarivia.key.audio.sdk.AudioKeyExcep;

/**
 * A way of playing the request to the key through the audio output. AudioComm creates one with
 * AudioPlayerFactory and calls onCreate once, then onPrePlay, onPlay and onPostPlay per clip,
 * onPostSend per send and onDestroy at the end.
 */
public interface IAudioPlayer
{
	void onCreate() throws AudioKeyExcep;

	void onDestroy();

	/**
	 * playLen gives how many bytes of playData are passed, separately from the array's length.
	 */
	void onPrePlay(byte[] playData, int playLen) throws AudioKeyExcep;

	void onPlay(byte[] playData, int playLen) throws AudioKeyExcep;

	void onPostPlay();

	void onPostSend();
}
