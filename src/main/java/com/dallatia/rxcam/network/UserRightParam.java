package com.dallatia.rxcam.network;

/**
 * The user rights of a logged-in device, filled by {@link SCDevice#getUserRight}.
 */
public class UserRightParam {
}
