package com.dradedex.liquibase.ext.util;

import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.executor.ExecutorService;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.statement.core.RawSqlStatement;
import lombok.SneakyThrows;

public class CachedQueryUtil {

    /**
     * Runs the SQL on the snapshot's database. When cached, the rows are kept in the snapshot's
     * scratch data under the key, and a later call with the same key reuses them.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public static List<Map<String, ?>> queryIfNotCached(boolean cached, String sql, String key, DatabaseSnapshot snapshot) {
        if (cached && snapshot.getScratchData(key) != null) {
            return (List<Map<String, ?>>) snapshot.getScratchData(key);
        }
        List<Map<String, ?>> rows = Scope.getCurrentScope().getSingleton(ExecutorService.class)
                .getExecutor("jdbc", snapshot.getDatabase()).queryForList(new RawSqlStatement(sql));
        if (cached) {
            snapshot.setScratchData(key, rows);
        }
        return rows;
    }
}
