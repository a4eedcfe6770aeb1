/*
 * Implements the query-free AppLinkDao and only keeps the database it was built with.
 */
package singa.fa.stud.ch.applocalData;

import androidx.room.RoomDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppLinkDao_Impl implements AppLinkDao {
  private final RoomDatabase __db;

  public AppLinkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
