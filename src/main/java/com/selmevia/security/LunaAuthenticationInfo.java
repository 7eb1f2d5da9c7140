/*
 * Result of a login, a success flag and the matched user, marshalled as an XML root element.
 */
package com.selmevia.security;

import com.selmevia.insight.core.domain.User;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Whether a login succeeded, and the user.
 */
@XmlRootElement
public class LunaAuthenticationInfo {

  private boolean authenticated;

  private User user;

  public LunaAuthenticationInfo() {
  }

  /**
   * Security.webServiceLogin passes a null user after a failed login.
   */
  public LunaAuthenticationInfo(boolean authenticated, User user) {
    this.authenticated = authenticated;
    this.user = user;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public User getUser() {
    return user;
  }
}
