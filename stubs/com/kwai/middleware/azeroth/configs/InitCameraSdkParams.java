/*
 * Stand-in for the middleware's device/camera parameter interface
 * (com.kwai.middleware.azeroth.configs.InitCameraSdkParams): hardware facts the app reports.
 */
package com.kwai.middleware.azeroth.configs;

public interface InitCameraSdkParams {
    String getBoardPlatform();

    int getCpuCoreCount();

    int getCpuMaxFrequency();

    Long getHardwareEncodeTestSuccessAverageCostTime();

    Integer getHardwareEncodeTestSuccessResolution();

    long getMemoryAvailableSize();

    long getMemoryTotalSize();

    long getRomAvailableSize();

    long getRomTotalSize();

    int getScreenHeight();

    int getScreenWidth();

    String getSocName();

    Boolean isHardwareEncodeCrashHappened();

    Boolean isHardwareEncodeTestResult();
}
