package com.google.firebase.inappmessaging.model;

/**
 * Stand-in for Firebase In-App Messaging's campaign description.
 */
public class CampaignMetadata {

    final String campaignName;

    public CampaignMetadata(String campaignName) {
        this.campaignName = campaignName;
    }
}
