/*
 * Reporting type values held by a Campaign.
 */
package com.soldanor.client.android.eventsdk.invite.model;

public enum ReportingType {
    CLIENT, SERVER;
}
