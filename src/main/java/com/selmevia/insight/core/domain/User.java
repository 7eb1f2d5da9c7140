/*
 * Carries a user's numeric credentials id and username, bound to XML by field, so the private
 * fields are marshalled without setters.
 */
package com.selmevia.insight.core.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user account: its credentials id and its name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class User {

  private int credentialsId;

  private String username;

  /**
   * JAXB needs this no-argument constructor to create instances when unmarshalling.
   */
  public User() {
  }

  public User(int credentialsId, String username) {
    this.credentialsId = credentialsId;
    this.username = username;
  }

  public int getCredentialsId() {
    return credentialsId;
  }

  public String getUsername() {
    return username;
  }
}
