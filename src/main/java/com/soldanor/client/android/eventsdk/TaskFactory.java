/*
 * Declares no fields or methods, so instances hold no state.
 */
package com.soldanor.client.android.eventsdk;

public final class TaskFactory {
}
