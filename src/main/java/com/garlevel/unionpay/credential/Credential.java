/*
 * Holds an account, its secret and a verified flag as plain public fields.
 */
package com.garlevel.unionpay.credential;

public final class Credential {

  public String account;
  public String secret;
  public boolean verified;

}
