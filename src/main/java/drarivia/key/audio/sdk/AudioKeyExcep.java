/*
 * Checked exception whose message only repeats the number, so callers branch on the public code
 * field.
 */
package drarivia.key.audio.sdk;

/**
 * Error of the audio-key SDK: code is the SDK's error number (players, recorder, device start).
 */
public class AudioKeyExcep extends Exception {
	public int code;

	public AudioKeyExcep(int code) {
		super("AudioKey error " + code);
		this.code = code;
	}
}
