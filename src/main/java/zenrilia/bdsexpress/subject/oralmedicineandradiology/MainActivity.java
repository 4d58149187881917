/*
 * Starts the Cordova web app and makes sure a local copy of the bundled oralmandradio.db exists
 * before the page loads. A "version_db" preference decides whether to keep the existing file or
 * replace it from assets. The copy is written to a ".temp" file and then renamed into place. After
 * the database step, the window is marked secure and the launch URL is loaded.
 */
package zenrilia.bdsexpress.subject.oralmedicineandradiology;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        SharedPreferences preferences = getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        // Seeds version 1 on first run, so version_fresh reads 1 unless a different value was
        // stored earlier.
        if (!preferences.contains("version_db")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version_db", 1);
            editor.commit();
        }
        int version_fresh = preferences.getInt("version_db", 0);
        Log.d("Version", "version of database is " + version_fresh);
        try {
            Log.d("Database Copy", "Looking for database oralmandradio.db");
            File database = getDatabasePath("oralmandradio.db");
            Log.d("Database Copy", getClass().getPackage().getName());
            // The version is set to 1 here whether or not the copy succeeds; a failed copy is
            // retried on a later launch because the file will still be missing.
            if (!database.exists()) {
                Log.d("Database Copy", "Database is not exists");
                Log.d("intial File", database.getAbsolutePath());
                Log.d("Database Copy", "Database is not exists");
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("version_db", 1);
                editor.commit();
                copyDatabaseFromAssets(this, "oralmandradio.db", false);
            } else if (version_fresh == 1) {
                Log.d("Database Copy", "database exists so this function is not working" + version_fresh);
            } else {
                // Stored version differs: replace the database with the bundled copy
                copyDatabaseFromAssets(this, "oralmandradio.db", true);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("version_db", 1);
                editor.commit();
                Log.d("Database Copy", "database copy as per my rule so this function is working" + version_fresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // FLAG_SECURE makes the system block screenshots of this window's content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Serve the URL
        loadUrl(launchUrl);
    }

    private boolean copyDatabaseFromAssets(Context context, String databaseName, boolean overwriteExistingDatabase) {
        // Returns true without copying when the file is already present and overwriting was not
        // requested.
        if (context.getDatabasePath(databaseName).exists() && !overwriteExistingDatabase) {
            return true;
        }
        // Writing to a separate temp file means the real database path is only touched by the
        // rename, after the whole asset has been streamed.
        File tempDBFile = context.getDatabasePath(databaseName + ".temp");
        // Creates the databases directory, which may not exist yet, so the FileOutputStream can
        // open the file.
        tempDBFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(databaseName);
             OutputStream out = new FileOutputStream(tempDBFile)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            tempDBFile.renameTo(context.getDatabasePath(databaseName));
        } catch (IOException e) {
            // Removes any partial temp file and reports failure; onCreate does not check the
            // returned value.
            if (tempDBFile.exists()) {
                tempDBFile.delete();
            }
            return false;
        }
        return true;
    }
}
