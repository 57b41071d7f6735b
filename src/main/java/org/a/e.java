/*
 * Interface extending b_2 parameterized with itself; a(int) returns another e.
 */
package org.a;

import java.util.Collection;

public abstract interface e extends b_2<e>
{
  public abstract e a(int value);
  
  public abstract int e();
  
  public abstract boolean f();
  
  public abstract boolean g();
  
  public abstract boolean h();
  
  public abstract Collection<c_2> i();
}
