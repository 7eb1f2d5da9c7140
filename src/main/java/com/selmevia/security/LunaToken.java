/*
 * Login request carrying address, username and password; with no setters, JAXB fills the fields
 * through the package's field access.
 */
package com.selmevia.security;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Login request of the web service.
 */
@XmlRootElement
public class LunaToken {

  private String ipAddress;

  private String username;

  private String password;

  public String getIpAddress() {
    return ipAddress;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
