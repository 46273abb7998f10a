package cn.ixsarex.db;

import cn.ixsarex.bean.TsaFile;

import com.tsa.greendao.TsaFileDao;

import org.greenrobot.greendao.query.QueryBuilder;

/** Queries over the downloaded web-evidence files (TsaFile). */
public class WapUsertHelper {
    private final TsaFileDao dao;

    WapUsertHelper(TsaFileDao dao) {
        this.dao = dao;
    }

    public QueryBuilder<TsaFile> queryBuilder() {
        return dao.queryBuilder();
    }
}
