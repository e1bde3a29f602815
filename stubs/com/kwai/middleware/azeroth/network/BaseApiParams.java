/*
 * Stand-in for the middleware's base API parameter class
 * (com.kwai.middleware.azeroth.network.BaseApiParams); the app only creates it with the default
 * constructor, so it carries nothing here.
 */
package com.kwai.middleware.azeroth.network;

public class BaseApiParams {
}
