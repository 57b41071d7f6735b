/*
 * Static delegates: both a overloads call c.a, the one-argument form passing an empty string; b
 * calls org.a.a.e.c.
 */
package org.a;

import org.a.c.c;

public class g
{
  public static org.a.b.e a(String input)
  {
    return c.a(input, "");
  }
  
  public static org.a.b.e a(String input, String extra)
  {
    return c.a(input, extra);
  }
  
  public static a_2 b(String input)
  {
    return org.a.a.e.c(input);
  }
}
