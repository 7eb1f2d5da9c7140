/*
 * Extends Shiro's JdbcRealm with a user lookup, public access to authorization info, and a way to
 * empty the authorization cache so changed roles take effect.
 */
package com.selmevia.security.server.realm;

import com.selmevia.insight.core.domain.User;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JDBC realm of the web service, with its users and a purgeable authorization cache.
 */
public class WebServiceRealm extends JdbcRealm {

  public void clearAllCachedAuthorizationInfo() {
    getAuthorizationCache().clear();
  }

  /**
   * Raises the inherited protected method to public so Security, in another package, can call it.
   */
  @Override
  public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
    return super.getAuthorizationInfo(principals);
  }

  public User getUser(String username) {
    // Reads only the first matching row and returns null when there is none.
    return new JdbcTemplate(dataSource).query("select id from users where username = ?",
        rs -> rs.next() ? new User(rs.getInt(1), username) : null, username);
  }
}
