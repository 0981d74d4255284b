/*
 * Base cache entry whose time holds the last access in epoch seconds, set by CacheManager.detail.
 */
package com.quabevik.util.cache;

public class CacheUnit
{
    int time;
}
