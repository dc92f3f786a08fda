/*
 * Wraps an Android Cursor and reads typed values either by index or by Column, where each Column
 * overload finds the index from the column's name. It reverses the encodings Binder writes:
 * booleans as integers, enums by constant name, string lists joined with commas, and picture lists
 * as two parallel comma-joined columns of URLs and T/W/H details. The cursor is the only state;
 * the caller positions it, and moveToNext is the only call here that moves it.
 */
package tv.caldelio.threeready.cache.database.helper;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.cache.database.DbEntity.Column;
import tv.caldelio.threeready.cache.generic.entity.PictureEntity;

/**
 * Class which helps to read the data from a database cursor.
 *
 */
public class CursorReader {

    private final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public byte[] getBlob(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    public byte[] getBlob(Column column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column with
        // this name, so a Column missing from the query's projection fails here rather than
        // reading the wrong column.
        return getBlob(cursor.getColumnIndexOrThrow(column.name()));
    }

    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    public String getString(Column column) {
        return getString(cursor.getColumnIndexOrThrow(column.name()));
    }

    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    public int getInt(Column column) {
        return getInt(cursor.getColumnIndexOrThrow(column.name()));
    }

    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    public long getLong(Column column) {
        return getLong(cursor.getColumnIndexOrThrow(column.name()));
    }

    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    public float getFloat(Column column) {
        return getFloat(cursor.getColumnIndexOrThrow(column.name()));
    }

    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    public double getDouble(Column column) {
        return getDouble(cursor.getColumnIndexOrThrow(column.name()));
    }

    public Boolean getNullableBoolean(int columnIndex) {
        return isNull(columnIndex) ? null : getBoolean(columnIndex);
    }

    public Boolean getNullableBoolean(Column column) {
        return getNullableBoolean(cursor.getColumnIndexOrThrow(column.name()));
    }

    /**
     * Any stored value above zero counts as true, so 1 gives true while 0 and negative values give
     * false; use getNullableBoolean when SQL NULL must stay distinct from false.
     */
    public boolean getBoolean(int columnIndex) {
        return cursor.getInt(columnIndex) > 0;
    }

    public boolean getBoolean(Column column) {
        return getBoolean(cursor.getColumnIndexOrThrow(column.name()));
    }

    public <E extends Enum<E>> E getEnum(Class<E> cls, int columnIndex) {
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no constant of
        // cls, for example after a constant has been renamed.
        return isNull(columnIndex) ? null : Enum.valueOf(cls, cursor.getString(columnIndex));
    }

    public <E extends Enum<E>> E getEnum(Class<E> cls, Column column) {
        return getEnum(cls, cursor.getColumnIndexOrThrow(column.name()));
    }

    public List<String> getStringList(int columnIndex) {
        if(isNull(columnIndex)) {
            return null;
        }
        // An empty stored string is an empty list, as Binder stores one; the returned list is
        // fixed-size.
        String value = cursor.getString(columnIndex);
        // split drops trailing empty pieces but keeps inner ones, so "a,,b," reads back as [a, "",
        // b].
        return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split(","));
    }

    public List<String> getStringList(Column column) {
        return getStringList(cursor.getColumnIndexOrThrow(column.name()));
    }

    public List<Picture> getPictureList(Column pictureUrls, Column pictureDetails) {
        // Both indexes are resolved up front, so a missing column throws before any row data is
        // read.
        int pictureUrlsColumnIndex = cursor.getColumnIndexOrThrow(pictureUrls.name());
        int pictureDetailsColumnIndex = cursor.getColumnIndexOrThrow(pictureDetails.name());

        return getPictureList(pictureUrlsColumnIndex, pictureDetailsColumnIndex);
    }

    public List<Picture> getPictureList(int pictureUrlColumnIndex, int pictureDetailsColumnIndex) {
        // One null column gives an empty list rather than null, unlike getStringList; so does an
        // empty one, as Binder stores an empty list.
        if(isNull(pictureUrlColumnIndex) || isNull(pictureDetailsColumnIndex)
                || cursor.getString(pictureUrlColumnIndex).isEmpty()) {
            return Collections.emptyList();
        }
        // The two arrays are matched by position: picture i takes URL i and detail group i.
        String[] pictureUrls = cursor.getString(pictureUrlColumnIndex).split(",");
        String[] pictureDetails = cursor.getString(pictureDetailsColumnIndex).split(",");
        List<Picture> result = new ArrayList<>(pictureUrls.length);

        for (int i = 0; i < pictureUrls.length; i++) {
            String type = null;
            Integer width = null;
            Integer height = null;

            // Trailing empty details are dropped by split, so the details array can be shorter.
            if (i < pictureDetails.length && !TextUtils.isEmpty(pictureDetails[i])) {
                // Each detail group is split on ")_" and the ")" is put back on each piece, so
                // "T(poster)_W(100)_H(50)" gives "T(poster)", "W(100)" and "H(50))"; the value is
                // read between the first "(" and the first ")", which yields poster, 100 and 50.
                for (String tmp : pictureDetails[i].split("[)]_")) {
                    tmp = tmp + ")";
                    String value = tmp.substring(tmp.indexOf("(") + 1, tmp.indexOf(")"));

                    if (tmp.startsWith("T")) {
                        type = value;
                    } else if (tmp.startsWith("W")) {
                        // A W or H value that is not a whole number makes Integer.parseInt throw
                        // NumberFormatException; pieces starting with any other letter are
                        // ignored.
                        width = Integer.parseInt(value);
                    } else if (tmp.startsWith("H")) {
                        height = Integer.parseInt(value);
                    }
                }
            }

            // Fields without a detail stay null, so one picture is produced for each URL even when
            // details are missing.
            result.add(new PictureEntity(pictureUrls[i], type, width, height));
        }

        return result;
    }
}
