/*
 * Loads playback settings as a Properties set and applies them to static fields of the audio
 * classes. loadProperties does nothing once mProperties is set. It takes native defaults first,
 * then replaces them with a config file from external storage, decrypted with a 16-byte key. The
 * decrypted text is cached in SharedPreferences and used when the file cannot be read or parsed.
 * setProperties must run after loading; it maps codes in conf1 to conf4 onto player type, sample
 * rate, zero padding and a native call.
 */
package drarivia.key.audio.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.comm.AudioPlayerStatic;
import drarivia.key.audio.sdk.comm.AudioPlayerStream100Buf;
import drarivia.key.audio.sdk.comm.AudioPlayerStreamMinBuf;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 动态配置，配置文件保存在sd卡，加密使用DESede
 * 
 */
public class AudioKeyConfig {
	public static Properties mProperties;

	public static void log(String info) {
		L.d(AudioKeyConfig.class.getSimpleName(), info);
	}

	public static void loadProperties(Context context) {
		if ((context == null) || (mProperties != null))
			return;

		// 本地配置及密钥
		Properties nativeProperties = new Properties();
		byte[] cbKey = new byte[16];
		// cbKey is passed to native_method_2 and then used as the DESede key below.
		AudioKeyDevice.native_method_2(nativeProperties, cbKey);
		if (nativeProperties.size() > 0)
			mProperties = nativeProperties;

		// SD加密
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "FTAudioKey.config");
			FileInputStream rfis = new FileInputStream(file);
			// Only the first read, at most 1024 bytes, is decrypted; nDataLength tells decrypt how
			// many bytes are valid.
			byte[] cbData = new byte[1024];
			int nDataLength = rfis.read(cbData);
			rfis.close();

			byte[] cbTemp = DESede.decrypt(cbKey, cbData, nDataLength);

			ByteArrayInputStream byteStream = null;
			byteStream = new ByteArrayInputStream(cbTemp);
			Properties properties = new Properties();
			properties.load(byteStream);
			byteStream.close();

			// An empty decrypted set keeps the native defaults.
			if (properties.size() > 0)
				mProperties = properties;

			// Cached so a later start can still load these settings when the file cannot be read.
			SharedPreferences.Editor editor = context.getSharedPreferences("FTAudioKey.config", Context.MODE_PRIVATE).edit();
			editor.putString("FTAudioKey.config", new String(cbTemp));
			editor.commit();
		} catch (Exception excep) {
			// Any failure, such as a missing file, a decryption error or a parse error, falls back
			// to the cached copy; with no cache the native defaults stay.
			log(excep.getMessage());
			try {
				SharedPreferences pref = context.getSharedPreferences("FTAudioKey.config", Context.MODE_PRIVATE);
				String sd = pref.getString("FTAudioKey.config", null);
				if (sd == null)
					return;

				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sd.getBytes());

				Properties properties = new Properties();
				properties.load(byteArrayInputStream);
				byteArrayInputStream.close();
				if (properties.size() > 0)
					mProperties = properties;
			} catch (Exception e) {
				log(e.getMessage());
			}
		}
	}

	/** 更新配置信息 */
	public static void setProperties() {
		if (mProperties == null) {
			log("properties is null");
			return;
		}

		String conf1 = mProperties.getProperty("conf1");
		String conf2 = mProperties.getProperty("conf2");
		String conf3 = mProperties.getProperty("conf3");
		String conf4 = mProperties.getProperty("conf4");

		log("properties : " + conf1 + "," + conf2 + "," + conf3 + "," + conf4);

		// 播放器类型
		if (conf1 != null) {
			// Example: conf1 "3" sets PLAYER_TYPE to 3; any value outside "1" to "5" leaves it
			// unchanged.
			if ("1".equals(conf1))
				AudioComm.PLAYER_TYPE = 1;
			else if ("2".equals(conf1))
				AudioComm.PLAYER_TYPE = 2;
			else if ("3".equals(conf1))
				AudioComm.PLAYER_TYPE = 3;
			else if ("4".equals(conf1))
				AudioComm.PLAYER_TYPE = 4;
			else if ("5".equals(conf1))
				AudioComm.PLAYER_TYPE = 5;
		}

		// 播放频率
		if (conf2 != null) {
			// All three player classes get the same rate; an unknown code leaves their rates
			// unchanged.
			if ("1".equals(conf2)) {
				AudioPlayerStatic.RATE = 44100;
				AudioPlayerStream100Buf.RATE = 44100;
				AudioPlayerStreamMinBuf.RATE = 44100;
			} else if ("2".equals(conf2)) {
				AudioPlayerStatic.RATE = 22050;
				AudioPlayerStream100Buf.RATE = 22050;
				AudioPlayerStreamMinBuf.RATE = 22050;
			} else if ("3".equals(conf2)) {
				AudioPlayerStatic.RATE = 16000;
				AudioPlayerStream100Buf.RATE = 16000;
				AudioPlayerStreamMinBuf.RATE = 16000;
			}
		}

		// 写数据补0
		if (conf3 != null) {
			// "1" disables and "2" enables PLAY_DATA_APPEND_0; other values leave it as is.
			if ("1".equals(conf3))
				AudioComm.PLAY_DATA_APPEND_0 = false;
			else if ("2".equals(conf3))
				AudioComm.PLAY_DATA_APPEND_0 = true;
		}

		// Only "2" calls native_method_3; "1" is accepted and does nothing.
		if (conf4 != null) {
			if ("1".equals(conf4)) {// noop
			} else if ("2".equals(conf4))
				AudioKeyDevice.native_method_3();
		}
	}
}
