/*
 * Streams a block of 8-bit stereo PCM at 44100 Hz through a stream-mode AudioTrack sized to the
 * device minimum. The track is built on onCreate or on first use. play starts the track and writes
 * the block in chunks of that minimum size. onPostPlay and onPostSend do nothing, so once started
 * the track keeps playing across sends and startPlaying returns early for later blocks. Only
 * onDestroy releases the track. getInstance returns one shared, lazily built instance.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class AudioPlayerStreamMinBuf_NoStop implements IAudioPlayer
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

	public static AudioPlayerStreamMinBuf_NoStop instance = null;

	public synchronized static AudioPlayerStreamMinBuf_NoStop getInstance()
	{
		if (instance == null)
		{
			instance = new AudioPlayerStreamMinBuf_NoStop();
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
	 * Builds the track only when the field is null, so the callers that repeat it do no extra
	 * work.
	 */
	public void init() throws AudioKeyExcep
	{
		if (mAudioTrack == null)
		{
			initTrack();
		}
	}

	@Override
	public void onCreate() throws AudioKeyExcep
	{
		init();
	}

	@Override
	public void onDestroy()
	{
		release();
	}
	
	@Override
	public void onPrePlay(byte[] playData, int playLen) throws AudioKeyExcep
	{
		init();
	}
	
	@Override
	public void onPlay(byte[] playData, int playLen) throws AudioKeyExcep
	{
		play(playData, playLen);
	}
	
	/**
	 * Left empty: the track keeps playing, so the next startPlaying call finds it playing and
	 * skips play().
	 */
	@Override
	public void onPostPlay()
	{
	}
	
	
	@Override
	public void onPostSend()
	{
	}
	
	public synchronized int play(byte[] data, int len) throws AudioKeyExcep
	{
		if (len == 0) return 0;

		log("play() - enter : bufSize=" + mBufSize + ",len=" + len);
		
		// set data
		mPlayData = data;
		mPlayDataLen = len;
		
		// play.
		startPlaying();

		// The track is running before any data is written, so each chunk starts sounding as soon
		// as it is queued.
		ByteArrayInputStream bais = new ByteArrayInputStream(mPlayData, 0, mPlayDataLen);
		
		try
		{
			// With a 4000-byte minimum, a 9000-byte block is written as 4000, 4000 and 1000 bytes;
			// read then returns -1 and the loop exits.
			byte[] buf = new byte[mBufSize];
			
			int bytesRead;
			int ret;
			
			do
			{
				bytesRead = bais.read(buf);
				
				if (bytesRead <= 0)
				{
					break;
				}
				
				log("play() - write : len=" + bytesRead);
				// The stream-mode write blocks until the chunk is queued; a negative return, like
				// any other exception here, is rethrown as the write error code.
				ret = mAudioTrack.write(buf, 0, bytesRead);
				log("play() - write : return=" + ret);
			
				if (ret < 0)
				{
					throw new AudioKeyExcep(1610809603);// error
				}
				
			} while (bytesRead > 0);
		}
		catch (Exception e)
		{
			// throw error
			throw new AudioKeyExcep(1610809603);
		}
		finally
		{
			try
			{
				bais.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	/**
	 * Returns early when the track is still playing from an earlier block; throws the start error
	 * code if play() fails to reach the playing state.
	 */
	public void startPlaying() throws AudioKeyExcep
	{
		init();

		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		{
			return;
		}
		
		mAudioTrack.play();

		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
		{
			// error
			throw new AudioKeyExcep(1610809602);
		}
	}

	/**
	 * Stops only a playing track, after which startPlaying must start it again.
	 */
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
		
		// The buffer and the chunk size are both the device minimum.
		mBufSize = MIN_BUF_SIZE;
		
		// use MODE_STREAM!
		mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, rate,
				channel, format,
				mBufSize, MODE);

		// On failure the track is released and the field cleared before the error is thrown.
		if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED)
		{
			release();
			throw new AudioKeyExcep(1610809601);// error
		}
	}

	public synchronized void release()
	{
		log("release() - null ? " + (mAudioTrack == null));

		// Clearing the field makes the next init create a new track.
		if (mAudioTrack != null)
		{
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
