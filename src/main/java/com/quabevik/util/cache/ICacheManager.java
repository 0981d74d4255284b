/*
 * Contract for a string-keyed in-memory store. CacheManager supplies add and detail and calls
 * loadUnit on a cache miss.
 */
package com.quabevik.util.cache;

import com.quabevik.util.LDB;

/**
 * 顶级内存数据库接口，技能
 * 1.加载到内存
 * 2.缓存实现控制
*/public interface ICacheManager
{
   public void setDB( LDB db );

   public void load();

   public void add( String key , Object obj , boolean database );

   public Object detail( String key );

   public CacheUnit loadUnit( String key , int custop );
}
