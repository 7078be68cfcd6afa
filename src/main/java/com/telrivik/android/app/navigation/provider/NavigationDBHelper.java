package com.telrivik.android.app.navigation.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file from assets, which is copied into the app's databases directory on
 * first run.
 */
public class NavigationDBHelper extends SQLiteOpenHelper {

    public static final String DB_PATH = "/data/data/com.telrivik.android.oriflamelondon2015/databases/";
    public static final String DB_NAME = "navigation.db";

    private static final int DB_VERSION = 1;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    public NavigationDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        this.mContext = context;
    }

    /**
     * The schema comes from the copied file, so nothing is created or migrated here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Must be called before the first query, or the helper opens the empty database it creates.
     */
    public void createDB() {
        boolean dbExist = checkDB();

        if(!dbExist){
            //By calling this method and empty database will be created into the default system path of your application so we are going to be able
            //to overwrite that database with our database.
            this.getReadableDatabase();
            close();

            try {
                // A failed copy is only logged. The empty file then exists, so checkDB reports
                // true and the copy is not retried.
                copyDB();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDB() throws IOException{
        //Open your local db as the input stream
        InputStream inputStream = mContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outfileName = mContext.getDatabasePath(DB_NAME).getPath();

        //Open the empty db as the output stream
        OutputStream outputStream = new FileOutputStream(outfileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        // The loop runs until read returns -1 at end of stream.
        int lenght;
        while ((lenght = inputStream.read(buffer))>0){
            outputStream.write(buffer, 0, lenght);
        }

        //Close the streams
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }


    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDB() {

        String kFilePath = mContext.getDatabasePath(DB_NAME).getPath();
        File file = new File(kFilePath);

        if(file.exists()){
            // Opening the existing file makes an unreadable database throw here rather than on
            // first query.
            SQLiteDatabase chekDB = SQLiteDatabase.openDatabase(kFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            chekDB.close();
        }

        return file.exists();
    }


    @Override
    public synchronized void close() {

        if(mDatabase != null)
            mDatabase.close();

        super.close();

    }
}
