package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the transport's event database under the given name and schema version. */
public final class SchemaManager extends SQLiteOpenHelper {
    public SchemaManager(Context context, String dbName, Integer schemaVersion) {
        super(context, dbName, null, schemaVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables belong to the event store that opens this database; none is in this app.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
