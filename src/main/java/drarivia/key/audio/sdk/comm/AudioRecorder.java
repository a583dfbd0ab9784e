/*
 * Captures mono 16-bit PCM from the microphone and feeds it to a native decoder until it decodes
 * one complete frame or a time limit passes. One shared instance holds the AudioRecord and a
 * RecordThread. recv calls startRecording, which lazily runs init and tries sample rates from
 * highest to lowest. It then starts the reader thread, drops stale buffered audio, and repeatedly
 * pulls one buffer and passes it to AudioKeyDevice.native_method_1. release stops the thread and
 * frees the recorder, so the next recv builds both again; init must run before startReadThread
 * because the thread takes the buffer size initRecord picks.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioRecord;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

/**
 * 音轨录音
 * 
 */
public class AudioRecorder {
	public static final String TAG = AudioRecorder.class.getSimpleName();
	public static AudioRecorder instance;

	public AudioRecord mAudioRecord;
	/**
	 * initRecord tries these in order; the first rate for which getMinBufferSize succeeds and the
	 * recorder reaches STATE_INITIALIZED is kept.
	 */
	public static int SAMPLE_RATES[] = { 48000, 44100, 22050, 16000, 11025, 8000 };
	public static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	public static int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static String PCM_FILE_NAME = null;
	/**
	 * Bytes per read, set by initRecord to at least 4096; it is also the size of each RecordThread
	 * slot and of the buffer recv hands to the decoder.
	 */
	public int mBufSize;

	public RecordThread mRecThread = null;

	/**
	 * Return codes of native_method_1 as handled in recv, where zero means a frame was decoded.
	 */
	public final static int ERR_INVALID_PARAMETER = 0x20020001; // 无效参数
	public final static int ERR_INSUFFICIENT_BUFFER = 0x20020002; // buffer不足
	public static final int ERR_DATA_INCOMPLETE = 0x20020003; // 数据不完整
	public static final int ERR_NO_HEADER = 0x20020004; // 找不到数据头部
	public static final int ERR_HEADER_INCOMPLETE = 0x20020005; // 头部数据不完整
	public static final int ERR_BAD_DATA = 0x20020006; // 接收的错误的数据
	public static final int ERR_BAD_CHECKSUM = 0x20020007; // 校验错误

	/**
	 * Created lazily under the class lock so that concurrent first calls share one recorder.
	 */
	public static synchronized AudioRecorder getInstance() {
		if (instance == null)
			instance = new AudioRecorder();
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @throws AudioKeyExcep
	 */
	public void init() throws AudioKeyExcep {
		if (mAudioRecord == null)
			initRecord();
	}

	/**
	 * 录音
	 * 
	 * @param dataOut 数据存放
	 * @param dataLen 数据长度
	 * @param protoInfo 协议信息
	 * @param readTimeOut 超时时间
	 * @throws AudioKeyExcep AudioKeyExcep
	 */
	public void recv(byte[] dataOut, int[] dataLen, int protoInfo, int readTimeOut) throws AudioKeyExcep {
		// Each loop pass takes one buffer from the thread and runs one decode attempt on it; the
		// loop leaves only on success, a thrown error or a deadline.
		int i;

		byte[] cbBuf = new byte[mBufSize];
		boolean bNoData = true; // 是否无数据
		boolean bHaveWave = false; // 是否有检测到音频数据
		int ret;

		startRecording(); // 开始录音
		startReadThread(); // 开始线程
		// Drops audio the thread buffered before this call so that decoding starts from fresh
		// samples.
		mRecThread.clearBuffer(); // 清除录音缓冲区

		long startTime = System.currentTimeMillis(); // 开始时间
		boolean bTimeOut = false;
		if (readTimeOut <= 0) {
			readTimeOut = 2000;
		}
		// Example: with readTimeOut 0 the default 2000 applies, so with no signal the loop stops
		// 2000 ms after start; once a signal is seen it may run until 3500 ms.
		long timeOut1 = startTime + readTimeOut; // 检测到音频信号超时的时间
		long timeOut2 = timeOut1 + 1500 + 0; // 处理数据的超时时间

		while (true) { // 收到完整数据或超时时退出
			int nGetNum = 0;
			// Locked because the synchronized release may null mRecThread; read can wait here
			// while holding the lock, so release blocks until read returns.
			synchronized (this) {
				if (mRecThread != null)
					nGetNum = mRecThread.read(cbBuf);
				else
					throw new AudioKeyExcep(1610809619);
			}

			// The thread's read returns -1 when it has stopped or was interrupted.
			if (nGetNum < 0)
				throw new AudioKeyExcep(1610809619);

			// 判断是否无数据
			if (bNoData) {
				for (i = 0; i < nGetNum; i++) {
					if (cbBuf[i] != 0) {
						bNoData = false;
						break;
					}
				}
			}

			// Before each decode attempt, dataLen[0] is reset to dataOut's capacity; on a zero
			// return recv leaves whatever the native call stored there.
			dataLen[0] = dataOut.length;
			ret = AudioKeyDevice.native_method_1(cbBuf, nGetNum, protoInfo, dataOut, dataLen);
			if (ret == 0) {
				return;
			} else {
				switch (ret) {
				case ERR_INSUFFICIENT_BUFFER:
				case ERR_INVALID_PARAMETER:
					throw new AudioKeyExcep(1610678273);
				// A signal was found but the frame is unfinished; the first such code switches the
				// deadline from timeOut1 to timeOut2. Codes such as ERR_NO_HEADER fall to default
				// and reading continues.
				case ERR_DATA_INCOMPLETE:
					if (!bHaveWave) {
						log("FindWave time:" + (System.currentTimeMillis() - startTime));
						bHaveWave = true;
					}
					break;
				case ERR_BAD_DATA:
				case ERR_BAD_CHECKSUM: {
					throw new AudioKeyExcep(1610810112);
				}
				default:
					break;
				}
			}
			long nowTime = System.currentTimeMillis();
			if ((!bHaveWave) && (nowTime >= timeOut1)) {
				log("timeout no wave");
				bTimeOut = true;
				break;
			}
			if (nowTime >= timeOut2) {
				log("timeout find wave");
				bTimeOut = true;
				break;
			}
		}

		// 无数据
		if (bNoData) {
			AudioKeyDevice.toastOnUIThread("录音数据为空，请检查录音权限！");
		}

		// A timeout after a signal was seen raises the same code as bad data; with no signal at
		// all a different code is raised.
		if (bTimeOut) {
			if (bHaveWave) {
				throw new AudioKeyExcep(1610810112);
			} else {
				throw new AudioKeyExcep(1610809856);
			}
		}
	}

	/**
	 * 释放录音
	 */
	public synchronized void release() {
		if (mRecThread != null) {
			mRecThread.cancel();
			mRecThread = null;
		}
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	/**
	 * 开启录音线程
	 */
	public void startReadThread() {
		if (mRecThread == null) {
			mRecThread = new RecordThread(mAudioRecord, mBufSize);
			log("start Record Thread.");
			mRecThread.start();
		}
	}

	/**
	 * 开始底层录音
	 * 
	 * @throws AudioKeyExcep AudioKeyExcep
	 */
	public void startRecording() throws AudioKeyExcep {
		init();

		// Only a recorder that is not yet recording is started and probed; one that is already
		// recording is reused as is.
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.startRecording();
			if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
				throw new AudioKeyExcep(1610809618);

			// 读取一次，确认能录到数据
			byte[] cbData = new byte[mBufSize];
			// A blocking read that returns no bytes marks the microphone as unusable.
			int nRead = mAudioRecord.read(cbData, 0, mBufSize);
			if (nRead <= 0)
				throw new AudioKeyExcep(1610809619);
		}
	}

	private synchronized boolean initRecord(int sampleRates, int channel, int format) {
		int minBufSize = AudioRecord.getMinBufferSize(sampleRates, channel, format);
		if (minBufSize < 0)
			return false;

		// Example: a minimum of 3584 bytes becomes 4096, while a minimum of 7680 is kept.
		mBufSize = Math.max(minBufSize, 4 * 1024);
		mAudioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, sampleRates, channel, format, mBufSize);
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// release sets mAudioRecord to null, so the next rate, or a later init, builds a new
			// recorder instead of reusing the failed one.
			release();
			return false;
		}

		return true;
	}

	/**
	 * 初始化录音
	 * 
	 * @throws AudioKeyExcep AudioKeyExcep
	 */
	private void initRecord() throws AudioKeyExcep {
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (initRecord(SAMPLE_RATES[i], CHANNEL, FORMAT)) {
				log("initRecord() - ok : rate=" + SAMPLE_RATES[i] + ",size=" + mBufSize);
				return;
			}
			log("initRecord() - fail : rate=" + SAMPLE_RATES[i]);
		}

		// Reached only when every rate in SAMPLE_RATES failed.
		throw new AudioKeyExcep(1610809617);
	}

	public static void log(String info) {
		L.d(TAG, info);
	}
}
