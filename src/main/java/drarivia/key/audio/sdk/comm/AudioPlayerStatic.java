/*
 * Plays one block of 8-bit stereo PCM at 44100 Hz through an AudioTrack in static mode, where the
 * whole block is loaded before playback starts. onPrePlay builds a track sized for that block,
 * onPlay writes it and starts playback, and onPostSend releases the track so the next send builds
 * one sized for its own data. getInstance hands out one shared, lazily created instance.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

public class AudioPlayerStatic implements IAudioPlayer
{
	// default
	public static int RATE = 44100;
	public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
	public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;

	// parameters
	public int mBufSize;
	public byte[] mPlayData;
	public int mPlayDataLen;
	public static int MODE = AudioTrack.MODE_STATIC;

	// object
	public AudioTrack mAudioTrack;

	public static AudioPlayerStatic instance = null;

	public synchronized static AudioPlayerStatic getInstance()
	{
		if (instance == null)
		{
			instance = new AudioPlayerStatic();
		}
		return instance;
	}

	private void initTrack() throws AudioKeyExcep
	{
		initTrack(RATE, CHANNEL, FORMAT);
	}

	// log string
	public static void log(String string)
	{
		L.d("AudioPlayer", string);
	}

	/**
	 * Builds a track only when none exists, so the length counts only for the first block after a
	 * release.
	 */
	public void init(int len) throws AudioKeyExcep
	{
		if (mAudioTrack == null)
		{
			mPlayDataLen = len;
			initTrack();
		}
	}

	@Override
	public void onCreate() 
	{
	}

	@Override
	public void onDestroy()
	{
		release();
	}
	
	@Override
	public void onPrePlay(byte[] playData, int playLen) throws AudioKeyExcep
	{
		init(playLen);
	}
	
	@Override
	public void onPlay(byte[] playData, int playLen) throws AudioKeyExcep
	{
		play(playData, playLen);
	}
	
	@Override
	public void onPostPlay()
	{
	}
	
	@Override
	public void onPostSend()
	{
		release();
	}

	public synchronized int play(byte[] data, int len) throws AudioKeyExcep
	{
		// A zero length returns without touching the track.
		if (len == 0) return 0;

		log("play() - enter : bufSize=" + mBufSize + ",len=" + len);
		
		// set data
		mPlayData = data;
		mPlayDataLen = len;

		// Any exception in this block comes out as the same write error code, including the one
		// thrown for a negative write result.
		try
		{
			log("play() - write : len=" + mPlayDataLen);
			// In static mode the whole block goes in one write, before play() is called.
			int ret = mAudioTrack.write(mPlayData, 0, mPlayDataLen);
			log("play() - write : return=" + ret);
			
			if (ret < 0)
			{
				throw new AudioKeyExcep(1610809603);// error
			}
			
			mAudioTrack.play();
			
			log("play() - end.");
		}
		catch (Exception e)
		{
			// throw error
			throw new AudioKeyExcep(1610809603);
		}
		
		return 0;
	}

	public void stopPlaying()
	{
		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		{
    		// Stop
    		mAudioTrack.stop();	
		}
		
	}

	private synchronized void initTrack(int rate, int channel, int format)
			throws AudioKeyExcep
	{
		int MIN_BUF_SIZE = AudioTrack.getMinBufferSize(rate, channel, format);

		if (MIN_BUF_SIZE < 0)
		{
			throw new AudioKeyExcep(1610809601);
		}
		
		log("getMinBufferSize()=" + MIN_BUF_SIZE);
		
		// A static track has to hold the whole block: a minimum of 4000 bytes and a 20000-byte
		// block give a 20000-byte buffer.
		mBufSize = Math.max(MIN_BUF_SIZE, mPlayDataLen);

		mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, rate,
				channel, format,
				mBufSize, MODE);

		// A track that could not be set up is released, which clears the field, before the error
		// is thrown.
		if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
		{
			release();
			throw new AudioKeyExcep(1610809601);// error
		}
	}

	public synchronized void release()
	{
		log("release() - null ? " + (mAudioTrack == null));

		if (mAudioTrack != null)
		{
			// A playing track is paused before release; the field is then cleared so init builds a
			// new one.
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				mAudioTrack.pause();
			}
			
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
