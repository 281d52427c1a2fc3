/*
 * Base checked security exception that every password exception here extends; constructors given a
 * cause fold the cause's text into the message.
 */
package com.tibco.security.swi.tibcryptx.excp;

import java.security.GeneralSecurityException;

public class TCXSecurityException
  extends GeneralSecurityException
{
  public TCXSecurityException(String msg)
  {
    super(msg, null);
  }
  
  public TCXSecurityException(Exception cause)
  {
    this(null, cause);
  }
  
  public TCXSecurityException(String msg, Exception cause)
  {
    // Example: msg "Bad" with a cause whose message is "io" gives "Bad: io", a null msg gives just
    // "io", and a cause with no message contributes its toString instead.
    super(((msg == null) ? "" : msg + ": ") + (
      cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
  }
}
