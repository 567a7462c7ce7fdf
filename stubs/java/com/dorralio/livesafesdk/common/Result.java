/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.common;

/**
 * One callback of an SDK call: success or failure.
 */
public interface Result<T> {
    void onResult(T result);
}
