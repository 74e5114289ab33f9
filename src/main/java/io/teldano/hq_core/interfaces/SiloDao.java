/*
 * Room data access interface for SILO_TABLE rows mapped to SWEvent. Inserts skip conflicting rows,
 * deletes match the given events, and reads return pages ordered by key with a size column
 * computed at query time.
 */
package io.teldano.hq_core.interfaces;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.teldano.hq_core.models.SWEvent;

import java.util.List;

@Dao
public interface SiloDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long put(SWEvent swEvent);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> put(List<SWEvent> swEvents);

    @Delete()
    int remove(List<SWEvent> swEvents);

    @Query("DELETE FROM SILO_TABLE")
    void removeAll();

    /**
     * size is computed as the byte length of data cast to blob, not read from the stored column;
     * ORDER BY key keeps LIMIT and OFFSET paging in a stable order.
     */
    @Query("SELECT `key`, data, LENGTH(cast(data as blob)) size, innerId FROM SILO_TABLE ORDER BY `key` LIMIT :limit")
    List<SWEvent> getAll(int limit);

    @Query("SELECT `key`, data, LENGTH(cast(data as blob)) size, innerId FROM SILO_TABLE ORDER BY `key` LIMIT :limit OFFSET :offset")
    List<SWEvent> getAll(int offset, int limit);

    @Query("SELECT count(*) FROM SILO_TABLE")
    int count();
}
