/*
 * A single password entry: its string value and the date it was created.
 */
package com.tibco.security.swi.tibcryptx.pswd;

import java.util.Date;

public abstract interface Password
{
  public abstract Date getCreationDate();
  
  public abstract void setCreationDate(Date creationDate);
  
  public abstract String getValue();
  
  public abstract void setValue(String value);
}
