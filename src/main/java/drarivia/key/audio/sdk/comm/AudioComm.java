/*
 * Coordinates one exchange over the audio channel: a player turns bytes into sound, and an
 * AudioRecorder captures the reply. onCreate starts the recorder. onPreSend takes audio focus,
 * raises the stream volume and builds the player the first time. send plays the data and then
 * collects the reply, and onPostSend lets the player finish its send. onDestroy releases player
 * and recorder, puts the volume back and gives up focus. mOldVolume and mSetVolumeTimes carry
 * state from setVolume to restoreVolume across these calls.
 */
package drarivia.key.audio.sdk.comm;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.config.AudioKeyConfig;
import drarivia.key.audio.sdk.log.L;

public class AudioComm
{
	/**
	 * Picks which IAudioPlayer AudioPlayerFactory builds; it is read only when onPreSend first
	 * creates the player.
	 */
	public static int PLAYER_TYPE = 1;  //default: 1.
	
	/**
	 * Fraction of the stream maximum that setVolume aims for; a factor of 1.0 with a maximum of 15
	 * gives a target of 15.
	 */
	public static double SET_VOL_FACTOR = 1.0;
	
	public static int AUDIO_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	
	public IAudioPlayer mPlayer = null;
	public AudioRecorder mRecord = null;
	
	public AudioManager mAudioMgr;
	public OnAudioFocusChangeListener mFocusListener;
	
	/**
	 * Level seen just before the latest change made by setVolume, and how many such changes have
	 * happened since the last restore.
	 */
	public int mOldVolume;
	public int mSetVolumeTimes = 0;
	
	public AudioComm(Context ctx)
	{
		mAudioMgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);			
		mRecord = AudioRecorder.getInstance();
		mSetVolumeTimes = 0;
	}
	
	private void restoreVolume()
	{
		log("Volume ---- restore()");
		int newVol = mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE);
		// Only a level that setVolume changed (and saved) is put back, and a redundant write is
		// skipped when the level already matches the saved one.
		if (mSetVolumeTimes > 0 && mOldVolume != newVol)
		{
			mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, mOldVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		mSetVolumeTimes = 0;
	}
	
	private void requestAudioFocus()
	{
		mFocusListener = new OnAudioFocusChangeListener()
		{
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				switch (focusChange)
				{
					case AudioManager.AUDIOFOCUS_LOSS:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					{
						log("Loss Audio Focus - " + focusChange);
						break;
					}
				}
			}
		};
		
		// Request audio focus for playback
		int result = mAudioMgr.requestAudioFocus(mFocusListener,
												 // Use the music stream.
												 AudioManager.STREAM_MUSIC,
												 // Request permanent focus.
												 AudioManager.AUDIOFOCUS_GAIN);
			
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			log("requestAudioFocus() - GRANTED");
		}
		else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
		{
			log("requestAudioFocus() - FAILED");
		}
	}
	
	private void abandonAudioFocus()
	{
		log("abandonAudioFocus()");
		mAudioMgr.abandonAudioFocus(mFocusListener);
	}

	private void setVolume()
	{
		int cur = mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE);
		int max = mAudioMgr.getStreamMaxVolume(AUDIO_STREAM_TYPE);
		
		// Truncating cast: a maximum of 15 with a factor of 0.5 gives 7.
		int toVol = (int)(max * SET_VOL_FACTOR);
		
		log("Volume ==== max:" + max + ", cur:" + cur);
		
		if (cur != toVol)
		{
			int toastTimes = 1;
			
			int flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
			// Only the second adjustment since the last restore (count already 1), made while
			// still below the maximum, shows the system volume UI and posts a toast; other
			// adjustments stay silent.
			if ((mSetVolumeTimes == toastTimes) && (cur < max))
			{
				flag = AudioManager.FLAG_SHOW_UI;
				
				AudioKeyDevice.toastOnUIThread("为保证通讯速度，请您把媒体音量调到最大");
				
				log("Volume ---- cur:" + cur);
			}
			
			mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, toVol, flag);
			
			// Saved so restoreVolume can put back the level from before this change.
			mOldVolume = cur;
			
			mSetVolumeTimes++;
		}
	}
	
	/**
	 * Starts the recorder ahead of any send, so it is already running when data goes out.
	 */
	public void onCreate() throws AudioKeyExcep
	{
		//Record
		mRecord.init();
		mRecord.startRecording();
		mRecord.startReadThread();
	}
	
	public void onDestroy()
	{
		if (mPlayer != null)
		{
			mPlayer.onDestroy();
		}
		
		if (mRecord != null)
		{
			mRecord.release();
		}
		
		// The volume is restored only after player and recorder are released, and focus is dropped
		// last.
		restoreVolume();
		abandonAudioFocus();
	}
	
	public void onPostSend()
	{
		if (mPlayer != null)
		{
			mPlayer.onPostSend();
		}
	}
	
	/**
	 * Must be called before send, which uses mPlayer without a null check; a return of 0 means the
	 * player is ready, otherwise the exception code from its creation.
	 */
	public int onPreSend()
	{
		requestAudioFocus();
		
		mAudioMgr.unloadSoundEffects();
		
		setVolume();
		
		if (mPlayer == null)
		{
			// Properties are applied before the factory call, and the player is built once per
			// AudioComm; later calls reuse it.
			AudioKeyConfig.setProperties();
			
			//Create from factory!
			mPlayer = AudioPlayerFactory.createPlayer(PLAYER_TYPE);
			
			log("CreatePlayer() - type=" + PLAYER_TYPE);
			
			try
			{
				mPlayer.onCreate();
			}
			catch (AudioKeyExcep e)
			{
				return e.code;
			}
		}
		return 0;
	}
	
	public int send(byte[] playData, int playLen, byte[] recvBuf, int[] recvLen, int ms, int retryTimes)
	{
		if (playData != null && playLen > 0)
		{
			byte[] dest = playData;
			int len = playLen;
			
			// Java zero-fills the new array, so 4096 zero bytes trail the data: a 1000-byte block
			// becomes a 5096-byte buffer.
			if (PLAY_DATA_APPEND_0)
			{
				final int append = 4096;
				dest = new byte[len+ append];
				System.arraycopy(playData, 0, dest, 0, len);
				
				len += append;				
			}
			
			try
			{
				// The player hooks run in the order pre-play, play, post-play; any failure returns
				// its code before recording starts.
				mPlayer.onPrePlay(dest, len);
				mPlayer.onPlay(dest, len);
				mPlayer.onPostPlay();
			}
			catch (AudioKeyExcep e)
			{
				e.printStackTrace();
				return e.code;
			}
		}
		
		if (recvBuf != null && recvLen != null)
		{
			try
			{
				// The recorder is set up and started again before each receive, then recv gets
				// recvBuf, recvLen, ms and retryTimes.
				mRecord.init();
				mRecord.startRecording();
				mRecord.startReadThread();
				
				mRecord.recv(recvBuf, recvLen, ms, retryTimes);
			}
			catch (AudioKeyExcep e)
			{
				e.printStackTrace();
				return e.code;
			}
		}
		else
		{
			// Without a receive buffer the call ends with a fixed nonzero code even after a
			// successful playback.
			log("send() - don't record.");
			return 1610809856;
		}		
		
		return 0;
	}

	// log string
	public static void log(String string)
	{
		L.d(AudioComm.class.getSimpleName(), string);
	}
	
	/**
	 * Read by send to decide whether the playback data is padded.
	 */
	public static boolean PLAY_DATA_APPEND_0 = true;
}
