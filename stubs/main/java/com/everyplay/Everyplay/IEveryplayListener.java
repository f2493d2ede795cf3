package com.everyplay.Everyplay;

/** Stand-in for the Everyplay SDK's listener (the SDK cannot be had). */
public interface IEveryplayListener {
    void onEveryplayShown();

    void onEveryplayHidden();

    void onEveryplayReadyForRecording(int enabled);

    void onEveryplayRecordingStarted();

    void onEveryplayRecordingStopped();

    void onEveryplayFaceCamSessionStarted();

    void onEveryplayFaceCamRecordingPermission(int granted);

    void onEveryplayFaceCamSessionStopped();

    void onEveryplayUploadDidStart(int videoId);

    void onEveryplayUploadDidProgress(int videoId, double progress);

    void onEveryplayUploadDidComplete(int videoId);

    void onEveryplayThumbnailReadyAtFilePath(String thumbnailFilePath);

    void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode);
}
