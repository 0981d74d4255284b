/*
 * JUnit test that fails unconditionally with a not-implemented message.
 */
package com.quabevik.util.cache;

import org.junit.Assert;
import org.junit.Test;

public class CacheUnitTest
{

  @Test
  public void test()
  {
    Assert.fail( "Not yet implemented" );
  }

}
