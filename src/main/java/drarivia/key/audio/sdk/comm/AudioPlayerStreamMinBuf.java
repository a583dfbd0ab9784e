/*
 * Streams a block of 8-bit stereo PCM at 44100 Hz through a stream-mode AudioTrack whose buffer is
 * exactly the device minimum. The track is created on onCreate or on first use and reused between
 * sends. play starts the track and writes the block in minimum-sized chunks, onPostPlay stops it,
 * and onDestroy releases it. getInstance returns one shared, lazily built instance.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class AudioPlayerStreamMinBuf implements IAudioPlayer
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

	public static AudioPlayerStreamMinBuf instance = null;

	public synchronized static AudioPlayerStreamMinBuf getInstance()
	{
		if (instance == null)
		{
			instance = new AudioPlayerStreamMinBuf();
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
	 * Idempotent: creates the track only while the field is null, so the repeated calls from
	 * onCreate, onPrePlay and startPlaying cost nothing once it exists.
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
	
	@Override
	public void onPostPlay()
	{
		stopPlaying();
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

		// Playback is already running, so each chunk plays while the next one is read.
		ByteArrayInputStream bais = new ByteArrayInputStream(mPlayData, 0, mPlayDataLen);
		
		try
		{
			// With a 4000-byte minimum, a 9000-byte block goes out in writes of 4000, 4000 and
			// 1000 bytes; the next read returns -1 and the loop stops.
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
				// Blocking stream-mode write; any negative result, or any other exception in this
				// block, surfaces as the write error code.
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
	 * Skips play() when the track is already playing; if play() does not reach the playing state,
	 * the start error code is thrown.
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
	 * Only a playing track is stopped; in stream mode the queued data still finishes.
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
		
		// The device minimum is used unchanged, so the chunk size in play follows the device.
		mBufSize = MIN_BUF_SIZE;
		
		// use MODE_STREAM!
		mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, rate,
				channel, format,
				mBufSize, MODE);

		// On failure the half-built track is released and the field cleared, then the error is
		// thrown.
		if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED)
		{
			release();
			throw new AudioKeyExcep(1610809601);// error
		}
	}

	public synchronized void release()
	{
		log("release() - null ? " + (mAudioTrack == null));

		// Clearing the field makes the next init build a new track.
		if (mAudioTrack != null)
		{
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
