/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.common;

/**
 * Receives the outcome of an SDK call.
 */
public interface Result<T> {
    void onResult(T result);
}
