/*
 * Collects audio entries from the media store into one list. Internal-storage audio comes first,
 * in ascending _id order, followed by external-storage audio sorted by display name. Both passes
 * add to the static data list, and getAllData replaces that list before calling scannerMediaFile.
 * Internal entries keep their media _ID and carry inner-ring flag "1"; external ones get id "-99"
 * and flag "0". getDefaultRingtoneUri is a separate lookup of the system default URI for a
 * ringtone type.
 */
package com.pelbevo.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelbevo.wbus.model.RingEneity;

import java.util.ArrayList;
import java.util.List;

public class GetRingStore {

    /**
     * The list of the last getAllData call; each call starts a new one.
     */
    private static List<RingEneity> data = new ArrayList<RingEneity>();

    /**
     * 获取手机内铃声和内置铃声
     *
     * @param context
     * @return 所有的铃声数据
     */
    public static List<RingEneity> getAllData(Context context) {
        // Values are read below by column name, not by the indexes noted here, so reordering this
        // array does not change the result.
        String[] mCursorCols = {MediaStore.Audio.Media._ID, // 0
                MediaStore.Audio.Media.ARTIST, // 1
                MediaStore.Audio.Media.ALBUM, // 2
                MediaStore.Audio.Media.TITLE, // 3
                MediaStore.Audio.Media.DATA, // 4
                MediaStore.Audio.Media.MIME_TYPE, // 5
                MediaStore.Audio.Media.ALBUM_ID, // 6
                MediaStore.Audio.Media.DISPLAY_NAME, // 7
                MediaStore.Audio.Media.DURATION, // 8
        };
        // The list is replaced, not cleared, so a list returned by an earlier call keeps its
        // contents. The replacement must happen before scannerMediaFile adds to it.
        data = new ArrayList<RingEneity>();
        scannerMediaFile(mCursorCols, context);

        Uri MUSIC_URL = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String defaultSortOrder;
        Cursor cursor = null;

        try {
            // 以显示名称升序顺序获取游标
            defaultSortOrder = "_display_name COLLATE LOCALIZED ASC";
            // COLLATE LOCALIZED sorts display names by the device locale's collation.
            cursor = context.getContentResolver().query(MUSIC_URL, mCursorCols,
                    null, null, defaultSortOrder);

            // A null external cursor makes the method return null instead of the internal entries
            // already collected in data.
            if (cursor == null) {
                return null;
            }
            RingEneity ringEneity;
            // 遍历游标
            while (cursor.moveToNext()) {
                ringEneity = new RingEneity();

                ringEneity.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                ringEneity.setAlbum(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                ringEneity.setAlbumId(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                ringEneity.setArtist(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                ringEneity.setData(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA)));
                ringEneity.setDuration(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION)));
                ringEneity.setType(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                ringEneity.setTitle(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE)));
                // External entries do not carry their media _ID; each gets the same "-99".
                ringEneity.setId("-99");//id传入的默认值
                ringEneity.setIsInnerRing("0");// 暂时给个默认值
                data.add(ringEneity);
            }
        } catch (Exception e) {
            // An exception stops the loop and returns what was read so far; finally closes the
            // cursor on every path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;

    }

    /**
     * 获取内置卡铃声路径
     *
     * @param mCursorCols
     * @param context
     */
    private static void scannerMediaFile(String[] mCursorCols, Context context) {

        ContentResolver cr = context.getContentResolver();

        // Queries the internal audio table with the same columns; a null cursor adds nothing to
        // data.
        Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                mCursorCols, null, null, "_id asc");
        // Both this cursor and the external one are closed after reading.
        if (cursor != null) {
            RingEneity ringEneity;
            while (cursor.moveToNext()) {
                ringEneity = new RingEneity();
                ringEneity.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                ringEneity.setAlbum(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                ringEneity.setAlbumId(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                ringEneity.setArtist(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                ringEneity.setData(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA)));
                ringEneity.setDuration(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION)));
                ringEneity.setType(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                ringEneity.setTitle(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE)));
                // Unlike the external pass, internal entries keep their real _ID.
                ringEneity.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                ringEneity.setIsInnerRing("1");// 暂时给个默认值
                data.add(ringEneity);
            }
            cursor.close();

        }

    }

    /**
     * 获取系统默认铃声地址
     *
     * @param context
     * @return
     */
    public static String getDefaultRingtoneUri(Context context, int ringtoneType) {

        return RingtoneManager.getDefaultUri(ringtoneType).toString();

    }
}
