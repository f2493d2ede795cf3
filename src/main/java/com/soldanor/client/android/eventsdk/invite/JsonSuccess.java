package com.soldanor.client.android.eventsdk.invite;

/**
 * The result of a REST call whose body carries nothing to read: a non-null instance means the
 * call succeeded.
 */
public class JsonSuccess {
}
