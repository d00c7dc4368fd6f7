/*
 * Sync status of an archive entry: pending or synced.
 */
package com.lornera.taxcalchelper.store

enum class SyncState { PENDING, SYNCED }
