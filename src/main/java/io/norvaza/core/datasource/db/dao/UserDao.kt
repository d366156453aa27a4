/*
 * Holds the signed-in user as the single row with id 0.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.norvaza.core.datasource.db.UserRow

@Dao
interface UserDao {

    /**
     * Reads only row 0, the id UserRow defaults to; null when nobody is stored.
     */
    @Query("SELECT * FROM users WHERE id = 0")
    fun get(): UserRow?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(row: UserRow)

    /**
     * Removes the user row, whatever its id.
     */
    @Query("DELETE FROM users")
    fun deleteAll()
}
