/*
 * Reads microphone audio on its own thread into a ring of NUM fixed-size slots, so a consumer can
 * take one buffer at a time. run fills the slot at pWrite and advances it under mPointLock,
 * notifying a waiting reader. read waits on the same lock for a filled slot and copies it out at
 * pRead. When the writer catches up with the reader, the oldest unread slot is dropped. Clearing
 * mIsRunning through cancel, or a negative read length, ends both loops.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioRecord;
import android.os.Process;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Array;

/**
 * 录音线程，把录音数据缓存到buffer，然后取数据
 * 
 */
public class RecordThread extends Thread {
	/**
	 * Ring size; pRead == pWrite means empty, so at most 7 slots hold unread data.
	 */
	public static final int NUM = 8;

	public AudioRecord mAudioRecord; // AudioRecord类
	public boolean mIsRunning; // 是否循环
	public int mOnceReadLen; // 一次读录音长度
	public byte[][] mData; // 线程数据
	public int[] mDataLen; // 数据长度
	public Object mPointLock; // 读写游标锁
	public int pRead; // 读游标
	public int pWrite; // 写游标

	public RecordThread(AudioRecord audioRecord, int onceReadLen) {
		mAudioRecord = audioRecord;
		mOnceReadLen = onceReadLen;
		mIsRunning = true;
		mPointLock = new Object();
		pRead = 0;
		pWrite = 0;
		log("onceReadLen = " + onceReadLen);
	}

	private boolean hasData() {
		return pRead != pWrite;
	}

	private void increaseReadPoint() {
		// Wraps from 7 back to 0; increaseWritePoint does the same for pWrite.
		pRead = (pRead + 1 == NUM ? 0 : pRead + 1);
	}

	private void increaseWritePoint() {
		pWrite = (pWrite + 1 == NUM ? 0 : pWrite + 1);
	}

	public static void log(String info) {
		L.d("RecordThread", info);
	}

	public void cancel() {
		log("cancel() - enter");
		// run is synchronized on this thread object, so entering this block blocks until run has
		// returned.
		if (mIsRunning) {
			mIsRunning = false;
			synchronized (this) {
				// 等待线程结束
			}
		}
		log("cancel() - exit");
	}

	/** 清除缓冲区 */
	public void clearBuffer() {
		synchronized (mPointLock) {
			// Marks every buffered slot as read without touching the data.
			pRead = pWrite;
			log("clearBuffer() - pR=" + pRead + "pW=" + pWrite);
		}
	}

	/** 读取数据，阻塞直到有数据 */
	public int read(byte[] buffer) {
		log("read() - enter");

		synchronized (mPointLock) {
			try {
				// Waits at most 1000 ms at a time so that a cleared mIsRunning is noticed even
				// without a notify.
				while ((mIsRunning) && (!(hasData()))) {
					log("read() - wait");
					mPointLock.wait(1000);
				}
				if (mIsRunning == false) {
					log("read() - stop");
					return -1;
				}
				log("read() - arraycopy [pR=" + pRead + ",pW=" + pWrite + "]");
				System.arraycopy(mData[pRead], 0, buffer, 0, mDataLen[pRead]);
				increaseReadPoint();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return mOnceReadLen;
	}

	@Override
	public synchronized void run() {
		log("run() - enter");

		// The urgent audio priority lets capture keep up with the device.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		// Allocates NUM slots of mOnceReadLen bytes each, for example 8 × 4096; read only copies
		// after run has advanced pWrite, which happens after this allocation.
		mData = (byte[][]) Array.newInstance(Byte.TYPE, new int[] { NUM, mOnceReadLen });
		mDataLen = new int[NUM];

		while (mIsRunning) {
			log("run() - read [pW=" + pWrite + ",pR=" + pRead + "]");

			mDataLen[pWrite] = mAudioRecord.read(mData[pWrite], 0, mOnceReadLen);
			log("run() - read len = " + mDataLen[pWrite]);

			// A negative length from AudioRecord.read stops the thread, and later reads then
			// return -1.
			if ((mIsRunning == false) || (mDataLen[pWrite] < 0)) {
				mIsRunning = false;
				return;
			}

			synchronized (mPointLock) {
				increaseWritePoint();
				// Example: with pRead 3 and pWrite 2, the write moves pWrite to 3, equal to pRead,
				// so pRead moves to 4 and slot 3, the oldest unread one, is dropped.
				if (pRead == pWrite) {
					log("!!! Buf overflow, abandon one");
					increaseReadPoint();
				}
				log("run() - notify");
				mPointLock.notify();
			}
		}
	}
}
