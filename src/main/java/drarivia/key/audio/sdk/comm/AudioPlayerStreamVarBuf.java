/*
 * Plays one block of 8-bit stereo PCM at 44100 Hz through a stream-mode AudioTrack whose buffer is
 * sized to hold the block. onPrePlay builds the track for the current length, and onPlay starts it
 * and writes the whole block at once. onPostPlay stops the track, and onPostSend releases it, so
 * each send gets a track sized for its own data.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

public class AudioPlayerStreamVarBuf implements IAudioPlayer
{
	// default
	public static int RATE = 44100;
	public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
	public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
	public static int MODE = AudioTrack.MODE_STREAM;
	
	// parameters
	public int mBufSize;
	public byte[] mPlayData;
	public int mPlayDataLen;

	// object
	public AudioTrack mAudioTrack;

	public static AudioPlayerStreamVarBuf instance = null;

	public synchronized static AudioPlayerStreamVarBuf getInstance()
	{
		if (instance == null)
		{
			instance = new AudioPlayerStreamVarBuf();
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
	 * The length is stored before initTrack reads it for sizing; when a track already exists, the
	 * length is ignored.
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
		stopPlaying();
	}
	
	
	@Override
	public void onPostSend()
	{
		release();
	}
	
	public synchronized int play(byte[] data, int len) throws AudioKeyExcep
	{
		if (len == 0) return 0;

		log("play() - enter : bufSize=" + mBufSize + ",len=" + len);
		
		// set data
		mPlayData = data;
		mPlayDataLen = len;
		
		// play.
		try
		{
			// play() comes before a single write of the full block, which the block-sized buffer
			// can hold. Any exception here, including one from a missing track, is rethrown as the
			// write error code.
			mAudioTrack.play();

			int len2 = mPlayDataLen;
			log("play() - write : len=" + len2);
			int ret = mAudioTrack.write(mPlayData, 0, mPlayDataLen);
			log("play() - write : return=" + ret);
			
			if (ret < 0)
			{
				throw new AudioKeyExcep(1610809603);// error
			}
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
		
		// A minimum of 4000 bytes and a 5096-byte block give a 5096-byte buffer.
		mBufSize = Math.max(MIN_BUF_SIZE, mPlayDataLen);

		// use MODE_STREAM!
		mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, rate,
				channel, format,
				mBufSize, MODE);

		// Only STATE_UNINITIALIZED counts as a failure; the track is then released before the
		// error is thrown.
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
			// Clearing the field lets the next onPrePlay build a track sized for the new block.
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
