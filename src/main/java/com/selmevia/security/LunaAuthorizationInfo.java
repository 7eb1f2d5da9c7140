/*
 * Holds a user's role names and string permissions as read from the realm, marshalled as an XML
 * root element.
 */
package com.selmevia.security;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The roles and permissions of a user.
 */
@XmlRootElement
public class LunaAuthorizationInfo {

  private Collection<String> roles;

  private Collection<String> permissions;

  public LunaAuthorizationInfo() {
  }

  /**
   * Keeps the given collections as passed, without copying them.
   */
  public LunaAuthorizationInfo(Collection<String> roles, Collection<String> permissions) {
    this.roles = roles;
    this.permissions = permissions;
  }

  public Collection<String> getRoles() {
    return roles;
  }

  public Collection<String> getPermissions() {
    return permissions;
  }
}
