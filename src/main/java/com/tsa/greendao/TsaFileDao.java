package com.tsa.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.ixsarex.bean.TsaFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the downloaded web-evidence files (cn.ixsarex.bean.TsaFile), table TSA_FILE: the DAO the
 * greenDAO generator makes for an entity, written out.
 */
public class TsaFileDao extends AbstractDao<TsaFile, Long> {

    public static final String TABLENAME = "TSA_FILE";

    /** The columns, by the entity's fields. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Filetime = new Property(1, String.class, "filetime", false, "FILETIME");
        public static final Property Filename = new Property(2, String.class, "filename", false, "FILENAME");
        public static final Property Filedowntype = new Property(3, String.class, "filedowntype", false, "FILEDOWNTYPE");
        public static final Property Pictureurl = new Property(4, String.class, "pictureurl", false, "PICTUREURL");
        public static final Property Customerid = new Property(5, String.class, "customerid", false, "CUSTOMERID");
    }

    public TsaFileDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TSA_FILE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"FILETIME\" TEXT,\"FILENAME\" TEXT,\"FILEDOWNTYPE\" TEXT,\"PICTUREURL\" TEXT,\"CUSTOMERID\" TEXT);");
    }

    private static String[] values(TsaFile entity) {
        return new String[]{entity.getFiletime(), entity.getFilename(), entity.getFiledowntype(), entity.getPictureurl(),
                entity.getCustomerid()};
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TsaFile entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TsaFile entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected TsaFile readEntity(Cursor cursor, int offset) {
        TsaFile entity = new TsaFile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, TsaFile entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setFiletime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFiledowntype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPictureurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCustomerid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(TsaFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(TsaFile entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(TsaFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
