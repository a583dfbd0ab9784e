/*
 * Appends byte ranges, such as PCM audio, to files in a directory on external storage whose name
 * is 0FT_ followed by the device manufacturer and model.
 */
package drarivia.key.audio.sdk.log;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFile
{
    /**
     * Computed once when the class loads; for example, manufacturer X and model Y give the
     * directory 0FT_X_Y under the external storage root.
     */
    public static String LOG_DIR_EXTER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/0FT_" + Build.MANUFACTURER +
            "_" + Build.MODEL;

    public static void write(File file, byte[] buffer, int offset, int count)
    {
        // The result of mkdirs is ignored; if the directory still does not exist, opening the
        // stream throws and the exception is caught below.
        file.getParentFile().mkdirs();
        BufferedOutputStream out = null;

        try
        {
            // The true flag opens the file in append mode, so repeated calls with the same name
            // keep growing one file.
            out = new BufferedOutputStream(new FileOutputStream(file, true));
            out.write(buffer, offset, count);
            out.flush();
            out.close();
        }
        catch (Exception b)
        {
            b.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
    }

    public static void writePcmFile(String filename, byte[] buffer, int offset, int count)
    {
        // filename is resolved inside LOG_DIR_EXTER, which write creates on first use.
        write(new File(LOG_DIR_EXTER, filename), buffer, offset, count);
    }
}
