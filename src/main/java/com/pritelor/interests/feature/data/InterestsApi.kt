/*
 * Submits one interest remotely and reports the outcome as a Boolean.
 */
package com.pritelor.interests.feature.data

interface InterestsApi {
    suspend fun submitInterest(interest: Interest): Boolean
}
