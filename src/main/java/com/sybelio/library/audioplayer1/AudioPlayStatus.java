/*
 * States reported through onPlayState; AudioPlayManager sends Play, Pause, Stop, Complete,
 * PlayError and PlayErrorNoFile.
 */
package com.sybelio.library.audioplayer1;

public enum AudioPlayStatus {
    Null,
    Play,
    Pause,
    Stop,
    Complete,
    BufferError,
    BufferErrorSpaceNoEnough,
    BufferErrorFileNoFind,
    BufferErrorInStream,
    BufferErrorSaveError,
    BufferErrorLockFile,
    PlayError,
    PlayErrorNoFile
}
