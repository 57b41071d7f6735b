/*
 * Callback taking three ints and one object, the shape of dispatchEvent's calls.
 */
package com.solraren.sns;

public interface SnsCallback
{
  void dispatch(int paramInt1, int paramInt2, int paramInt3, Object paramObject);
}
