package com.pritelor.core.interfaces;

/**
 * Interface that every MVP View should implement
 */
public interface IMvpView {
}
