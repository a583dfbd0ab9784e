/*
 * Creates and upgrades the SQLite database named Tramite, which holds a single table also named
 * Tramite with one row per procedure and sixteen columns of category, texts, contact flags and
 * form ids. Callers obtain it through getInstance, so the app shares one helper and one connection
 * pool, and Android calls onCreate or onUpgrade on first open.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String db_name = "Tramite";
    private static final int version = 7;
    public static DbHelper mInstance;

    /**
     * Lazily builds the shared helper on first call; later calls return that same object and
     * ignore the context passed to them.
     */
    public static DbHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DbHelper(ctx);
        }
        return mInstance;
    }

    public DbHelper(Context context) {
        // A stored database older than version 7 makes Android call onUpgrade on open.
        super(context, db_name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL sentence to create table
        String create_table = "create table Tramite(id integer primary key,cat text not null,title text not null,appoint integer not null,phone integer not null,email integer not null,f2f integer not null,online integer not null,short_desc text not null,long_desc text not null,security text not null,idform integer not null,external_url text not null,state integer not null,idform_tasas integer not null,idform_docs integer not null);";
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The table name equals db_name, so this drops the procedures table and every stored row
        // before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS " + db_name);
        String create_table = "create table Tramite(id integer primary key,cat text not null,title text not null,appoint integer not null,phone integer not null,email integer not null,f2f integer not null,online integer not null,short_desc text not null,long_desc text not null,security text not null,idform integer not null,external_url text not null,state integer not null,idform_tasas integer not null,idform_docs integer not null);";
        db.execSQL(create_table);

    }
}
