/*
 * Content provider that keeps chat messages in one SQLite table, opened through a helper on first
 * use. A URI with two path segments (chats/<_id>) replaces the caller's selection and arguments
 * with a match on that _id; for the base URI they pass through unchanged. Inserts and updates
 * notify CONTENT_URI, and every cursor watches that same URI, so any change refreshes every open
 * message cursor.
 */
package com.garbeno.yzfgwoa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 聊天消息。登录时会删除通讯录数据库 tzoa，所以消息存在自己的数据库 chat 中，表 chats：
 * _id，date（毫秒），message，from_me（1 发出，0 收到），jid（对方账号），read（0 未读），
 * owner（消息所属的本机登录账号）。content://…provider.Chats/chats/&lt;_id&gt; 指一条消息。
 */
public class ChatProvider extends ContentProvider {

    public static final String AUTHORITY = "com.garbeno.yzfgwoa.provider.Chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version number without filling in
        // onUpgrade leaves the existing table exactly as it is.
        helper = new SQLiteOpenHelper(getContext(), "chat", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, message TEXT,"
                        + " from_me INTEGER, jid TEXT, read INTEGER, owner TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri decides the filter: for chats/5 the where clause becomes _id = ? with args
        // {"5"}, while for chats the caller's selection and args pass through.
        Cursor cursor = helper.getReadableDatabase().query("chats", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // Watching the base URI rather than uri means a change to any message refreshes this
        // cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is ignored here. SQLiteDatabase.insert returns -1 when the row cannot be
        // inserted, and the URI returned then ends in /-1, with notifyChange still fired.
        long id = helper.getWritableDatabase().insert("chats", null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; notifyChange fires even when that number is zero.
        int count = helper.getWritableDatabase().update("chats", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion always throws, so rows can only be added or updated, for example to set read to
        // 1.
        throw new UnsupportedOperationException("聊天消息不删除");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /** chats/&lt;_id&gt; 只指这一条消息 */
    private static String where(Uri uri, String selection) {
        // Only the segment count is checked: two segments mean chats/<id>, one means the whole
        // table. The id text itself is passed on as the argument without being checked.
        return uri.getPathSegments().size() == 2 ? "_id = ?" : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() == 2 ? new String[] {uri.getLastPathSegment()} : selectionArgs;
    }
}
