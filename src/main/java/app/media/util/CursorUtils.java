/*
 * Reads columns of the cursor's current row by name; getColumnIndexOrThrow throws
 * IllegalArgumentException for an unknown column. getFormattedColumn passes the int value through
 * ValueFormatter and returns "" when the cursor's data is stale.
 */
package app.media.util;

import android.database.Cursor;
import android.database.StaleDataException;

public class CursorUtils {
	
	public static int getIntColumn(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndexOrThrow(columnName);
		return cursor.getInt(columnIndex);
	}
	
	public static String getIdString(Cursor cursor) {
		int columnIndex = cursor.getColumnIndexOrThrow("_id");
		// _id is read as a long and returned as its decimal text.
		return Long.valueOf(cursor.getLong(columnIndex)) + "";
	}
	
	public static String getFormattedColumn(Cursor cursor, String columnName) {
		try
		{
			return ValueFormatter.format(getIntColumn(cursor, columnName));
		}
		catch(StaleDataException excepcion)
		{
		}
		return "";
	}
}
