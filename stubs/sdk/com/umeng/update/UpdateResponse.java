package com.umeng.update;

/**
 * Stand-in for the Umeng UpdateResponse: the details of a new version (there is none here).
 */
public class UpdateResponse {
}
