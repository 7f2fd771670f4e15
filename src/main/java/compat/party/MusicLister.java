/*
 * Lists the device's music tracks by querying MediaStore's external audio table and keeping only
 * rows flagged as music. Each row becomes a MusicInfo holding the row id, display name, artist and
 * the track's content URI. The result is a raw List of those objects, which is empty when the
 * query yields nothing.
 */
package compat.party;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import io.agora.vlive.protocol.model.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class MusicLister {
    private static final String TAG = "c";

    public static List listLocalMusic(Context context) {
        Log.d(TAG, "xdf music listing... ");
        List musicList = new ArrayList();

        String[] CONTENT_MUSIC_DB = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID
        };

        // Only rows with IS_MUSIC non-zero are returned. There are no selection args because the
        // filter has no placeholders, and no sort order is given, so rows come in the provider's
        // default order.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                CONTENT_MUSIC_DB,
                MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null,
                null);

        // The query may return null, and moveToFirst is false on an empty cursor; both cases leave
        // the list empty.
        if(cursor != null && cursor.moveToFirst()){
            do{
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent
                // from the cursor.
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int musicNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

                long id = cursor.getLong(idIndex);
                // The id is appended as a path segment; id 42 gives EXTERNAL_CONTENT_URI followed
                // by "/42", and that URI string is stored as the track url.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                MusicInfo info = new MusicInfo();
                info.setMusicId(String.valueOf(id));
                info.setMusicName(cursor.getString(musicNameIndex));
                info.setSinger(cursor.getString(artistIndex));
                info.setUrl(contentUri.toString());

                Log.d(TAG, "xdf music uri " + contentUri);

                musicList.add(info);
            }
            while(cursor.moveToNext());
        }

        // The cursor is closed once all rows are read, including when it was empty.
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "xdf music listed " + musicList.size());
        return musicList;
    }
}
