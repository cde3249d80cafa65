package tech.i4m.project.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Provides helper functions for working with the Android File API.
 */
public class FileUtils {


    /**
     * Read file contents to string
     * @param context Android Context object
     * @param fileName File name to read
     * @return File contents as string, or empty if the file does not exists
     * @throws IOException
     */
    public static String read(Context context, String fileName) throws IOException {

        // A missing file yields an empty string rather than an exception. Callers that parse the
        // result must cope with "".
        if (!exists(context, fileName)) {
            return "";
        }

        FileInputStream fis = context.openFileInput(fileName);
        // The buffer is sized from available() and decoded as UTF-8.
        int stringLength = fis.available();
        byte[] buffer = new byte[stringLength];
        //noinspection ResultOfMethodCallIgnored
        fis.read(buffer);
        fis.close();
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * Overwrite file contents
     * @param context Android Context object
     * @param fileName File name to write to
     * @param fileContents Contents in string UTF-8 format
     * @throws IOException
     */
    public static void write(Context context, String fileName, String fileContents) throws IOException {
        // MODE_PRIVATE replaces any existing contents, in app-internal storage.
        // getBytes() uses the platform default charset, which is UTF-8 on Android. The stream is
        // closed even when the write fails.
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(fileContents.getBytes());
        }
    }

    /**
     * Overwrite file contents.
     * @param context Android Context object
     * @param fileName File name to write to
     * @param contents Contents object to write too the file
     * @throws IOException
     */
    public static void write(Context context, String fileName, Serializable contents) throws IOException {
        // Java serialization. The result is read back with ObjectInputStream, and closing oos also
        // closes the file stream.
        try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(contents);
            oos.close();
        }
    }

    /**
     * Append a string to a file.
     * @param context Android Context object
     * @param fileName File name to write to
     * @param fileContents Contents in string UTF-8 format
     * @throws IOException
     */
    public static void append(Context context, String fileName, String fileContents) throws IOException {
        // MODE_APPEND creates the file if missing and otherwise adds to its end.
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_APPEND)) {
            outputStream.write(fileContents.getBytes());
        }
    }

    /**
     * Delete a file. Will do nothing if file does not exist.
     * @param context Android Context object
     * @param fileName File name to delete
     */
    public static void delete(Context context, String fileName) {
        //noinspection ResultOfMethodCallIgnored
        context.deleteFile(fileName);
    }

    /**
     * Test whether a file exists
     * @param context Android Context object
     * @param name File name to test
     * @return true if the file exists, false otherwise
     * @throws SecurityException
     */
    public static boolean exists(Context context, String name) throws SecurityException {
        // Resolves the name in the same app files directory that openFileInput and openFileOutput
        // use.
        File file = context.getFileStreamPath(name);
        return file.exists();
    }

    /**
     * Export to the Android shared storage Downloads directory
     * @param context Android Context object
     * @param subdirectoryName Name of subdirectory located in the shared storage Downloads folder.
     *                         Will create the subdirectory if it does not already exist.
     * @param fileName File name to export with file extension
     * @param fileContents Contents in string UTF-8 format
     * @throws IOException
     */
    public static void exportToDownloads(Context context, String subdirectoryName, String fileName, String fileContents) throws IOException {

        ContentResolver localContentResolver = context.getContentResolver();
        // Relative path under shared Downloads. MediaStore creates the subdirectory on insert.
        String path = Environment.DIRECTORY_DOWNLOADS + "/" + subdirectoryName;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        localContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        Uri localUri = localContentResolver.insert(MediaStore.Files.getContentUri("external"), localContentValues);
        // A null result from insert or openOutputStream is turned into an exception, so callers
        // never continue with a null handle.
        if(localUri == null)
            throw new NullPointerException("Unable to create URI");
        try (OutputStream localOutputStream = localContentResolver.openOutputStream(localUri)) {
            if(localOutputStream == null)
                throw new NullPointerException("Unable to open OutputStream");
            localOutputStream.write(fileContents.getBytes());
        } catch (IOException e) {
            // A failed write leaves no half-written entry in Downloads.
            localContentResolver.delete(localUri, null, null);
            throw e;
        }
    }
}
