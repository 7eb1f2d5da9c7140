/*
 * Logs users in through the current Shiro subject and answers user and authorization lookups by
 * delegating to the injected WebServiceRealm. setRealm must be called before the other methods.
 */
package com.selmevia.security.server;

import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.server.realm.WebServiceRealm;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * Logs users in and reads their roles and permissions through the realm.
 */
public class Security {

  private WebServiceRealm realm;

  public void setRealm(WebServiceRealm realm) {
    this.realm = realm;
  }

  public LunaAuthenticationInfo webServiceLogin(String ipAddress, String username,
      String password) {
    try {
      // Shiro signals an unknown user or a wrong password with an AuthenticationException; the IP
      // address becomes the token's host.
      SecurityUtils.getSubject().login(new UsernamePasswordToken(username, password, ipAddress));
    } catch (AuthenticationException e) {
      return new LunaAuthenticationInfo(false, null);
    }
    // The user is read from the database separately and is null if no row matches the username.
    return new LunaAuthenticationInfo(true, realm.getUser(username));
  }

  public LunaAuthenticationInfo webServiceLunaAuthenticationInfo(String ipAddress,
      String username) {
    return new LunaAuthenticationInfo(false, realm.getUser(username));
  }

  public LunaAuthorizationInfo webServiceLunaAuthorizationInfo(String username,
      int credentialsId) {
    // Wraps the username as a single principal tagged with this realm's name; the realm may answer
    // from its authorization cache.
    AuthorizationInfo info = realm.getAuthorizationInfo(
        new SimplePrincipalCollection(username, realm.getName()));
    return new LunaAuthorizationInfo(info.getRoles(), info.getStringPermissions());
  }
}
