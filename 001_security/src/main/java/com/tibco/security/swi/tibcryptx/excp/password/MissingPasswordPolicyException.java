/*
 * Signals that a password policy is absent or not initialised. The no-argument and cause-only
 * constructors use the fixed text, and the cause-only one appends the cause's message after a
 * colon to build the final message.
 */
package com.tibco.security.swi.tibcryptx.excp.password;

import com.tibco.security.swi.tibcryptx.excp.TCXSecurityException;

public class MissingPasswordPolicyException
  extends TCXSecurityException
{
  static final String MISSING_POLICY_MESSAGE = "The Password Policy is missing or has not been initialized.";
  
  public MissingPasswordPolicyException()
  {
    super(MISSING_POLICY_MESSAGE);
  }
  
  public MissingPasswordPolicyException(String msg)
  {
    super(msg);
  }
  
  public MissingPasswordPolicyException(Exception cause)
  {
    super(MISSING_POLICY_MESSAGE, cause);
  }
  
  public MissingPasswordPolicyException(String msg, Exception cause)
  {
    super(msg, cause);
  }
}
